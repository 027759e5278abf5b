package com.talnono.android;

import android.graphics.drawable.Drawable;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds one registered account. It converts to and from a Map with the keys "index", "last_login",
 * "server", "display_name", "last_attempt" and "user_id".
 */
public class Account implements Comparable<Account>, Mappable, Serializable {

    public long lastLogin, lastAttempt;
    public Server server;
    public String userId;
    public String displayName;
    public int index;   // Account index

    @Override
    public int compareTo(Account obj) {
        // Sorts newest login first: the arguments are swapped, so a larger lastLogin compares as
        // smaller. With lastLogin 200 and 100, the 200 account comes first.
        return Long.compare(obj.getLastLogin(), getLastLogin());

    }

    /**
     * This constructor can be used to instantiate Account elements from
     * data extracted from a Map object.
     * @param parameterMap It provides a Map object containing relevant data.
     */
    public Account(Map<String, Object> parameterMap) {
        /*--- Index ---*/
        Object value = parameterMap.get("index");
        // A missing key leaves the field at its default of 0 rather than failing.
        if (value != null) {
            try {
                // The index may arrive as a Long or an Integer. The Long cast is tried first, and
                // the ClassCastException falls through to the Integer cast. Any other type throws
                // out of the catch.
                setIndex(((Long) value).intValue());
            } catch (Exception e) {
                setIndex((Integer) value);
            }
        }
        /*--- Logged in ---*/
        value = parameterMap.get("last_login");
        // The timestamps must be boxed Longs here. An Integer value would throw
        // ClassCastException.
        if (value != null) setLastLogin((Long) value);

        /*--- Server ---*/
        value = parameterMap.get("server");
        // The nested server entry must itself be a Map; it is rebuilt as a Server.
        if (value != null) setServer(new Server((Map<String, Object>) value));

        /*--- User Name ---*/
        value = parameterMap.get("display_name");
        // A missing display name sets null rather than keeping any earlier value.
        setDisplayName((String) value);

        /*--- Attempted ---*/
        value = parameterMap.get("last_attempt");
        if (value != null) setLastAttempt((Long) value);

        /*--- User ID ---*/
        value = parameterMap.get("user_id");
        setUserId((String) value);
    }

    /**
     * This constructor can be used to instantiate Account elements.
     */
    public Account() {}

    /**
     * This method returns the user display name.
     * @return String The user display name.
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * This method returns the index of this account.
     * @return int The index value.
     */
    public int getIndex() {
        return index;
    }

    /**
     * This method returns the time and date the user last attempted login
     * as a long value representing Unix timestamp.
     * @return long Returns time/date as a Unix timestamp.
     */
    public long getLastAttempt() {
        return lastAttempt;
    }

    /**
     * This method returns the time and date the user last logged in
     * as a long value representing Unix timestamp.
     * @return long Returns time/date as a Unix timestamp.
     */
    public long getLastLogin() {
        return lastLogin;
    }

    /**
     * This method has been deprecated
     * @return long
     */
    @Deprecated
    public long getRemoveTimestamp() {
        // Always returns 0 and stores nothing.
        return 0L;
    }

    /**
     * This method returns the server details.
     * @return Server This returns the instantiated Server class.
     */
    public Server getServer() {
        return server;
    }

    /**
     * This method returns the server logo, or null if there is no server.
     * @return byte array Returns Server Logo as a byte array.
     */
    public byte[] getServerLogo() {
        // Returns null when no server is set, so callers need no separate check.
        return (server == null) ? null : server.getLogo();
    }

    /**
     * This method returns the server logo as a drawable, or null if it cannot be created.
     * @return Drawable Returns Server Logo as a drawable.
     */
    public Drawable getServerLogoDrawable() {
        Drawable drawable = null;
        byte[] data = getServerLogo();
        try {
            // Returns null for a missing logo, and also when decoding fails or the stream cannot
            // be read.
            if (data != null)
                drawable = Drawable.createFromStream(new ByteArrayInputStream(data), "");
        } catch (Exception e) {
            drawable = null;
        }
        return drawable;
    }

    /**
     * This method returns the name of the server to which this user's account is registered.
     * @return String Returns the server's name.
     */
    public String getServerName() {
        return (server == null) ? null : server.getName();
    }

    /**
     * This method returns the user ID.
     * @return String This returns the user Id.
     */
    public String getUserId() {
        return userId;
    }

    /**
     * This method has been deprecated in favour of getDisplayName.
     * @return String
     */
    @Deprecated
    public String getUserName() {
        return getDisplayName();
    }

    /**
     * This method sets the user display name.
     * @param displayName The user display name.
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * This method sets the index for this account
     * @param index Account index
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * This method sets the time last attempted to login as a Unix timestamp.
     * @param last Unix timestamp.
     */
    public void setLastAttempt(long last) {
        lastAttempt = last;
    }

    /**
     * This method sets the time last logged in as a Unix timestamp.
     * @param last Unix timestamp.
     */
    public void setLastLogin(long last) {
        lastLogin = last;
    }

    /**
     * This method sets the Server object for this account.
     * @param server An initialized Server object.
     */
    public void setServer(Server server) {
        this.server = server;
    }

    /**
     * This method sets the user Id.
     * @param userId The user Id.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * This method returns all the relevant properties of this object in
     * the form of a Map object.
     * @return Map object containing object properties.
     */
    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("index", index);
        dataMap.put("last_login", lastLogin);
        // The server is stored as its own map through getMap, which mirrors the Map constructor.
        dataMap.put("server", getMap(server));
        dataMap.put("display_name", displayName);
        dataMap.put("last_attempt", lastAttempt);
        dataMap.put("user_id", userId);
        return dataMap;
    }
}
