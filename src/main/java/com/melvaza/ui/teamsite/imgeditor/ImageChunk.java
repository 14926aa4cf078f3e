package com.melvaza.ui.teamsite.imgeditor;

import java.io.Serializable;

/**
 * One uploaded slice of the edited image's pixel data, kept in a temp file between the upload and
 * the save. The data arrives as comma-separated decimal values, four per pixel (red, green, blue,
 * alpha, each 0-255).
 */
public class ImageChunk implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** The session this chunk belongs to */
    private String sessionId;

    /** The vpath of the image being saved */
    private String vpath;

    /** The timestamp of the save, which tells apart several saves of one image */
    private String timestamp;

    /** The position of this chunk in the image data */
    private int index;

    /** The pixel values of this chunk */
    private int[] data;

    /**
     * Constructor.
     *
     * @param sessionId the session this chunk belongs to
     * @param vpath the vpath of the image being saved
     * @param timestamp the timestamp of the save
     * @param index the position of this chunk in the image data
     * @param data comma-separated pixel values; null for a chunk used only as a key
     * @throws NumberFormatException if a value in data is not a decimal integer
     */
    public ImageChunk(String sessionId, String vpath, String timestamp, int index, String data)
    {
        this.sessionId = sessionId;
        this.vpath = vpath;
        this.timestamp = timestamp;
        this.index = index;
        this.data = parse(data);
    }

    /**
     * Null or blank data gives no values.
     */
    private static int[] parse(String data)
    {
        if (data == null || data.trim().length() == 0)
        {
            return new int[0];
        }
        String[] values = data.split(",");
        int[] result = new int[values.length];
        for (int i = 0; i < values.length; i++)
        {
            result[i] = Integer.parseInt(values[i].trim());
        }
        return result;
    }

    public String getSessionId()
    {
        return sessionId;
    }

    public String getVpath()
    {
        return vpath;
    }

    public String getTimestamp()
    {
        return timestamp;
    }

    public int getIndex()
    {
        return index;
    }

    /**
     * @return the pixel values; never null
     */
    public int[] getData()
    {
        return data;
    }

    /**
     * @return the number of pixel values, the same as getData().length
     */
    public int length()
    {
        return data.length;
    }
}
