package com.melvaza.ui.teamsite.auth;

/**
 * ContextType that represents that a user is authenticated to TeamSite.
 * 
 */
public class CSUserContext extends CSClientContext {

}
