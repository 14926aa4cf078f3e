/*
 * Collects configured custom operation categories, custom operations and role-to-operation
 * assignments, then writes them to the content server when the configuration framework calls
 * initialize. Operations and categories arrive through the add methods while the
 * "custom-operations" element is read; roles arrive from a separate roles file parsed by initRoles
 * with this object as the Digester root. updateServer then gets a trusted client and can first
 * wipe existing custom operations. It creates or updates the categories, then the operations,
 * which name their category, and finally adds each role's permitted operations to the matching
 * server role. configuredOps, configuredCategories and roles are the shared state between the
 * loading and the pushing steps.
 */
package com.melvaza.ui.teamsite.customops;

import com.melvaza.cssdk.access.CSAuthenticationException;
import com.melvaza.cssdk.access.CSInvalidRoleException;
import com.melvaza.cssdk.access.CSOperation;
import com.melvaza.cssdk.access.CSOperationCategory;
import com.melvaza.cssdk.access.CSRole;
import com.melvaza.cssdk.access.CSRoleManager;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSRemoteException;
import com.melvaza.cssdk.factory.CSFactory;
import com.melvaza.sharedutils100.TUserMessage;
import com.melvaza.ui.base.config.ConfigManager;
import com.melvaza.ui.base.config.ConfigurationException;
import com.melvaza.ui.base.config.DigestibleConfig;
import com.melvaza.ui.base.config.FatalConfigurationException;
import com.melvaza.ui.teamsite.auth.CSClientContext;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.ExtendedBaseRules;
import org.apache.commons.digester.xmlrules.FromXmlRuleSet;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * CustomOpSet holds and updates information on the set of configured custom operations
 */
public class CustomOpSet extends DigestibleConfig
{
    private static final Log LOGGER = LogFactory.getLog(CustomOpSet.class);
    private static final String RESOURCE_BUNDLE = "com.melvaza.ui.teamsite.customops";
    private static final String CUSTOMOPS_ROLES_RULES_FILE = "com/melvaza/ui/teamsite/customops/customops_roles_config.rules";
    private static final String CUSTOMOPS_ROLES_FILE = "tmp_roles_custom.xml";
    /**
     * Keyed by operation id; addCustomOp keeps the first descriptor seen for an id.
     */
    private Map configuredOps = null;
    /**
     * Starts with the two built-in categories; added categories are appended without any duplicate
     * check, so a repeated id is sent to the server again.
     */
    private List configuredCategories = null;
    /**
     * Stays null until addRole is first called, which is why updateServer and
     * printCustomOpsAndRoles test for null before using it.
     */
    private List roles = null;
    private boolean removeExistingOps = false;

    

    /**
     * Seeds the built-in custom and CCPro categories so they are created on the server even when
     * the configuration defines no categories of its own.
     */
    public CustomOpSet()
    {
        configuredOps = new HashMap();
        configuredCategories = new ArrayList();
        CustomOpCategory defaultCustomCategory = new CustomOpCategory();
        defaultCustomCategory.setId(CustomOpDescriptor.DEFAULT_CUSTOM_CATEGORY);
        defaultCustomCategory.setDisplayName(CustomOpDescriptor.DEFAULT_CUSTOM_CATEGORY_DISPLAY);
        defaultCustomCategory.setDescription(CustomOpDescriptor.DEFAULT_CUSTOM_CATEGORY_DISC);
        configuredCategories.add(defaultCustomCategory);
        CustomOpCategory defaultCCProCategory = new CustomOpCategory();
        defaultCCProCategory.setId(CustomOpDescriptor.DEFAULT_CCPRO_CATEGORY);
        defaultCCProCategory.setDisplayName(CustomOpDescriptor.DEFAULT_CCPRO_CATEGORY_DISPLAY);
        defaultCCProCategory.setDescription(CustomOpDescriptor.DEFAULT_CCPRO_CATEGORY_DISC);
        configuredCategories.add(defaultCCProCategory);
        super.setTopElement("custom-operations");
    }

    /**
     * Returns null for an unknown id, because HashMap.get returns null and the cast accepts null.
     */
    public Object getConfigItem(String id)
    {
        return (CustomOpDescriptor)configuredOps.get(id);
    }
    
    /**
     * Ids come out in HashMap iteration order, which is unspecified, so callers should not rely on
     * the order of the array.
     */
    public String[] getConfigItemIDs()
    {
        int numIds = configuredOps.size();
        String opIds[] = new String[numIds];
        
        Iterator iter = configuredOps.keySet().iterator();
        
        int index = 0;
        while(iter.hasNext())
        {
            opIds[index++] = (String)iter.next();
        }
        
        return opIds;
    }

    /**
     * The string is compared case-insensitively against "true": "TRUE" or "True" enables removal,
     * while null, "yes" or "1" leave it disabled.
     */
    public void setRemoveExistingOps(String removeExistingOps)
    {
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Setting removeExistingOps to " + removeExistingOps);
        }
        this.removeExistingOps = (removeExistingOps != null) && "true".equals(removeExistingOps.toLowerCase());
    }
    
    public boolean getRemoveExistingOps() {
        return removeExistingOps;
    }

    /**
     * A later descriptor with an id already present is dropped without notice. For example, two
     * entries with id "op1" keep only the first one's fields.
     */
    public void addCustomOp(CustomOpDescriptor cod) {
        
        String opId = cod.getId();
        
        if(!configuredOps.containsKey(opId)) {
            configuredOps.put(opId, cod);
        }
    }
    
    public void addCustomOpCategory(CustomOpCategory category) {
        configuredCategories.add(category);
    }
    
    /**
     * The list is created lazily, so roles == null means no role was ever added.
     */
    public void addRole(CustomOpRole role) {
        if(roles==null) roles = new ArrayList();
        roles.add(role);
    }
    
    /**
     * Failing to get a client is fatal. A failure on a single category or operation is logged and
     * the loop moves on. CSExceptions from getRoleManager, from the removal step or from the role
     * update escape the loops and become a FatalConfigurationException with the
     * error.update_server message.
     */
    private void updateServer() throws FatalConfigurationException {
        
        CSClient client = null;
        try {
            client = getCSClient();
        }
        catch (CSException ce) 
        {
            LOGGER.error("Error getting trusted client.", ce);
            throw new FatalConfigurationException(new TUserMessage("error.get_trusted_client", RESOURCE_BUNDLE, null));
        }
        
        try {
            CSRoleManager rMgr = client.getRoleManager();
        
            // Removal runs before anything is created, so the operations and categories recreated
            // below come only from the current configuration.
            if(removeExistingOps) {
                removeAllExistingCustomOps(rMgr);
            }

            //create/update operation categories
            Iterator iter_cate = configuredCategories.iterator();
            while(iter_cate.hasNext()) {
                CustomOpCategory cate = (CustomOpCategory)iter_cate.next();
                if(LOGGER.isDebugEnabled()) {
                    LOGGER.debug("create/update category: " + cate.getId());
                    LOGGER.debug("  display name: " + cate.getDisplayName());
                    LOGGER.debug("  Description: " + cate.getDescription());
                }
                
                try {
                    // Each category is sent on its own, so one rejected category does not stop the
                    // others or the operations that follow.
                    rMgr.createOperationCategory(
                                                  cate.getId(),
                                                  cate.getDisplayName(),
                                                  cate.getDescription(), 
                                                  true);
                }
                catch(CSException csE) {
                    LOGGER.error("error creating/updating category " + cate.getId(), csE);
                }
            }
        
            //create/update operations
            Iterator iter_op = configuredOps.values().iterator();
            while(iter_op.hasNext()) {
                CustomOpDescriptor opDesc = (CustomOpDescriptor)iter_op.next();
                if(LOGGER.isDebugEnabled()) {
                    LOGGER.debug("create/update operation: " + opDesc.getId());
                    LOGGER.debug("  display name: " + opDesc.getDisplayName());
                    LOGGER.debug("  Description: " + opDesc.getDescription());
                    LOGGER.debug("  Category: " + opDesc.getCategory());
                    
                    // The debug loops call the getters on each pass, so each array is rebuilt per
                    // element; this only runs when debug logging is on.
                    for(int i=0; i<opDesc.getObjectTypes().length; i++) {
                        LOGGER.debug("  ObjectType: " + opDesc.getObjectTypes()[i]);
                    }
                    
                    for(int i=0; i<opDesc.getRequiredChecks().length; i++) {
                        LOGGER.debug("  RequiredCheck: " + opDesc.getRequiredChecks()[i]);
                    }
                    
                    for(int i=0; i<opDesc.getRoleBasedChecks().length; i++) {
                        LOGGER.debug("  RoleBasedCheck: " + opDesc.getRoleBasedChecks()[i]);
                    }
                }
                
                try {
                    // The type names are folded into one bit mask, for example {"branch","folder"}
                    // gives 8|128 = 136. An unrecognized type name makes getTypesMask throw a
                    // NullPointerException, which the CSException handlers here do not catch.
                    rMgr.createUserOperation(
                                              opDesc.getId(),
                                              opDesc.getDisplayName(),
                                              opDesc.getDescription(), 
                                              opDesc.getCategory(), 
                                              ObjectTypesHelper.getTypesMask(opDesc.getObjectTypes()), 
                                              opDesc.getRequiredChecks(), 
                                              opDesc.getRoleBasedChecks(),
                                              true);
                }
                catch(CSException csE) {
                    LOGGER.error("error creating/updating operation " + opDesc.getId(), csE);
                }
            }
                
            //update role info
            if(roles!=null) {
                // Runs only after every category and operation has been sent, so a role can be
                // given operations created in this same pass. It is skipped when no roles file was
                // found.
                updateRoleInfo(rMgr);
            }
        }
        catch (CSException ce) 
        {
            LOGGER.error("Error updating custom categories/operations on the server", ce);
            throw new FatalConfigurationException(new TUserMessage("error.update_server", RESOURCE_BUNDLE, null));
        }
    }
    
    /**
     * For each configured role, resolves its operations to server CSOperation objects, looks up
     * the server role by the configured id and adds them. Any CSException ends the loop and
     * reaches updateServer's outer handler, so later roles are not updated.
     */
    private void updateRoleInfo(CSRoleManager roleMgr) throws CSException 
    {
        Iterator roleIter = roles.iterator();
        
        while(roleIter.hasNext()) {
            
            CustomOpRole role = (CustomOpRole)roleIter.next();
            CSOperation[] operations = getCustomOpsForRole(role, roleMgr);
            CSRole csRole = roleMgr.lookupRole(role.getId());
            
            if(LOGGER.isDebugEnabled()) {
                LOGGER.debug("Adding the following operations to this role: " + csRole.getName());
                for(int i=0; i<operations.length; i++) {
                    LOGGER.debug("Operation: " + operations[i].getName());
                }
            }
            
            csRole.addOperations(operations);
        }
    }
    
    /**
     * Only operations marked permitted are resolved. A server operation is chosen when both its
     * name and its category name match the descriptor, with a null category compared as the
     * default custom category. Configured operations with no match on the server are left out
     * without a message.
     */
    private CSOperation[] getCustomOpsForRole(CustomOpRole role, CSRoleManager roleManager) throws CSException {
        List opList = new ArrayList();
        
        Iterator opIter = role.getOperations().iterator();
        while(opIter.hasNext()) {
            CustomOpDescriptor op = (CustomOpDescriptor)opIter.next();
            if(op.isPermitted()) {
                String opId = op.getId();
                String opCategory = op.getCategory();
                
                //retrieve the CSOperation from the server for this operation ID
                //This is necessary since CSOperations can't be directly instantiated.
                CSOperation[] allOps = roleManager.getAllOperations();
                // The full server operation list is fetched again for every permitted operation,
                // so the cost grows with the number of role operations times the number of server
                // operations.
                for(int i=0; i<allOps.length; i++) {
                    CSOperation csOp = allOps[i];
                    // Matching on category as well as name means an operation with the same name
                    // in another category is not picked up.
                    if(opId.equals(csOp.getName()) && opCategory.equals(csOp.getCategory().getName())) {
                        opList.add(csOp);
                    }
                }
            }
        }
        return (CSOperation[])opList.toArray(new CSOperation[opList.size()]);
    }
    
    /**
     * Deletes each operation returned by getOperations(2), then each category returned by
     * getOperationCategories(2), with the operations removed before the categories they may sit
     * in. A null result from either lookup is treated as empty, and a failure on one item is
     * logged without stopping the rest.
     */
    private void removeAllExistingCustomOps(CSRoleManager rMgr) throws CSException {
        //remove all existing custom operations and categories
        CSOperation[] ops = rMgr.getOperations(2);
        for(int i=0; ops!=null && i<ops.length; i++ ){
            if(LOGGER.isDebugEnabled()) {
                LOGGER.debug("remove op: " + ops[i].getName());
            }
            
            try {
                rMgr.removeUserOperation(ops[i].getName());
            }
            catch(CSException csE) {
                LOGGER.error("error deleting operation " + ops[i].getName(), csE);
            }
        }
        
        CSOperationCategory[] cates = rMgr.getOperationCategories(2);
        for(int j=0; cates!=null && j<cates.length; j++ ) {
            if(LOGGER.isDebugEnabled()) {
                LOGGER.debug("remove category: " + cates[j].getName());
            }

            try {
                rMgr.removeOperationCategory(cates[j].getName(), false);
            }
            catch(CSException csE) {
                LOGGER.error("error deleting category " + cates[j].getName(), csE);
            }
        }
    }
    
    /**
     * The trusted user depends on the operating system name: "SYSTEM" when os.name starts with
     * "Windows", otherwise "iwui", including when os.name is missing. The client is requested with
     * the default locale and the "ccpro" context.
     */
    private CSClient getCSClient() throws CSAuthenticationException, CSRemoteException, CSInvalidRoleException, CSException 
    {
        // Construct CSClient 
        String user=null;
        String osType = System.getProperty("os.name");
            
        if (osType != null && osType.startsWith("Windows"))
           user = "SYSTEM";
        else
           user = "iwui";
           
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Using " + user + " for getting trusted client");
        }
        
        return getFactory().getClientForTrustedUser(user, null, Locale.getDefault(), "ccpro", null);
    }
    
    /**
     * Reads the factory from the CSFactoryConfig held by the ConfigManager singleton, so that
     * configuration has to be loaded before this set is initialized.
     */
    private CSFactory getFactory() 
    {
        CSClientContext.CSFactoryConfig cfg = (CSClientContext.CSFactoryConfig) ConfigManager.instance().getConfig(CSClientContext.CSFactoryConfig.class);
        return cfg.getFactory();
    }
    
    /**
     * The order matters: super.initialize runs first, then roles are parsed so that updateServer
     * can assign them, and only then does updateServer contact the server. Errors from the roles
     * file or the server abort initialization as fatal.
     */
    @Override
    public void initialize(ConfigManager mgr) throws ConfigurationException, FatalConfigurationException
    {
        super.initialize(mgr);
        
        initRoles();
        
        updateServer();
        
        //for debugging...
        if (LOGGER.isDebugEnabled()) {
            printCustomOpsAndRoles();
        }
        
    }
    
    /**
     * Dumps what was loaded at debug level: category ids, operation ids, then each role with the
     * ids of its operations.
     */
    private void printCustomOpsAndRoles() {
        LOGGER.debug("Data loaded from config files: ");
        
        Iterator catIter = configuredCategories.iterator();
        while(catIter.hasNext()) {
            LOGGER.debug("Custom Category: " + ((CustomOpCategory)catIter.next()).getId());
        }
        
        Iterator opIter = configuredOps.keySet().iterator();
        while(opIter.hasNext()) {
            LOGGER.debug("Custom op: " +  opIter.next());
        }
        
        if(roles!=null) {
            LOGGER.debug("num roles: " + roles.size());
            if(roles.size()>0) {
                Iterator iter = roles.iterator();
                
                while(iter.hasNext()) {
                    CustomOpRole roleObj = (CustomOpRole)iter.next();
                    LOGGER.debug("role: " + roleObj.getId());
                    LOGGER.debug("operations: ");
                    
                    Iterator iter2 = roleObj.getOperations().iterator();
                    while(iter2.hasNext()) {
                        LOGGER.debug("operation: " + ((CustomOpDescriptor)iter2.next()).getId());
                    }
                }
            }
        }
    }
    
    /**
     * Without a roles file, roles stays null and no role is updated. The rules file is loaded from
     * the classpath through ConfigManager's class loader, and its absence is fatal. Any exception
     * while parsing the roles file is logged and rethrown as fatal, with the file path in the
     * message.
     */
    private void initRoles() throws FatalConfigurationException 
    {
        File rolesFile = getRolesFile();
        
        if(rolesFile==null) {
            if(LOGGER.isDebugEnabled()){
                LOGGER.debug("No " + CUSTOMOPS_ROLES_FILE + " files under " + ConfigManager.getConfBaseDir());
            }
            return;
        }
        
        final Digester digester = new Digester();

        // ExtendedBaseRules gives the Digester the extended pattern matching that the rule set
        // loaded next can use.
        digester.setRules(new ExtendedBaseRules());

        final URL myRulesUrl =
            ConfigManager.class.getClassLoader().getResource(CUSTOMOPS_ROLES_RULES_FILE);

        if (myRulesUrl == null)
            throw new FatalConfigurationException(
                new TUserMessage(
                    "customops.rules_not_found.error.msg",
                    RESOURCE_BUNDLE,
                    new Object[] { CUSTOMOPS_ROLES_RULES_FILE }));

        FromXmlRuleSet myRules = new FromXmlRuleSet(myRulesUrl);

        myRules.addRuleInstances(digester);

        try
        {
            // Pushing this object first makes it the bottom of the Digester stack, so the parsed
            // role rules act on this CustomOpSet.
            digester.push(this);
            digester.parse(rolesFile);
        }
        catch (Exception e)
        {
            final TUserMessage msg =
                new TUserMessage(
                    "configmgr.toolkit_parse.error.msg",
                    RESOURCE_BUNDLE,
                    new Object[] { rolesFile.getPath(), e });
            LOGGER.error(msg, e);
            throw new FatalConfigurationException(msg, e);
        }
    }
    
    /**
     * Looks in each installed toolkit's directory under the configuration base directory for a
     * file named exactly tmp_roles_custom.xml. Every match is collected, but only the first, in
     * toolkit order, is returned. For toolkits {"a","b"} that both contain the file, a's copy is
     * used. Returns null when none is found.
     */
    private File getRolesFile() throws FatalConfigurationException 
    {
        File confPath = ConfigManager.getConfBaseDir();
        
        FilenameFilter nameFilter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                if(CUSTOMOPS_ROLES_FILE.equals(name))
                    return true;
                return false;
            }
        };
         
        String[] toolkits = ConfigManager.instance().getInstalledToolkits();
        
        ArrayList aList = new ArrayList();
        
        for(int i=0; i<toolkits.length; i++) {
            File dir = new File(confPath, toolkits[i]);
            // listFiles returns null for a missing or unreadable directory, and the null check
            // skips such toolkits.
            File[] tmp = dir.listFiles(nameFilter);
            if(tmp!=null && tmp.length>0) {
                aList.addAll(Arrays.asList(tmp));
            }
        }
        
        if(aList.size()>0)
            return (File)aList.get(0);
        else
            return null;
    }
}
