package com.melvaza.ui.teamsite.access;

import java.util.HashSet;
import java.util.Locale;

public class CSUserQuery extends CSPrincipalQuery
{
   /**
    * Email attribute of the user.
    */
   public static final String EMAIL = "email";
   public static final String PREFERRED_UI = "preferredui";
   public static final String TS_USER_ID = "tsuserid";
   public static final String USER_KIND = "userkind";
   public static final String IS_MASTER = "ismaster";
   public static final String USER_DB_ID = "userdbid";

   /**
    * These are the only property names accepted as child attributes. The lookup is case sensitive,
    * so "Email" is rejected while "email" passes.
    */
   private static final HashSet userAttributes = new HashSet();
   static
   {
      userAttributes.add( EMAIL );
      userAttributes.add( PREFERRED_UI );
      userAttributes.add( TS_USER_ID );
      userAttributes.add( USER_KIND );
      userAttributes.add( IS_MASTER );
      userAttributes.add( USER_DB_ID );
   }

   /**
    * Package-private, so queries can only be built from within this package.
    */
   CSUserQuery( Locale locale )
   {
      super(locale);
   }

   /**
    * Is this property a valid child element for the &lt;property&gt; tag
    * for this query.
    *
    * @param name the property name.
    * @return true if valid, else false.
    */
   protected boolean isValidChildAttribute(String name)
   {
      return userAttributes.contains(name);
   }
}
