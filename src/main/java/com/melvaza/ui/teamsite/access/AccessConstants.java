package com.melvaza.ui.teamsite.access;

/**
 * Constants used in TeamSite Access package.
 */
public class AccessConstants 
{
   /**
    * Resource bundle in which TeamSite Access messages are stored.
    */
    public static final String ACCESS_RESOURCE_BUNDLE = "com.melvaza.ui.teamsite.access";

}
