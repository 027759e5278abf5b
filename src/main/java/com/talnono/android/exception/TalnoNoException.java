/*
 * Base exception carrying a TalnoNoError.Error category, an optional server id or numeric code,
 * and a map form through Mappable. Constructors either use the category's description as the
 * message or take a custom message. toMap gives the category name, plus the code only when it is
 * nonzero.
 */
package com.talnono.android.exception;

import com.talnono.android.Mappable;
import com.talnono.android.TalnoNoError;

import java.util.HashMap;
import java.util.Map;

public class TalnoNoException extends Exception implements Mappable {

    private final TalnoNoError.Error error;
    /**
     * Set only by the byte[] constructor; otherwise null, and it never appears in toMap.
     */
    private byte[] serverId;
    /**
     * Package-private so subclasses in this package can assign it after super(); each toMap here
     * treats 0 as no code.
     */
    int code;

    public TalnoNoException(TalnoNoError.Error error) {
        super(error.getDescription());
        this.error = error;
    }

    public TalnoNoException(TalnoNoError.Error error, Throwable e) {
        super(error.getDescription(), e);
        this.error = error;
    }

    public TalnoNoException(TalnoNoError.Error error, String message) {
        super(message);
        this.error = error;
    }

    public TalnoNoException(TalnoNoError.Error error, String message, Throwable e) {
        super(message, e);
        this.error = error;
    }

    public TalnoNoException(TalnoNoError.Error error, byte[] serverId) {
        super(error.getDescription());
        this.error = error;
        this.serverId = serverId;
    }

    public TalnoNoException(TalnoNoError.Error error, int code) {
        super(error.getDescription());
        this.error = error;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public TalnoNoError.Error getTalnoNoError() {
        return error;
    }

    public byte[] getServerId() {
        return serverId;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("type", getTalnoNoError().name());
        if (code != 0) {
            map.put("code", code);
        }
        return map;
    }
}
