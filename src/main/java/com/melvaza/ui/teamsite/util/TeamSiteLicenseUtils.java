/*
 * Caches TeamSite license values read from the registry, one entry per TeamSiteLicenseKey,
 * refreshed every 900 seconds by the base servlet's scheduler or on any HTTP request. Each refresh
 * asks the license adaptor for every key, stores the result and marks it FRESH. On a registry
 * error it keeps a default or earlier value instead. After each refresh, the SITEPUBLISHER and
 * TARGETING values are parsed into static booleans that the static isLicensed methods return
 * without touching the cache.
 */
package com.melvaza.ui.teamsite.util;

import com.melvaza.wcm.service.iwovregistry.adaptorclients.IWLicenseAdaptorClient;
import com.melvaza.wcm.service.iwovregistry.adaptorclients.context.ContextProperties;
import com.melvaza.wcm.service.iwovregistry.common.ConfigException;
import com.melvaza.wcm.service.iwovregistry.utils.IwovComponentNames;
import com.melvaza.wcm.service.iwovregistry.utils.ServiceIdUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TeamSiteLicenseUtils
extends RegistryCacheBaseServlet implements Runnable
{

  public enum TeamSiteLicenseKey
  {
    DOMAIN,
    HOSTNAME,
    HYPERTHREADING,
    SITEPUBLISHER,
    KEY,
    SERVERTYPE,
    PRODUCT,
    TARGETING,
    EXPIRES,
    CPUS,
    STORES,
    REPORTCENTER
  }

  private static final int IR_CONN_MAX_RETRIES = 0;
  private static final int IR_CONN_TIMEOUT = 2000;
  private static final Log LOGGER = LogFactory.getLog(TeamSiteLicenseUtils.class);
  private static final String LICENSE_CACHE_NAME = "TeamSiteLicenseCache";
  private static final long CACHE_PERIOD = 15 * 60l; // 15 minutes, in seconds
  
  @Override
  protected String getCacheName()
  {
    return LICENSE_CACHE_NAME;
  }

  @Override
  protected long getCachePeriod()
  {
      return CACHE_PERIOD;
  }
  
  @Override
  public Object[] getKeys()
  {
      return TeamSiteLicenseKey.values();
  }
  
  @Override
  public synchronized void run()
  {        
      if(LOGGER.isDebugEnabled())
      {
        LOGGER.debug("Refreshing TeamSite license info...");
      }    

      IWLicenseAdaptorClient adaptor = new IWLicenseAdaptorClient();
      ContextProperties props = getContextProperties();
      StringBuffer errMsg = new StringBuffer();
      boolean errHit = false;

      for(TeamSiteLicenseKey key : TeamSiteLicenseKey.values())
      {
          try
          {                           
              String val = adaptor.getLicenseKeyValue(props, key.toString());
              // A null value is cached as an empty string, which the later Boolean.parseBoolean
              // reads as false.
              if(val == null)
              {
                put(key, "");
              }
              else
              {
                put(key, val);
              }

              putState(key, CacheState.FRESH);
          }
          catch(ConfigException e)
          {
              errMsg.append(e.getMessage() + "\n");
              errHit = true;

              // Worked cases for a failed read: a key still DEFAULT gets its default value and
              // stays DEFAULT. A key that was FRESH or STALE keeps its last value and becomes
              // STALE. A key with no state at all gets no value but is marked STALE.
              if(CacheState.DEFAULT.equals( getState(key) ) )
              {                  
                put(key, getDefaultValue(key));                  
              }
              if(! CacheState.DEFAULT.equals( getState(key) ) )
              {
                putState(key, CacheState.STALE);
              }
          }
      }

      if(errHit)
      {
          LOGGER.warn("Problem(s) reading current TeamSite License info from Registry:");
          LOGGER.warn(errMsg.toString());
      }
      else
      {
          if(LOGGER.isDebugEnabled())
          {
              LOGGER.debug("License info update successful");
          }
      }

      //	update lookups used by TeamSite code
      TeamSiteLicenseLookups.sitepublisher = Boolean.parseBoolean((String)get( TeamSiteLicenseKey.SITEPUBLISHER) );
      // These statics are shared by every instance; parseBoolean yields true only for the text
      // true, ignoring case, so an empty or missing value gives false.
      TeamSiteLicenseLookups.targeting = Boolean.parseBoolean( (String)get( TeamSiteLicenseKey.TARGETING) );
  }
  
  /**
   * Only SITEPUBLISHER (true) and TARGETING (false) have real defaults; every other key defaults
   * to an empty string.
   */
  public static String getDefaultValue(TeamSiteLicenseKey key)
  {
         switch(key)
         {
             case SITEPUBLISHER:
                     return "true";
             case TARGETING:
                     return "false";
        }
        return "";
  }
  
  public static boolean isLicensedForSitePublisher()
  {
      return TeamSiteLicenseLookups.sitepublisher;
  }
  
  public static boolean isLicensedForTargeting()
  {
      return TeamSiteLicenseLookups.targeting;
  }

  @Override
  protected ContextProperties getContextProperties()
  {
      ContextProperties props = super.getContextProperties();

      // If the service ID lookup fails, the error is logged and the properties go out with a null
      // service ID rather than aborting the refresh.
      String serviceID = null;
      try
      {
          String componentName = IwovComponentNames.TeamSite.name();
          serviceID = ServiceIdUtil.getServiceIdForComponent(componentName);
      }
      catch(ConfigException ce)
      {
          LOGGER.error("Unable to get TeamSite service ID for license checking");
      }
      props.setServiceId(serviceID);
      props.setMaxRetry( IR_CONN_MAX_RETRIES);
      props.setConnectionTimeOut(IR_CONN_TIMEOUT);
      return props;
  }

  /**
   * Holds the defaults until the first refresh: SITEPUBLISHER starts true and TARGETING starts
   * false.
   */
  private static class TeamSiteLicenseLookups
  {
      public static boolean targeting = Boolean.parseBoolean(getDefaultValue(TeamSiteLicenseKey.TARGETING));
      public static boolean sitepublisher = Boolean.parseBoolean(getDefaultValue(TeamSiteLicenseKey.SITEPUBLISHER));
  }
}
