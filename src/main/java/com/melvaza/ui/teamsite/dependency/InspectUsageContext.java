/*
 * Request-scoped state for the inspect-usage view. create stores the selected UAI and external
 * flag from request parameters. setDependencyInfoList then turns the asset's associations into
 * rows: for a simple file, its parent associations (dependees, internal or external); for any
 * asset, its child associations whose target is a simple file (dependents). The resulting array,
 * the displayed file name and an optional error message are what the view reads back.
 */
package com.melvaza.ui.teamsite.dependency;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSAssociatable;
import com.melvaza.cssdk.filesys.CSAssociation;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSExternalAsset;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.sharedutils100.TUserMessage;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InspectUsageContext implements Context {
    /**
     * One table row: a localized usage label, a display name, a location, a path or UAI used for
     * linking, and whether the related item is external.
     */
    public static class DependencyInfo {
        private String usage;
        private String fileName;
        private String location;
        private String vpath;
        private boolean external;
        
        public DependencyInfo() {
            super();
        }
        
        public DependencyInfo(String usage, String fileName, String location, String vpath, boolean external) {
            this.usage = usage;
            this.fileName = fileName;
            this.location = location;
            this.vpath = vpath;
            this.external = external;
        }

        public void setUsage(String usage) {
            this.usage = usage;
        }

        public String getUsage() {
            return usage;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getFileName() {
            return fileName;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getLocation() {
            return location;
        }

        public String getVpath() {
            return vpath;
        }

        public void setVpath(String vpath) {
            this.vpath = vpath;
        }

        public boolean isExternal() {
            return external;
        }

        public void setExternal(boolean external) {
            this.external = external;
        }        
    }

    private static final Log LOGGER = LogFactory.getLog(InspectUsageContext.class);
    /**
     * Request parameter names read in create under the context's id.
     */
    private static final String SELECTED_ASSET_UAI = "uai";
    private static final String SELECTED_ASSET_IS_EXTERNAL = "external";
    /**
     * Null until setDependencyInfoList runs; afterwards a possibly empty array, replaced on each
     * call.
     */
    private DependencyInfo[] dependencyInfo;
    private String fileName;
    /**
     * Set by InspectUsageCommand for invalid assets, empty results or lookup failures; null when
     * none of these occurred.
     */
    private String errorMessage;
    private String uai;
    private boolean external;
    
    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;        
    }
    
    /**
     * Rebuilds the list in two passes, dependees first and then dependents, so rows keep that
     * order in the array. Associations whose secondary is neither a CSSimpleFile nor a
     * CSExternalAsset add no row. A CSException from any association call leaves the previous
     * array in place, because the field is assigned only at the end.
     */
    public void setDependencyInfoList(CSAssociatable file) throws CSException {
        if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("Getting dependencies for file : " + file.getUAI());
        }
        List finalList = new ArrayList();
        CSAssociation[] dependencies = null;
        // Only simple files are asked for parent associations; other assets show their UAI as the
        // file name and list dependents only.
        if(file instanceof CSSimpleFile) {
            setFileName(((CSSimpleFile)file).getName());
            dependencies = file.getParentAssociations(null);
            if(LOGGER.isDebugEnabled())  
                LOGGER.debug("Total Dependees : " + (dependencies == null ? 0 : dependencies.length));
            for(int i=0; (dependencies != null && i<dependencies.length); i++) {
                CSAssociatable csasset = dependencies[i].getSecondary();
                // External dependees are rows with external set to true; what goes into name and
                // location depends on the UAI prefix.
                if(csasset instanceof CSExternalAsset) {
                    //External Dependee
                    if(LOGGER.isDebugEnabled()) 
                        LOGGER.debug("External Dependee : " + csasset.getUAI());
                    DependencyInfo depInfo = new DependencyInfo();
                    depInfo.setExternal(true);
                    depInfo.setUsage(new TUserMessage("inspect_usage.usage.dependee.external", 
                    "com.melvaza.ui.teamsite.filesys").toString());
                    // For UAIs starting with "MB:", the name, date and location come from extended
                    // attributes of the file being inspected, not from the external asset.
                    if(csasset.getUAI().startsWith("MB:") && file instanceof CSSimpleFile) {
                        //from MediaBin
                        try {
                            CSSimpleFile currentFile = (CSSimpleFile) file;
                            depInfo.setFileName(getEA(currentFile, "MediaBin/Name"));
                            
                            // With ImportedDate d and Location p the location reads "MediaBin
                            // (d):p". Missing attributes give empty strings, e.g. "MediaBin ():".
                            String loc = "MediaBin" +
                                " (" + getEA(currentFile, "MediaBin/ImportedDate") + ")" + 
                                ":" + getEA(currentFile, "MediaBin/Location");
                            depInfo.setLocation(loc);
                            depInfo.setVpath(csasset.getUAI());
                        } catch (Exception e) {
                           // getEA already absorbs CSException, so this mainly catches other
                           // runtime failures. It rethrows them wrapped in CSException, which
                           // aborts the whole list.
                           LOGGER.error("Exception occurred while retrieving MediaBin asset info");
                           throw new CSException(e);
                        }
                    } else {
                        //other external source: the UAI serves as name and location
                        depInfo.setFileName(csasset.getUAI());
                        String loc = csasset.getUAI();
                        depInfo.setLocation(loc);
                        depInfo.setVpath(loc);                        
                    }    
                    finalList.add(depInfo);
                } else if(csasset instanceof CSSimpleFile) {
                    //TeamSite (internal) Dependee
                    if(LOGGER.isDebugEnabled()) 
                        LOGGER.debug("TeamSite Dependee : " + csasset.getUAI());
                    // Internal dependee rows use the file's name, its parent directory's path
                    // without the server part as the location, and its own server-less path.
                    CSSimpleFile simple = (CSSimpleFile) csasset;
                    DependencyInfo depInfo = new DependencyInfo();
                    depInfo.setExternal(false);
                    depInfo.setUsage(new TUserMessage("inspect_usage.usage.dependee.internal", 
                    "com.melvaza.ui.teamsite.filesys").toString());
                    depInfo.setFileName(simple.getName());
                    depInfo.setLocation(simple.getParent().getVPath().
                            getPathNoServer().toString());
                    depInfo.setVpath(simple.getVPath().getPathNoServer().toString());            
                    finalList.add(depInfo);
                }
            }
        } else {
            // Non-file assets have no name getter here, so the UAI stands in as the displayed file
            // name.
            setFileName(file.getUAI());
        }
        // Dependents are gathered for every asset kind, including external assets and directories,
        // after the dependee pass.
        dependencies = file.getChildAssociations(null, true, true);
        if(LOGGER.isDebugEnabled()) 
            LOGGER.debug("Total Dependents : " + (dependencies == null ? 0 : dependencies.length));
        for(int i=0; (dependencies != null && i<dependencies.length); i++) {
            CSAssociatable csasset = dependencies[i].getSecondary();
            if(LOGGER.isDebugEnabled()) LOGGER.debug("TeamSite Dependent : " + csasset.getUAI());
            // Only simple-file dependents become rows; other association targets are logged above
            // and then dropped.
            if(csasset instanceof CSSimpleFile) {
                //TeamSite (internal) Dependent
                DependencyInfo depInfo = new DependencyInfo();
                depInfo.setExternal(false);
                CSSimpleFile simple = (CSSimpleFile) csasset;
                depInfo.setUsage(new TUserMessage("inspect_usage.usage.dependent", 
                        "com.melvaza.ui.teamsite.filesys").toString());
                depInfo.setFileName(simple.getName());
                depInfo.setLocation(simple.getParent().getVPath().
                    getPathNoServer().toString());
                depInfo.setVpath(simple.getVPath().getPathNoServer().toString());                
                finalList.add(depInfo);
            }
        }        
        // Converts the raw List to a typed array whose size matches the number of rows collected.
        dependencyInfo = (DependencyInfo[]) finalList.toArray(new DependencyInfo[finalList.size()]);
    }
    
    /**
     * Reads one extended attribute value. It returns an empty string when the attribute is absent
     * or the lookup throws CSException, which is logged as a warning instead of propagating.
     */
    private String getEA(CSSimpleFile file, String name) {
        String result = "";
        try {
            CSExtendedAttribute ea = file.getExtendedAttribute(name);
            if(ea != null) {
                result = ea.getValue();
            }

        } catch (CSException e) {
            LOGGER.warn("getEA failed (" + file.getVPath().toString() + ", " + name + ")" ,e);
        }
        if(LOGGER.isDebugEnabled()) LOGGER.debug("getEA(" + file.getVPath().toString() + ", " + name + ") => " + result);
        return result;
    }

    public DependencyInfo[] getDependencyInfoList() {
        return dependencyInfo;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean doBeanInitialize() {
        return false;
    }

    /**
     * Called by the framework with this context's id; it reads the two request parameters under
     * that id and performs no validation.
     */
    public void create(String id, Context.ScopeAccess scope) throws ContextValidationException {
        Context.RequestScope rs = scope.getRequestScope();
        String selUAI = rs.getParameter(id, SELECTED_ASSET_UAI);
        String selUAIExternal = rs.getParameter(id, SELECTED_ASSET_IS_EXTERNAL);
        if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("Get dependencies for : " + selUAI + " Is external? : " + selUAIExternal);
        }
        setUai(selUAI);
        // Boolean.valueOf gives true only for "true" in any letter case; a missing parameter or
        // any other text, such as "yes", gives false, so the asset is treated as internal.
        setExternal(Boolean.valueOf(selUAIExternal));
    }

    public String getUai() {
        return uai;
    }

    public void setUai(String uai) {
        this.uai = uai;
    }

    public boolean isExternal() {
        return external;
    }

    public void setExternal(boolean external) {
        this.external = external;
    }    
}
