/*
 * Carries the state of one login session between the client code and a string-keyed map. The map
 * constructor reads it key by key, toMap writes the same keys back, and the setters in between
 * update single fields. Most keys are optional and leave their field at its default when absent,
 * but status is required. compareTo orders sessions by descending start time, so a sorted list
 * puts the newest session first. The deprecated id and refererUrl fields mirror index and
 * referrerUrl only when those are set through setIndex and setReferrerUrl.
 */
package com.talnono.android;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Session implements Comparable<Session>, Mappable, Serializable {
    /**
     * Mirror of index, written only by setIndex; assigning the public index field directly leaves
     * this stale.
     */
    @Deprecated
    public int id;
    /**
     * Mirror of referrerUrl, written only by setReferrerUrl.
     */
    @Deprecated
    public String refererUrl;


    /**
     * Keys are snake_case forms of the field names. For a missing optional key the setter is not
     * called, so booleans stay false, numbers 0 and objects null. A present value of the wrong
     * boxed type, such as an Integer under start_time, throws ClassCastException.
     */
    public Session(Map<String, Object> sessionMap) {
        Object temp;

        setUid(getByteArray(sessionMap, "uid"));
        if((temp = sessionMap.get("account")) != null) setAccount(new Account((Map<String, Object>) temp));
        if((temp = sessionMap.get("server")) != null) setServer(new Server((Map<String, Object>) temp));
        // status is mandatory: a missing key gives Enum.valueOf a null name and throws
        // NullPointerException, and a name not in Status (matched case-sensitively) throws
        // IllegalArgumentException.
        setStatus(Status.valueOf((String) sessionMap.get("status")));
        if((temp = sessionMap.get("history_status")) != null) setHistoryStatus(HistoryStatus.valueOf((String) temp));
        if((temp = sessionMap.get("announce_info")) != null) setAnnounceInfo(new Info((Map<String,Object>) temp));
        if((temp = sessionMap.get("history_info")) != null) setHistoryInfo(new Info((Map<String,Object>) temp));
        if((temp = sessionMap.get("enrol_info")) != null) setEnrolInfo(new EnrolInfo((Map<String,Object>) temp));
        if((temp = sessionMap.get("is_app_login")) != null) setIsAppLogin((boolean) temp);
        if((temp = sessionMap.get("is_enrol")) != null) setIsEnrol((boolean) temp);
        if((temp = sessionMap.get("start_time")) != null) setStartTime((long) temp);
        // web_nonce and referrer_url are set even when absent, so a missing key stores null, and
        // setReferrerUrl then clears refererUrl as well.
        setWebNonce((String) sessionMap.get("web_nonce"));
        if((temp = sessionMap.get("is_mobile")) != null) setIsMobile((boolean) temp);
        setReferrerUrl((String) sessionMap.get("referrer_url"));
        if((temp = sessionMap.get("is_push")) != null) setIsPush((boolean) temp);
        // index may arrive as Long or Integer. The Long cast is tried first, and its
        // ClassCastException falls back to an int cast. Long 3 gives 3 directly, while Integer 3
        // fails the first cast and is unboxed in the catch; a Long beyond int range is truncated
        // by intValue.
        if((temp = sessionMap.get("index")) != null) { try { setIndex(((Long) temp).intValue()); } catch (Exception e) { setIndex((int) temp); } }
        if((temp = sessionMap.get("is_otp_available")) != null) setIsOTPAvailable((boolean) temp);
        if((temp = sessionMap.get("has_connection_error")) != null) setHasConnectionError((boolean) temp);
        // As with history_status, an unknown name throws IllegalArgumentException, but unlike
        // status the key may be absent.
        if((temp = sessionMap.get("stopped_reason")) != null) setStoppedReason(StoppedReason.valueOf((String) temp));
    }
    /**
     * Arguments are reversed to sort newest first: with this.startTime 200 and s.startTime 100,
     * Long.compare(100, 200) is negative, so this comes before s.
     */
    @Override
    public int compareTo(Session s) {
        return Long.compare(s.getStartTime(), this.getStartTime());
    }

    /**
     * Leaves status null, so toMap throws until setStatus has been called.
     */
    public Session() {}

    /**
     * Constant names are the exact strings stored under the status key, since the map constructor
     * parses them with valueOf and toMap writes name().
     */
    public enum Status {
        STARTING,
        ACTIVE,
        WAIT_FOR_USER_CONFIRMATION,
        DONE,
        ERROR
    }

    /**
     * Same name mapping as Status, under history_status, but this one may be null.
     */
    public enum HistoryStatus {
        LOGGED_IN,
        LOGGED_IN_ONE_SHOT,
        LOGGED_OUT,
        ERROR,
        ABORTED
    }

    /**
     * Stored under stopped_reason by name, or null when no reason is set.
     */
    public enum StoppedReason {
        LOGIN_ONE_SHOT,
        STOP_CALLED,
        USER_INTERACTION_CANCELLED,

        USER_INTERACTION_ERROR,
        SERVER_INITIATED,

        SESSION_EXPIRED,
        APP_LOGIN_TIMEOUT,
        APP_LOGIN_INACTIVITY_TIMEOUT,
        ACCOUNT_DELETED,

        OTP_REQUESTED,
        DISCONNECTED
    }
    /**
     * Read through getByteArray in the map constructor and written back through getBase64Encoded
     * in toMap.
     */
    public byte[] uid;
    public Account account;
    public Server server;
    public Status status;
    public HistoryStatus historyStatus;
    public Info announceInfo;
    public Info historyInfo;
    public EnrolInfo enrolInfo;
    public boolean isAppLogin;
    public boolean isEnrol;
    public long startTime;
    public String webNonce;
    public boolean isMobile;
    public String referrerUrl;
    public boolean isPush;
    public int index;
    public boolean isOTPAvailable;
    public boolean hasConnectionError;
    public StoppedReason stoppedReason;

    public boolean isMobile() { return this.isMobile; }
    public boolean isEnrol() { return this.isEnrol; }
    public boolean isAppLogin() { return this.isAppLogin; }
    public boolean hasConnectionError() {return this.hasConnectionError; }

    public Account getAccount() { return this.account; }
    public Info getAnnounceInfo() { return this.announceInfo; }
    public EnrolInfo getEnrolInfo() { return this.enrolInfo; }
    public HistoryStatus getHistoryStatus() { return this.historyStatus; }
    public Info getHistoryInfo() { return this.historyInfo; }
    public int getIndex() { return this.index; }
    public String getReferrerUrl() { return this.referrerUrl; }
    public Server getServer() { return this.server; }
    public long getStartTime() { return this.startTime; }
    public Status getStatus() { return this.status; }
    public byte[] getUid() { return this.uid; }
    public String getWebNonce() { return this.webNonce; }
    public boolean isOTPAvailable() { return this.isOTPAvailable; }
    public StoppedReason getStoppedReason() { return stoppedReason; }

    public boolean isPush() {
        return isPush;
    }

    /**
     * Alias of getStartTime.
     */
    @Deprecated
    public long getTime() {
        return this.startTime;
    }
    @Deprecated
    public String getUserName() {return (this.account != null ? this.account.getDisplayName() : null); }
    /**
     * Alias of getIndex; it reads index, not the deprecated id field.
     */
    @Deprecated
    public int getId() {
        return this.index;
    }
    @Deprecated
    public String getRefererUrl() {return this.referrerUrl;}

    public void setAccount(Account account) { this.account = account; }
    public void setAnnounceInfo(Info announceInfo) { this.announceInfo = announceInfo; }
    public void setEnrolInfo(EnrolInfo enrolInfo) { this.enrolInfo = enrolInfo; }
    public void setHasConnectionError(boolean hasConnectionError) { this.hasConnectionError = hasConnectionError; }
    public void setHistoryStatus(HistoryStatus historyStatus) { this.historyStatus = historyStatus; }
    public void setHistoryInfo(Info historyInfo) { this.historyInfo = historyInfo; }
    public void setIsEnrol(boolean isEnrol) { this.isEnrol = isEnrol; }
    public void setIsMobile(boolean isMobile) { this.isMobile = isMobile; }
    public void setIsAppLogin(boolean isAppLogin) { this.isAppLogin = isAppLogin; }
    public void setIndex(int index) {
        this.index = index;

        // Keep the deprecated field in sync

        this.id = index;
    }
    public void setReferrerUrl(String referrerUrl) {
        this.referrerUrl = referrerUrl;

        // Keep the deprecated field in sync

        this.refererUrl = referrerUrl;
    }

    public void setStartTime(long startTime) { this.startTime = startTime; }
    public void setServer(Server server) { this.server = server; }
    public void setStatus(Status status) { this.status = status; }
    public void setUid(byte[] uid) { this.uid = uid; }
    public void setWebNonce(String webNonce) { this.webNonce = webNonce; }
    public void setIsPush(boolean isPush) {
        this.isPush = isPush;
    }
    public void setIsOTPAvailable(boolean isOTPAvailable) { this.isOTPAvailable = isOTPAvailable;}
    public void setStoppedReason(StoppedReason stoppedReason) { this.stoppedReason = stoppedReason; }


    /**
     * Writes every key the constructor reads, with null for unset object fields. status.name()
     * runs without a null check, so status must be set before this is called.
     */
    @Override
    public Map<String, Object> toMap() {
        HashMap<String, Object> map = new HashMap<String, Object>();

        map.put("uid", getBase64Encoded(this.uid));
        map.put("account", getMap(this.account));
        map.put("server", getMap(this.server));
        map.put("status", this.status.name());

        if(this.historyStatus != null) {
            map.put("history_status", this.historyStatus.name()); }
        else {
            map.put("history_status", null);
        }
        map.put("announce_info", getMap(this.announceInfo));

        if(this.announceInfo != null) {
            map.put("announce_info", this.announceInfo.toMap()); }
        else {
            map.put("announce_info", null);
        }
        if(this.historyInfo != null) {
            map.put("history_info", this.historyInfo.toMap()); }
        else {
            map.put("history_info", null);
        }
        if(this.enrolInfo != null) {
            map.put("enrol_info", this.enrolInfo.toMap()); }
        else {
            map.put("enrol_info", null);
        }
        // Primitives are autoboxed, so start_time goes in as Long and index as Integer, the types
        // the constructor's casts accept.
        map.put("is_app_login", this.isAppLogin );
        map.put("is_enrol", this.isEnrol );
        map.put("start_time", this.startTime );
        map.put("web_nonce", this.webNonce );
        map.put("is_mobile", this.isMobile );
        map.put("referrer_url", this.referrerUrl );
        map.put("is_push", this.isPush );
        map.put("index", this.index );
        map.put("is_otp_available", this.isOTPAvailable );
        map.put("has_connection_error", this.hasConnectionError );
        map.put("stopped_reason", this.stoppedReason != null ? this.stoppedReason.name() : null);

        return map;
    }
}
