/*
 * Base servlet that keeps a named value cache plus a state cache, named with _STATE appended, that
 * records DEFAULT, STALE or FRESH for each key. Subclasses supply the keys, the cache name, the
 * refresh period in seconds and a run method that fills both caches. init marks every key DEFAULT
 * and schedules run on a single-thread executor, starting at once and repeating at the period.
 * Each HTTP request also runs a refresh synchronously and then logs the cache. destroy stops the
 * schedule and flushes both caches.
 */
package com.melvaza.ui.teamsite.util;

import com.melvaza.common100.caches.CacheIfc;
import com.melvaza.common100.caches.CacheManager;
import com.melvaza.wcm.service.iwovregistry.adaptorclients.context.ContextProperties;

import java.io.IOException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class RegistryCacheBaseServlet extends   HttpServlet implements Runnable {

    /**
     * init sets DEFAULT; the shown license subclass sets FRESH after a successful read and STALE
     * after a failed read of a key that is no longer DEFAULT.
     */
    public enum CacheState { DEFAULT, STALE, FRESH }

    public abstract Object[] getKeys();
    protected abstract String getCacheName();
    protected abstract long getCachePeriod();
    public abstract void run();

    public final static String CACHE_STATE_SUFFIX = "_STATE";  

    private static final Log LOGGER = LogFactory.getLog(RegistryCacheBaseServlet.class);
    private ScheduledThreadPoolExecutor scheduler;


    public void init(ServletConfig config) throws ServletException
    {
        //set default cache values for state lookups
        CacheIfc stateCache = getStateCache();
        // Every key from getKeys starts as DEFAULT, so getState returns non-null for it until the
        // state cache is flushed.
        Object[] keys = getKeys();
        for(int i=0; i<keys.length; i++)
        {
        	stateCache.put(keys[i], CacheState.DEFAULT );
        }

        if( scheduler == null )
        {
            scheduler = new ScheduledThreadPoolExecutor(1);
        }
        else
        {
        	scheduler.shutdown(); //force the current refresh schedule out
        }
        // An initial delay of 0 runs the first refresh right away; with a period of 900, as the
        // license subclass returns, it then repeats every 15 minutes.
        scheduler.scheduleAtFixedRate(this, 0, getCachePeriod(), TimeUnit.SECONDS);
    }

    public void destroy()
    {
        scheduler.shutdown();
        CacheManager manager = CacheManager.getInstance();
        manager.flushCache(getCacheName());
        manager.flushCache(getStateCacheName());
    }

   public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
   {
       this.run();       
       logCache();	
    }

   public void logCache()
   {
	   if(LOGGER.isInfoEnabled())
       {
           LOGGER.info("Cached Registry values for " + getCacheName());
           CacheIfc cache = getCache();
           CacheIfc stateCache = getStateCache();
           Object[] keys = getKeys();
           for(int i=0; i<keys.length; i++)
           {
        	   LOGGER.info(keys[i] + "=" + cache.get(keys[i]) + " : " + stateCache.get(keys[i]));
           }
       }
   }
   
   /**
    * A null state for the key is read as a sign that the servlet never initialized; the value
    * returned is whatever the value cache holds afterwards, possibly null.
    */
   public Object get(Object key)
   {
	   // If the state cache is empty, that indicates that the
	   // servlet didn't initialize. Initialize it if needed.
	   if(getState(key) == null)
	   {
		   try {
			   init();
		   }
		   catch(ServletException se)
		   {
			   LOGGER.error(se.getMessage());
			   // We will return the (default) value in the cache after this catch block,
			   // so just log a message and continue.
		   }
	   }
	   return getCache().get(key);
   }

   public CacheState getState(Object key)
   {
	   return (CacheState) getStateCache().get(key);
   }
   
   protected Object put(Object key, Object value)
   {
	   return getCache().put(key, value);
   }
   
   protected Object putState(Object key, CacheState value)
   {
	   return getStateCache().put(key, value);
   }

   protected ContextProperties getContextProperties(String protocol)
   {
       ContextProperties props = new ContextProperties();

       props.setRequestType(protocol);
       props.setSecure(false);
       props.setEncrypted(false);
       props.setCompressed(false);
       return props;
   }
   
   protected ContextProperties getContextProperties()
   {
	   return getContextProperties("REST");
   }
   
   private CacheIfc getCache()
   {
	   return CacheManager.getInstance().getCache(getCacheName());   
   }
   
   private CacheIfc getStateCache()
   {
	   return CacheManager.getInstance().getCache(getStateCacheName());   
   }
   
   private String getStateCacheName()
   {
	   return getCacheName() + CACHE_STATE_SUFFIX;
   }
}
