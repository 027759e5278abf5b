package com.talnono.android;

import android.graphics.drawable.Drawable;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Image bytes plus a format name. The default format is png.
 */
public class Image implements Mappable, Serializable {

    public byte[] data;
    public String format;
    /** This variable is deprecated. */
    @Deprecated
    public String type;

    /**
     * This constructor initialises the Image object.
     */
    public Image() {
        format = "png";
        type = "png";
    }

    /**
     * This constructor can be used to instantiate Image elements from
     * data extracted from a Map object.
     * @param map It provides a Map object containing relevant data.
     */
    public Image(Map<String, Object> map) {
        setData(getByteArray(map, "data"));
        // Unlike the no-argument constructor, this one leaves type unset.
        setFormat((String)map.get("format"));
    }

    /**
     * This method returns the image data.
     * @return byte[] It returns the image as a byte array.
     */
    public byte[] getData() {
        return data;
    }

    /**
     * This method returns the image as a drawable, or null if it cannot be created.
     * @return Drawable It returns the image as a drawable.
     */
    public Drawable getDrawable() {
        Drawable drawable = null;
        try {
            // A null data array ends up here too and gives a null drawable, because the exception
            // is caught.
            drawable = Drawable.createFromStream(new ByteArrayInputStream(data), "");
        } catch (Exception e) {
            drawable = null;
        }
        return drawable;
    }

    /**
     * This method returns the format of the image.
     * @return String It returns the image's format.
     */
    public String getFormat() {
        return format;
    }

    /**
     * This method has been deprecated.
     * @return String
     */
    @Deprecated
    public String getType() {
        // Returns format, not the deprecated type field.
        return format;
    }

    /**
     * This sets the image data.
     * @param data The image data as a byte array.
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * This method sets the image's format.
     * @param format The image's format.
     */
    public void setFormat(String format) {
        this.format = format;
        // Keeps the deprecated type field in step with format.
        this.type = this.format;
    }

    /**
     * This method returns all the relevant properties of this object in
     * the form of a Map object.
     * @return Map object containing object properties.
     */
    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("data",getBase64Encoded(data));
        dataMap.put("format",format);
        return dataMap;
    }

}
