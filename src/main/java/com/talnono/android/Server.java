package com.talnono.android;

import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Contains information relating to a TalnoNo server.
 */
public class Server implements Mappable, Serializable
{
    public String name;
    public Image logo;
    public int index;
    public byte[] publicKey;

    public Server(Map<String, Object> map)
    {
        Object o = map.get("index");
        if(o != null) {
            try
            {
                // A numeric index may arrive as Long or Integer depending on the map's source. The
                // ClassCastException from the Long cast falls back to Integer; any other type
                // throws from the fallback.
                setIndex(((Long) o).intValue());
            }
            catch(Exception e)
            {
                setIndex((Integer) o);
            }
        }
        o = map.get("logo");
        if(o != null)
            setLogo(new Image((Map<String, Object>) o).getData());
        setName((String) map.get("name"));

        // getByteArray and getBase64Encoded in toMap pair up, so the key round-trips through
        // "public_key".
        setPublicKey(getByteArray(map, "public_key"));
    }

    public Server()
    {

    }

    /**
     * Returns the assigned index.
     *
     * @return assigned index
     */
    public int getIndex()
    {
        return index;
    }

    /**
     * Returns the logo to be associated with the TalnoNo Server as a byte array.
     *
     * @see #getLogoDrawable()
     * @return the Logo
     */
    public byte[] getLogo()
    {
        return logo != null ? logo.getData() : null;
    }

    /**
     * Returns a Drawable containing the configured Server Logo
     *
     * @return server logo as a Drawable
     */
    public Drawable getLogoDrawable()
    {
        return logo != null ? logo.getDrawable() : null;
    }

    /**
     * Returns the name assigned to the Server
     *
     * @return server name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Returns the public key
     *
     * @deprecated
     * @return public key
     */
    @Deprecated
    public byte[] getPk()
    {
        return publicKey;
    }

    /**
     * Returns the public key
     *
     * @return public key
     */
    public byte[] getPublicKey()
    {
        return publicKey;
    }

    /**
     * Assigns the index.
     *
     * @param index server index
     */
    public void setIndex(int index)
    {
        this.index = index;
    }

    /**
     * Assigns the logo from image data. Null or empty data is ignored.
     *
     * @param data image
     */
    public void setLogo(byte[] data){
        // Null or empty data leaves any existing logo unchanged instead of clearing it.
        if(data != null && data.length > 0){
            logo = new Image();
            logo.setData(data);
        }
    }

    /**
     * Assigns the Server name.
     *
     * @param name server name
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Assigns the public key
     *
     * @param publicKey raw public key
     */
    public void setPublicKey(byte[] publicKey)
    {
        this.publicKey = publicKey;
    }

    @Override
    public Map<String, Object> toMap()
    {
        Map<String, Object> map = new HashMap<>();
        map.put("index", index);
        // A missing logo is written as an explicit null; the constructor treats null as no logo.
        map.put("logo", logo != null ? logo.toMap() : null);
        map.put("name", name);
        map.put("public_key", getBase64Encoded(publicKey));
        return map;
    }
}
