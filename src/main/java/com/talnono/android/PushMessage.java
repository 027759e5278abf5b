package com.talnono.android;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Decrypted push message. The setters normalise empty lists and arrays to null, so readers test
 * for null, not for emptiness.
 */
public class PushMessage implements Mappable, JSONAttributes, Serializable {

    public List<Account> accounts;
    public int displayFor;
    public byte[] info;
    public Server server;

    public Type type;

    /**
     * Starts as RESERVED, which is the same value used when the type could not be parsed.
     */
    PushMessage() {
        type = Type.RESERVED;
    }

    /**
 * Convenience to find whether this push message leads or could have led to an immediate user interaction.
 */
    public boolean alertUser() {
        return getType() == Type.LOGIN || getType() == Type.TRANSACTION;
    }

    public List<Account> getAccounts() {
        return this.accounts;
    }

    public int getDisplayFor() {
        return this.displayFor;
    }

    public byte[] getInfo() {
        return this.info;
    }

    @Override
    public org.json.JSONObject getJSON() throws org.json.JSONException {
        JSONObject obj = new JSONObject(getRawString());
        return (JSONObject)obj.get("info");
    }

    @Override
    public String getRawString() {
        // Decodes as UTF-8. Gives null when there is no info.
        String result = null;

        if (this.info != null) {
            result = new String(this.info, StandardCharsets.UTF_8);
        }

        return result;
    }

    public Server getServer() {
        return this.server;
    }

    public Type getType() {
        return this.type;
    }

    public void setAccounts(List<Account> accounts) {
        this.accounts = (accounts == null || accounts.size() <= 0) ? null : accounts;
    }
    public void setDisplayFor(int displayFor) {
        this.displayFor = displayFor;
    }

    public void setInfo(byte[] info) {
        if (info == null || info.length <= 0) {
            this.info = null;
        } else {
            this.info = info;
        }
    }

    public void setServer(Server server) {
        this.server = server;
    }

    public void setType(Type t) {
        this.type = t;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> res = new HashMap<String, Object>();

        res.put("type", this.type.name());
        res.put("server", getMap(server));
        if (info != null) {
            res.put("info", getBase64Encoded(info));
        }
        if (accounts != null) {
            Map<String, Object>[] maps = new Map[accounts.size()];
            int i = 0;
            for (Account acc : accounts) {
                maps[i] = (acc.toMap());
                i++;
            }
            res.put("accounts", maps);
        }
        res.put("display_for", this.displayFor);

        return res;
    }

    /**
     * The order of the constants gives their ordinal values, so reordering changes ordinal() and
     * Java serialization does not rely on it.
     */
    public enum Type {
        /** An error occurred while parsing the type from the core. */
        RESERVED,
        LOGIN,
        /** 2nd, but blank, login -- used to log out. */
        LOGOUT,
        TRANSACTION,
        /** Used to delete the local database content on the device, preventing any possibility to login. */
        DELETE,
        /** Used to deliver an info-message which is not denoting any action. */
        MESSAGE,
    }
}
