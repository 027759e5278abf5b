/*
 * Wraps raw token bytes given by package code; toMap exposes them Base64-encoded through
 * getBase64Encoded under the key "token".
 */
package com.talnono.android;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A session token as the core hands it over.
 */
public final class Token implements Mappable, Serializable {
    private final byte[] token;

    Token(byte[] token) {
        this.token = token;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("token", getBase64Encoded(token));
        return map;
    }
}
