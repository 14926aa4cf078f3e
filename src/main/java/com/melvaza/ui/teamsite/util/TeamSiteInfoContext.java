/*
 * Context that reports installation details for one product, TeamSite unless setProductName
 * changes it. create reads the installer inventory and keeps the first installed component whose
 * name equals the product name. The getters then read the version and dates from that component.
 * When no component matched, or the inventory could not be read, the dates are null and the text
 * getters fall back to notFoundMessage. Matching happens only in create, so the product name must
 * be set before it runs.
 */
package com.melvaza.ui.teamsite.util;

import com.melvaza.sharedutils100.TUserMessage;
import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;
import com.melvaza.wcm.install.util.InstallException;
import com.melvaza.wcm.install.util.InstalledComponent;
import com.melvaza.wcm.install.util.InstallerInventory;

import java.util.Date;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TeamSiteInfoContext extends AbstractContext
{
	/**
	 * The product name matched and shown by this instance.
	 */
	private String productName = "TeamSite";
    private InstallerInventory installInfo = null;
    private InstalledComponent installedComponent = null;
    private String notFoundMessage = null;    
	@Override
	public boolean doBeanInitialize() {
		
		return true;
	}

	/**
	 * Inventory read failures are logged and swallowed, so create does not throw for them and
	 * installedComponent simply stays null.
	 */
	@Override
	public void create(String id, Context.ScopeAccess scope) throws ContextValidationException {      
        try
        {
            installInfo = new InstallerInventory();
            Set<InstalledComponent> cmps = installInfo.getInstalledComponents();
            // The set's iteration order decides which component is kept if two of them share the
            // product name.
            InstalledComponent[] cmpArray = cmps.toArray(new InstalledComponent[cmps.size()]);
            for(int i=0; i<cmpArray.length; i++)
            {
                if(productName.equals(cmpArray[i].getName()) )
                {
                    installedComponent = cmpArray[i];
                    break;
                }                
            }
        }
        catch (InstallException e)
        {
            LOGGER.error("Unable to read the installer inventory", e);
        }
		
	}
    /**
     * Gets an array of this context's needed properties.
     */
	@Override
	public ParamProperty[] getNeededProperties() {
		return new ParamProperty[]
		    {
              new ParamProperty ( PARAM_PRODUCT_NAME)
		    };
	}    

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}
	
	public String getBuildNumber() 
	{        
		return "";
	}

    public String getVersion()
    {
        // Example: with a component version of 7.3, the result is the localized company label, a
        // space, TeamSite, a space, then 7.3.
        String versionStr = (installedComponent != null) ? installedComponent.getVersion() : notFoundMessage;
        return companyName + " " + productName + " " + versionStr;
    }

    public Date getInstallDate()
    {
        return (installedComponent != null) ? installedComponent.getInstallDate() : null;
    }
    
    public String getInstalledBy()
    {
        return (installedComponent != null) ? "" : notFoundMessage;
    }

    public Date getUpdateDate()
    {
        return (installedComponent != null) ? installedComponent.getUpdateDate() : null;
    }

    public String getUpdatedBy()
    {
        return (installedComponent != null) ? "" : notFoundMessage;
    }
    
    private static final String PARAM_PRODUCT_NAME = "productName";
    private static final String RESOURCE_BUNDLE = "com.melvaza.ui.teamsite.common";
    private static final Log LOGGER = LogFactory.getLog(TeamSiteInfoContext.class);
    /**
     * Resolved once at class load from the common resource bundle and placed at the front of every
     * getVersion result.
     */
    private static final String companyName = new TUserMessage( "common.autonomy.melvaza.label", RESOURCE_BUNDLE, null).toString();
}
