package com.talnono.android;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One login or enrolment record. The natural order is newest lastChange first.
 */
public class History implements Comparable<History>, Mappable, Serializable {

    public Account account;
    public boolean isEnrol;
    public byte[] uid;
    public Info historyInfo;
    public Session.HistoryStatus historyStatus;
    public long lastChange;
    public long startTime;

    @Override
    public int compareTo(History obj) {
        // The arguments are swapped, so a larger lastChange sorts earlier.
        return Long.compare(obj.getLastChange(), getLastChange());
    }

    /**
     * This constructor instantiates the History class by using prevoiusly
     * inittialised data in the Map object.
     * @param map A valid Map object containing the data.
     */
    public History(Map<String, Object> map) {
        setUid(getByteArray(map, "uid"));
        Map<?, ?> m = (Map<?, ?>) map.get("account");
        if (m != null) {
            setAccount(new Account((Map<String, Object>) m));
        }
        // The key is required. A null or unknown name throws from valueOf.
        setHistoryStatus(Session.HistoryStatus.valueOf((String) map.get("history_status")));
        m = (Map<?, ?>) map.get("history_info");
        if (m != null) {
            setHistoryInfo(new Info((Map<String, Object>) m));
        }

        if (map.get("is_enrol") != null) {
            setIsEnrol((Boolean) map.get("is_enrol"));
        }
        if (map.get("start_time") != null) {
            // Unboxing needs a Long. An Integer value throws ClassCastException.
            setStartTime((long) map.get("start_time"));
        }
        if (map.get("last_change") != null) {
            setLastChange((long) map.get("last_change"));
        }

    }

    /**
     * This constructor initialises the class and return a new instance.
     */
    public History() {}

    /**
     * This method returns the relevant account details for this history information.
     * @return Account object containing the account details.
     */
    public Account getAccount() {
        return account;
    }

    /**
     * This method returns the relevant information for this history record.
     * @return Info object describing the information held within this history object.
     */
    public Info getHistoryInfo() {
        return historyInfo;
    }

    /**
     * This method returns the relevant status for this history record.
     * @return HistoryStatus object stating the relevant status for this history record.
     */
    public Session.HistoryStatus getHistoryStatus() {
        return historyStatus;
    }

    /**
     * This method returns the enrole status for this history record.
     * @return true if it is an enrolment, and false if not.
     */
    public boolean getIsEnrol() {
        return isEnrol;
    }

    /**
     * This method returns the time and date that the last change
     * occurred for this account as a long value representing Unix timestamp.
     * @return long Returns time/date as a Unix timestamp.
     */
    public long getLastChange() {
        return lastChange;
    }

    /**
     * This method returns the time and date that this session started
     * as a long value representing Unix timestamp.
     * @return long Returns time/date as a Unix timestamp.
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * Deprecated method
     * @return HistoryStatus
     */
    @Deprecated
    public Session.HistoryStatus getStatus() {
        return getHistoryStatus();
    }

    /**
     * Deprecated method
     * @return long
     */
    @Deprecated
    public long getTime() {
        return getLastChange();
    }

    /**
     * This method returns the session's uid.
     * @return byte[] Returns the uid as a byte array.
     */
    public byte[] getUid() {
        return uid;
    }

    /**
     * This method has been deprecated.
     * @return boolean
     */
    @Deprecated
    public boolean isAppLogin() {
        // Always false.
        return false;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public void setHistoryInfo(Info historyInfo) {
        this.historyInfo = historyInfo;
    }

    public void setHistoryStatus(Session.HistoryStatus historyStatus) {
        this.historyStatus = historyStatus;
    }

    public void setIsEnrol(boolean isEnrol) {
        this.isEnrol = isEnrol;
    }

    public void setLastChange(long lastChange) {
        this.lastChange = lastChange;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setUid(byte[] uid) {
        this.uid = uid;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("uid",getBase64Encoded(uid));
        dataMap.put("account",getMap(account));
        // Throws NullPointerException when historyStatus is unset.
        dataMap.put("history_status",historyStatus.name());
        dataMap.put("history_info",getMap(historyInfo));
        dataMap.put("is_enrol",isEnrol);
        dataMap.put("start_time",startTime);
        dataMap.put("last_change",lastChange);
        return dataMap;
    }

}
