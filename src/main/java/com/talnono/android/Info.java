package com.talnono.android;

import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the info data as JSON bytes, together with an optional logo.
 */
public class Info implements JSONAttributes, Mappable, Serializable {
    /**
     * Stored only non-empty; setInfo turns null or a zero-length array into null, so null means no
     * info.
     */
    public byte[] info;
    public Image logo;

    /**
     * Creates an info with the map entries. Decodes the Base64 info and reads the logo.
     *
     * @param info a map with the Base64 encoded info and an optional logo map
     */
    public Info(Map<String, Object> info) {
        Object logo = info.get("logo");
        // If a logo exists
        if (logo != null) {
            // setLogo builds a fresh png Image from the logo's bytes, which then takes the logo's
            // own format where it has one; an empty byte array leaves the logo null.
            Image image = new Image((Map<String, Object>)logo);
            setLogo(image.getData());
            if (this.logo != null && image.getFormat() != null) this.logo.setFormat(image.getFormat());
        }
        // The "info" entry must be a Base64 string; a missing or non-string value fails inside
        // getByteArray.
        setInfo(getByteArray(info, "info"));
    }

    /**
     * Gets the info attribute with the passed key.
     *
     * @param key the key of the attribute to be returned.
     * @return the <i>Object</i> attribute associated with the key, as string or int, or null.
     * @deprecated please migrate to strict data types.
     */
    @Deprecated
    public Object getInfo(String key) {
        // Any failure, including null or unparsable info, yields null instead of an exception.
        try {
            Object ret = getStringAttribute(key);

            // getStringAttribute returns null when there's no non-empty string attribute
            // with that name, so we can now try with an integer.
            if (ret == null) {
                // Reached also for an empty string value, so a key holding "" falls through to the
                // integer lookup.
                ret = getIntAttribute(key);
            }
            return ret;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Creates an empty info.
     */
    public Info() {
    }

    /**
     * Gets whole info in JSON format.
     *
     * @return the <i>byte[]</i> containing the info JSON, or null if not set.
     */
    public byte[] getInfo() {
        return info;
    }

    /**
     * Get info logo.
     *
     * @return the logo bytes or null if logo is not set up.
     */
    public byte[] getLogo() {
        if (logo != null) {
            return logo.getData();
        }

        return null;
    }

    /**
     * Get info logo drawable.
     *
     * @return the logo drawable or null if logo is not set up.
     */
    public Drawable getLogoDrawable() {
        if (logo != null) {
            return logo.getDrawable();
        }

        return null;
    }

    @Override
    public String getRawString() {
        // Guards the byte-to-string conversion; getJSON then receives null.
        if (info == null) {
            return null;
        }

        return new String(info, StandardCharsets.UTF_8);
    }

    /**
     * Sets info.
     *
     * @param info the info JSON bytes; null or empty clears the info.
     */
    public void setInfo(byte[] info) {
        if (info != null && info.length > 0) {
            this.info = info;
        } else {
            this.info = null;
        }
    }

    /**
     * Sets info logo.
     *
     * @param logo the Image data content to set; null or empty clears the logo.
     */
    public void setLogo(byte[] logo) {
        if (logo != null && logo.length > 0) {
            this.logo = new Image();
            this.logo.setData(logo);
        } else {
            this.logo = null;
        }
    }
    
    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();

        // The logo key is always present, mapped to null when no logo is set.
        map.put("logo", getMap(logo));
        // info is passed through even when null.
        map.put("info", getBase64Encoded(info));
        return map;
    }
}
