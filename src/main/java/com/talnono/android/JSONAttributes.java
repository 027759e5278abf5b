package com.talnono.android;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interface for types that expose attributes of a raw JSON string.
 */
public interface JSONAttributes {
    /**
     * Gets an integer attribute of this class.
     *
     * @return the attribute requested.
     * @param key the key to fetch the attribute
     * @throws JSONException if the attribute is not present in the data.
     */
    default int getIntAttribute(String key) throws JSONException {
        // Throws when the key is missing or the value cannot be coerced to an int.
        return getJSON().getInt(key);
    }

    /**
     * Gets the data in JSON format.
     *
     * @return the <i>JsonObject</i> object representation of the data.
     * @throws JSONException if child classes do not produce valid JSON strings.
     */
    default JSONObject getJSON() throws JSONException {
        // A null raw string makes this throw, so every attribute getter fails on empty data.
        return new JSONObject(getRawString());
    }

    /**
     * Gets the raw JSON string as a String. Will be parsed into a JSONObject using {@link #getJSON()}
     *
     * @return The raw data as a String or null.
     */
    String getRawString();

    /**
     * Gets an string from the object JSON.
     *
     * @param key the key to fetch the attribute
     * @return a <i>String</i> containing the requested attribute, or null if missing or empty.
     * @throws JSONException if JSONObject cannot be parsed from the data.
     */
    default String getStringAttribute(String key) throws JSONException {
        JSONObject object = getJSON();

        try {
            // Non-string values are caught below and treated as absent, as are empty strings.
            if (object.has(key) && object.getString(key).length() > 0) {
                return object.getString(key);
            }
        } catch (Exception ignored) { }
        return null;
    }

    /**
     * Parses raw UTF-8 JSON bytes into a map
     *
     * @return The object as a map or an empty map
     */
    default Map<String, Object> jsonByteArrayToMap(byte[] data) {
        try {
            // A null array throws outside the JSONException handler and is not caught.
            String str = new String(data, StandardCharsets.UTF_8);
            return toMap(new JSONObject(str));
        } catch (JSONException e) {
            // Malformed JSON is indistinguishable from an empty object to the caller.
            return new HashMap<>();
        }
    }

    /**
     * Converts JSONArray into list, including nested JSONArray and JSONObject
     *
     * @return The array as a list
     */
    default List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        // Recursion mirrors toMap so nested arrays and objects become plain lists and maps.
        for(int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    /**
     * Converts JSONObject into map, including nested JSONArray and JSONObject
     *
     * @return The object as a map
     */
    default Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();

        Iterator<String> keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            // JSONObject.NULL values are kept as they are, not converted to null.
            Object value = object.get(key);

            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }

            map.put(key, value);
        }
        return map;
    }
}
