package com.melvaza.ui.teamsite.workflow.job;

import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.teamsite.util.TeamSiteCGIContext;
import com.melvaza.ui.teamsite.workflow.WorkflowConfig;

/**
 * Command class to create a new workflow job in wizard mode.
 */
public class WizardNewJobCommand extends NewJobCommand
{
   /**
    * Constructor.
    */
   public WizardNewJobCommand( CommandParameters params )
   {
      super( params );
   }
   
   /**
    * Prepares the Taskmaster-side CGI.  The on-success CGI behavior is taken from
    * the "cgi-behavior" configuration property and defaults to popup.
    * @param cgiCtx The TeamSiteCGIContext to configure
    * @param wfConfig The WorkflowConfig object from which to retrieve configuration info
    */
   protected void setupCGIContextFromConfig( TeamSiteCGIContext cgiCtx, WorkflowConfig wfConfig )
   {
      // Base settings are applied first, so the on-success behavior is added after them.
      super.setupCGIContextFromConfig( cgiCtx, wfConfig );
      
      String val = wfConfig.getConfigProperty( "cgi-behavior" );
      // Only a missing property falls back to "popup"; an empty string is passed through as given.
      if ( val == null )
      {
         val = "popup";
      }
      cgiCtx.addParameter( "iw_onsuccess_cgi_behavior", val );
   }
   
   /**
    * Tells whether the command encodes the posted CGI parameter names;
    * always false for this command.
    */
   public static boolean doEncodeCGIParameters()
   {
      return false;
   }
   
   /**
    * No presubmit operation is performed in this command.
    */
   protected CSNode[] doPresubmit( CSNode[] nodes, ContextSet contextSet )
   {
      // Returns the given nodes unchanged.
      return nodes;
   }
}
