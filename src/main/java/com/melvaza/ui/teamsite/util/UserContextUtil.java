package com.melvaza.ui.teamsite.util;

import com.melvaza.cssdk.sci.data.CSSessionCache;

/**
 * Provides utility methods for user context/user context information
 */
public final class UserContextUtil
{

   /**
    * <p>
    * Get the TS user name to use as the default master user.
    * </p>
    *
    * @return <code>system</code> if running on windows and
    *         <code>iwui</code> if on unix
    */
   public static String getDefaultMasterUsername()
   {
      // The choice follows the operating system CSSessionCache reports for the TeamSite server,
      // not the one running this JVM.
      return CSSessionCache.getInstance().isTSWindowsOS()?
         "system" :
            "iwui";
   }
}
