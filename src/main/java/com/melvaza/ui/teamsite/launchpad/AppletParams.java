package com.melvaza.ui.teamsite.launchpad;

import java.io.Serializable;

/**
 * The parameters of the desktop-launch applet a launch page embeds: its name and its size. Pages
 * read them through LaunchPadContext.getApplet().
 */
public class AppletParams implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String name;
    private String width;
    private String height;

    public AppletParams()
    {
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getWidth()
    {
        return width;
    }

    public void setWidth(String width)
    {
        this.width = width;
    }

    public String getHeight()
    {
        return height;
    }

    public void setHeight(String height)
    {
        this.height = height;
    }
}
