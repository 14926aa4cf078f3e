package com.melvaza.ui.teamsite.access;

import com.melvaza.cssdk.common.query.CSAttributeCase;
import com.melvaza.sharedutils100.codec.JavaCodec;
import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.LocaleContext;
import com.melvaza.ui.base.context.ParamProperty;
import com.melvaza.ui.base.util.SortingContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A context used to hold the information of a user.
 */
public class UserGroupChooserContext extends AbstractContext {

   /**
    * The name of the parameter that is the requested type of user.
    */
   public static final String PARAM_USER_TYPE = "user_type";
   
   /**
    * The name of the parameter that is the requested type of group.
    */
   public static final String PARAM_GROUP_TYPE = "group_type";

   /**
    * The name of the request parameter.
    */
   public static final String PARAM_MULTI_SELECT = "multi_select";

   /**
    * The name of the request parameter.
    */
   public static final String PARAM_CALLBACK = "callback";

   /**
    * The parameter whose value indicates if the search should be
    * on users or groups.
    */
   public static final String PARAM_SEARCH_MODE = "search_mode";

   /**
    * The name of the parameter that is the database(s) in which to search
    */
   public static final String PARAM_SEARCH_DATABASE = "database";

   /**
    * The name of the parameter that is the value to put in the menu
    */
   public static final String PARAM_MENU_VALUE = "menu_value";

   /**
    * The name of the parameter that is the label to put in the menu
    */
   public static final String PARAM_MENU_LABEL = "menu_label";

   /**
    * The name of the parameter that is the label of an entry
    */
   public static final String PARAM_ENTRY_LABEL = "entry_label";

   /**
    * The name of the parameter that is the value of an entry
    */
   public static final String PARAM_ENTRY_VALUE = "entry_value";

   /**
    * The name of the parameter that is the user name
    */
   public static final String PARAM_NAME = "name";

   /**
    * The name of the parameter that is the user's display name
    */
   public static final String PARAM_DISPLAY_NAME = "displayname";

   /**
    * The name of the parameter that is the user's description
    */
   public static final String PARAM_DESCRIPTION = "description";

   /**
    * The name of the parameter that is the user's e-mail address
    */
   public static final String PARAM_EMAIL = "email";

   /**
    * The name of the parameter that is the user's preferred UI
    */
   public static final String PARAM_PREFERRED_UI = "preferredui";

   /**
    * The name of the parameter that indicates whether the search should include
    * master users and groups.
    */
   public static final String PARAM_IS_MASTER = "ismaster";

   /**
    * A list of illegal characters for matching strings.
    */
   public static final String ILLEGAL_CHARS = "$<>&()+[]|?^\"";

   /**
    * The identifier for the OS user database
    */
   public static final String OS_USER = "OS";

   /**
    * The string representing an entry that will search all LDAP databases
    */
   public static final String ALL_LDAP_DB_VALUE = "all LDAP databases";

   /**
    * Value for the PARAM_SEARCH_MODE parameter - Search for users
    */
   public static final int USER_MODE = 1;

   /**
    * Value for the PARAM_SEARCH_MODE parameter - Search for groups
    */
   public static final int GROUP_MODE = 2;
   
   private static final CSAttributeCase attrCase = 
      CSAttributeCase.INSENSITIVE;

   /**
    * The user type requested.
    */
   private Integer userType = null;

   /**
    * The group type requested.
    */
   private Integer groupType = null;

   /**
    * Indicates multiple selections enabled on the displayed search results.
    */
   private boolean multiSelect = false;

   /**
    * The name of the parent's JavaScript callback function
    */
   private String callback = null;

   /**
    * The value that indicates whether the search should be on users or groups.
    */
   private Integer searchMode = null;

   /**
    * The database in which to search
    */
   private String databaseName = null;

   /**
    * The label to put in the menu
    */
   private String menuLabel = null;

   /**
    * The value to put in the menu
    */
   private String menuValue = null;

   private ArrayList entryLabels = new ArrayList();
   private ArrayList entryValues = new ArrayList(); 

   /**
    * The user name or wildcard
    */
   private String name = null;

   /**
    * The display name or wildcard
    */
   private String displayName = null;

   /**
    * The description or wildcard
    */
   private String description = null;

   /**
    * The e-mail address or wildcard
    */
   private String email = null;

   /**
    * The preferred UI or wildcard
    */
   private String preferredUI = null;

   /**
    * The indicator that should be included in the query.
    * This value is not a simple primitive as TS may not support
    * the attribute. This is represented as the actual object 
    * Bool. 
    */
   private Boolean isMaster = null;

   /**
    * The current locale
    */
   private Locale locale = null;

   /**
    * The iterator where the search results are stored
    */
   private Iterator principalIterator = null;

   private static final Log LOGGER =
      LogFactory.getLog(UserGroupChooserContext.class);


   /**
    * Create a new instance.
    */
   public UserGroupChooserContext() {
   }

   public boolean doBeanInitialize() {
      return true;
   }

   public ParamProperty[] getNeededProperties() {
      return new ParamProperty[] {
         new ParamProperty("multiSelect", PARAM_MULTI_SELECT),
         new ParamProperty("userType", PARAM_USER_TYPE), 
         new ParamProperty("groupType", PARAM_GROUP_TYPE),
         new ParamProperty("callback"),
         new ParamProperty("searchMode", PARAM_SEARCH_MODE),
         new ParamProperty("name"),
         new ParamProperty("displayName", PARAM_DISPLAY_NAME),
         new ParamProperty("description"),
         new ParamProperty("email"),
         new ParamProperty("preferredUI", PARAM_PREFERRED_UI),
         new ParamProperty("isMaster", PARAM_IS_MASTER),
         new ParamProperty("menuLabel", PARAM_MENU_LABEL),
         new ParamProperty("menuValue", PARAM_MENU_VALUE),
         new ParamProperty("entryLabel", PARAM_ENTRY_LABEL),
         new ParamProperty("entryValue", PARAM_ENTRY_VALUE),
         new ParamProperty("databaseName", PARAM_SEARCH_DATABASE)
      };
   }

   public void create(String id, Context.ScopeAccess scope)
         throws ContextValidationException {

      // Get the user's locale;
      Context.RequestScope rs = scope.getRequestScope();
      LocaleContext localeCtx = (LocaleContext)
         rs.getContext(LocaleContext.class, null, true);
      locale = localeCtx.getLocale();
   }

   /**
    * Gets the user type
    *
    * @return the user type
    */
   public Integer getUserType() {
      return userType;
   }

   /**
    * Sets the user type
    *
    * @param type
    */
   public void setUserType(Integer type) {
      this.userType = type;
   }

   /**
    * Gets the group type
    *
    * @return the group type
    */
   public Integer getGroupType() {
      return groupType;
   }

   /**
    * Sets the group type
    *
    * @param type
    */
   public void setGroupType(Integer type) {
      this.groupType = type;
   }

   /**
    * Gets the multiSelect boolean value
    *
    * @return the multiSelect value
    */
   public boolean getMultiSelect() {
      return multiSelect;
   }

   /**
    * Sets the multi select boolean value
    *
    * @param isMultiSelect.
    */
   public void setMultiSelect(boolean isMultiSelect) {
      this.multiSelect = isMultiSelect;
   }

   /**
    * Gets the callback string
    *
    * @return the callback
    */
   public String getCallback() {
      return callback;
   }

   /**
    * Set the callback string
    *
    * @param callback.
    */
   public void setCallback(String callback) {

      if (!(callback != null &&
          (callback.indexOf('(') >= 0 || callback.indexOf(')') >= 0 || callback.indexOf(';') >= 0))) {

          this.callback = callback;
      }
   }

   /**
    * Gets the searchMode of this instance.
    */
   public Integer getSearchMode() {
      return searchMode;
   }

   /**
    * Sets the search mode for this instance.
    * 
    * @param mode a search mode
    */
   public void setSearchMode(Integer mode) {
      this.searchMode = mode;
   }
 
   public String getMenuLabel() {
      return menuLabel;
   }

   /**
    * Set the database in which to search
    *
    * @param database the database to search
    */
   public void setDatabaseName(String database) {
      this.databaseName = database;
   }

   /**
    * Get the database in which to search
    *
    * @returns the database
    */
   public String getDatabaseName() {
      return databaseName;
   }

   /**
    * Set the label to be displayed in the menu
    *
    * @param label the label
    */
   public void setMenuLabel(String label) {
      this.menuLabel = label;
   }

   /**
    * Get the value associated with the menu label
    *
    * @returns the value
    */
   public String getMenuValue() {
      return menuValue;
   }

   /**
    * Set the value associated with the menu label
    *
    * @param value the value
    */
   public void setMenuValue(String value) {
      this.menuValue = value;
   }

   /**
    * Get the labels associated with the menu item
    *
    * @return the selected labels
    */
   public String[] getEntryLabel() {
      return (String[])entryLabels.toArray(new String[entryLabels.size()]);
   }

   /**
    * Get the label at the specified location
    *
    * @return the label
    */
   public String getEntryLabel(int index) {
      return (String)entryLabels.get(index);
   }

   /**
    * Sets the labels associated with the menu item
    *
    * @param label the label
    */
   public void setEntryLabel(int index, String label) {
      if (index >= entryLabels.size()) {
         for (int i = entryLabels.size(); i <= index; i++) {
            entryLabels.add(null);
         }
      }
      entryLabels.set(index, label);
   }

   /**
    * Get the values for the menu item
    *
    * @return the selected values
    */
   public String[] getEntryValue() {
      return (String[])entryValues.toArray(new String[entryValues.size()]);
   }

   /**
    * Get the value for the the specified location
    *
    * @return the value
    */
   public String getEntryValue(int index) {
      return (String)entryValues.get(index);
   }

   /**
    * Set the value for the menu item
    *
    * @param value the value
    */
   public void setEntryValue(int index, String value) {
      if (index >= entryValues.size()) {
         for (int i = entryValues.size(); i <= index; i++) {
            entryValues.add(null);
         }
      }
      entryValues.set(index, value);
   }

   /**
    * Get the value for the name
    *
    * @return the value
    */
   public String getName() {
      return name;
   }

   /**
    * Set the value for the name
    *
    * @param name the value
    */
   public void setName(String name) {
      this.name = name;
   }

   /**
    * Get the value for the display name
    *
    * @return the value
    */
   public String getDisplayName() {
      return displayName;
   }

   /**
    * Set the value for the display name
    *
    * @param name the value
    */
   public void setDisplayName(String name) {
      this.displayName = name;
   }

   /**
    * Get the value for the description
    *
    * @return the value
    */
   public String getDescription() {
      return description;
   }

   /**
    * Set the value for description
    *
    * @param desc the value
    */
   public void setDescription(String desc) {
      this.description = desc;
   }

   /**
    * Get the value for the mail address
    *
    * @return the value
    */
   public String getEmail() {
      return email;
   }

   /**
    * Set the value for the mail address
    *
    * @param email the value
    */
   public void setEmail(String email) {
      this.email = email;
   }

   /**
    * Get the value for the preferred UI
    *
    * @return the value
    */
   public String getPreferredUI() {
      return preferredUI;
   }

   /**
    * Set the value for the preferred UI
    *
    * @param ui the value
    */
   public void setPreferredUI(String ui) {
      this.preferredUI = ui;
   }

   /**
    * Get the value for the master user
    *
    * @return the value
    */
   public Boolean getIsMaster() {
      return isMaster;
   }

   /**
    * Set the value for the master user
    *
    * @param master the value
    */
   public void setIsMaster(Boolean master) {
      this.isMaster = master;
   }

   /**
    * Determine if the master attribute is set to true
    *
    * @return true if master is set, otherwise false
    */
   public boolean isMaster() {
      return isMaster != null && isMaster.booleanValue();
   }

   /** 
    * Get may be arbitrary unicode string -- some characters are not valid 
    * for use in XML.
    * 
    * @param string
    *           The string to convert.
    * @return The encoded string.
    */
   private String getEscapedString(String string) {
      return JavaCodec.encode(string);
   }

   /**
    * Build the query based on the context state
    *
    * @return the query as an XML string
    */
   public String getQueryXML(SortingContext sortCtx) {
      CSPrincipalQuery query = null;
      switch (searchMode == null ? -1 : searchMode) {
         case USER_MODE:
            query = new CSUserQuery(locale);
            buildUserQuery((CSUserQuery)query);
            break;
         case GROUP_MODE:
            query = new CSGroupQuery(locale);
            buildGroupQuery((CSGroupQuery)query);
            break;
         default:
            if (LOGGER.isDebugEnabled()) {
               LOGGER.debug("getQuery: Found an invalide search mode - " + searchMode); 
            }
      }

      if (query != null && sortCtx != null) {
         query.addOrderBy(sortCtx.getSortBy(), "asc".equals(sortCtx.getSortOrder()));
      }

      return (query == null ? null : query.getQueryXML());
   }

   /**
    * Replace the wildcards and escape problem characters
    *
    * @param string to process
    *
    * @returns String with escaped, processed characters
    */
   private String processString(String string) {
      int index = string.indexOf("*");
      if (index != -1) {
         StringBuffer buffer = new StringBuffer(string);
         do {
            // We want to make a regex wildcard pattern.  That is, convert "*"
            // to ".*".  Insert the dot before the asterisk.
            buffer.insert(index, '.');

            // Now advance the index past the dot and asterisk ("*" --> ".*").
            index += 2;
         } while (index < buffer.length() && (index = buffer.indexOf("*", index)) != -1);
         string = buffer.toString();
      }
      return getEscapedString(string);
   }

   /**
    * Builds the part of the TeamSite query common to User and Group queries.
    *
    * @param query The CSGroupQuery or CSUserQuery to build.
    */
   private void buildCommonQuery(CSPrincipalQuery query) {

      query.addSelector("name");
      query.addSelector("displayname");
      query.addSelector("description");

      // Name
      if (name != null && name.length() != 0) {
         query.addMatchesConstraint("name", processString(name), attrCase);
      }

      // Display Name
      if (displayName != null && displayName.length() != 0) {
         query.addMatchesConstraint(
            "displayname", 
            processString(displayName), 
            attrCase
         );
      } else if (name != null && name.length() != 0) {
         // whenever name has some value displayname should also match that same thing.
         query.addMatchesConstraint(
            "displayname", 
            processString(name), 
            attrCase
         );
      }

      // Description
      if (description != null && description.length() != 0) {
         query.addMatchesConstraint(
            "description", 
            processString(description), 
            attrCase
         );
      }
   }

   /**
    * Builds the part of the TeamSite query unique to User queries.
    *
    * @param query The CSUserQuery to build.
    */
   private void buildUserQuery(CSUserQuery query) {
      buildCommonQuery(query);

      query.addSelector("email");
      query.addSelector("preferredui");
      query.addSelector("tsuserid");

      query.addSelector("userkind");
      query.addSelector("ismaster");
      query.addSelector("userdbid");

      // Email
      if (email != null && email.length() != 0) {
         query.addMatchesConstraint("email", processString(email), attrCase);
      }
      // Preferred UI
      if (preferredUI != null && preferredUI.length() != 0) {
         query.addMatchesConstraint("preferredui", preferredUI, attrCase);
      }
      // Is Master
      if (isMaster != null) {
         query.addMatchesConstraint("ismaster", isMaster.toString(), attrCase);
      }
      // Database
      if (databaseName != null) {
         query.addMatchesConstraint("userdbid", databaseName, attrCase);
      }
   }

   /**
    * Builds the part of the TeamSite query unique to Group queries.
    *
    * @param query The CSGroupQuery to build.
    */
   private void buildGroupQuery(CSGroupQuery query) {
      buildCommonQuery(query);
      query.addSelector("tsgroupid");
   }

   /**
    * Gets the iterator where users and/or groups are located
    *
    * @return An iterator over users or groups
    */
   public Iterator getPrincipalIterator() {
      return principalIterator;
   }

   /**
    * Sets the iterator where users and/or groups are located
    *
    * @param iter An iterator over users or groups
    */
   public void setPrincipalIterator(Iterator iter) {
      this.principalIterator = iter;
   }
}
