/*
 * At web application startup, checks that the TeamSite server is reachable, then gets a client for
 * the current user from the configured factory. It populates the store from the store/populate.xml
 * file under the client config path. Population errors are logged, not rethrown, so startup
 * continues. At shutdown, closes the shared utild connection pool.
 */
package com.melvaza.ui.teamsite.util;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.factory.CSFactory;
import com.melvaza.cssdk.population.StorePopulation;
import com.melvaza.serverutils100.util.TeamSiteServerStatus;
import com.melvaza.serverutils100.utild.UtildConnectionPool;
import com.melvaza.ui.base.config.ConfigManager;
import com.melvaza.ui.teamsite.auth.CSClientContext;

import java.util.Locale;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.DocumentException;

/**
 * Initialize the store when the servlet context is initialized.
 */
public class TeamSiteServletContextListener implements ServletContextListener
{
   private static final Log LOGGER =
      LogFactory.getLog(TeamSiteServletContextListener.class);

   /**
    *
    * {@inheritDoc}
    */
   public void contextInitialized(ServletContextEvent sce)
   {
      if(LOGGER.isDebugEnabled())
      {
         LOGGER.debug("In contextInitialized");
      }
      /**
       * if we can not connect to TeamSite server kill the process.
       */
      if(!TeamSiteServerStatus.isTSServerRunning())
      {
         LOGGER
            .error("*** TeamSite server is not reachable. Shutting down servletd. ***");
         // System.exit stops the whole JVM, not just this web application, so none of the later
         // steps run when the server is unreachable.
         System.exit(1);
      }

      CSFactory f = getFactory();
      // If client creation fails, c stays null and that null is still handed to StorePopulation
      // below.
      CSClient c = null;
      try
      {
         c = f.getClientForCurrentUser(Locale.getDefault(), "", null);
      }
      catch(CSException csex)
      {
         LOGGER.error("Unable to populate iwadmin config branch.", csex);
      }

      try
      {
         String configPath=System.getProperty("iw.client.config.path");
         // If the property is unset, string concatenation yields "null/store/populate.xml" rather
         // than throwing here.
         String populationXmlPath = configPath +"/store/populate.xml";
         StorePopulation storePopulation = new StorePopulation(c);
         // System properties act as the variable lookup table for the population file.
         storePopulation.setVariableLookupTable(System.getProperties());
         storePopulation.populate(populationXmlPath);
      }
      catch(DocumentException docEx)
      {
         LOGGER.error("Exception while populating store:", docEx);
      }
      catch(CSException csEx)
      {
         LOGGER.error("Exception while populating store:", csEx);
      }
   }

   /**
    *
    * {@inheritDoc}
    */
   public void contextDestroyed(ServletContextEvent sce)
   {
      try
      {
         // Any exception from closing is caught and logged, so context shutdown is not
         // interrupted.
         UtildConnectionPool.getInstance().close();

         if(LOGGER.isDebugEnabled())
         {
            LOGGER.debug("Cleaned up Utild connection pool");
         }
      }
      catch(Exception e)
      {
         LOGGER.error("Failed to close utild connection pool", e);
      }
   }

    private CSFactory getFactory()
    {
      // The cast relies on ConfigManager returning a CSFactoryConfig for this class key.
      CSClientContext.CSFactoryConfig cfg = (CSClientContext.CSFactoryConfig)ConfigManager.instance()
            .getConfig(CSClientContext.CSFactoryConfig.class);
      return cfg.getFactory();
   }
}
