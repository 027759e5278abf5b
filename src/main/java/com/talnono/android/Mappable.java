package com.talnono.android;

import android.util.Base64;

import java.util.Map;

/**
 * Interface for types that can be converted into a map.
 */
public interface Mappable {
    /**
     * Convert into Base64 encoded string.
     *
     * @param data the byte array to encode
     * @return the encoded string
     */
    default String getBase64Encoded(byte[] data) {
        // DEFAULT mode inserts line breaks in long output; getByteArray decodes with the same
        // flag.
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    /**
     * Convert Base64 string into byte array.
     *
     * @param data the encoded data
     * @param key the key in the data map
     * @return the decoded bytes
     */
    default byte[] getByteArray(Map<String, Object> data, String key) {
        // Assumes the entry is a String; another type throws ClassCastException.
        return Base64.decode((String)data.get(key), Base64.DEFAULT);
    }

    /**
     * Convert a Mappable into map.
     *
     * @param data the mappable to convert
     * @return the converted map, or null if data is null
     */
    default Map<String, Object> getMap(Mappable data) {
        if (data == null) {
            return null;
        }

        // Delegates, so nested objects serialize recursively.
        return data.toMap();
    }

    /**
     * Convert Mappable into Map.
     *
     * @return the converted Map
     */
    Map<String, Object> toMap();
}
