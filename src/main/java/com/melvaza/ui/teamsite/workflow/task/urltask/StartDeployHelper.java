/*
 * Runs one deployment on a remote deploy server for a workflow task and writes a readable report
 * into a buffer the caller supplies. Callers first set the deployment name, instance, host, port,
 * user, session string and substitutions through setters, then call runIt. runIt builds the RMI
 * service address, locates the service and hands it to startDeploy. startDeploy builds the user,
 * checks the server API version and whether the server is receiver only, starts the deployment,
 * and keeps the UUID, raw status code and display status for the getters. Report text goes to the
 * shared result buffer, while some errors go to standard output, and a static debug flag turns
 * extra tracing on.
 */
package com.melvaza.ui.teamsite.workflow.task.urltask;

import com.melvaza.deployapi.deploy.IWAgentException;
import com.melvaza.deployapi.deploy.IWDeploy;
import com.melvaza.deployapi.deploy.IWDeployActionException;
import com.melvaza.deployapi.deploy.IWDeployService;
import com.melvaza.deployapi.deploy.IWDeployStartParm;
import com.melvaza.deployapi.deploy.IWODAPIClientVersion;
import com.melvaza.deployapi.deploy.IWODAPIServerVersion;
import com.melvaza.deployapi.deploy.IWODServer;
import com.melvaza.deployapi.deploy.IWSecure;
import com.melvaza.deployapi.deploy.IWStatusGeneral;
import com.melvaza.deployapi.deploy.IWUser;
import com.melvaza.deployapi.service.IWODService;
import com.melvaza.deployapi.service.IWODServiceLocator;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.rmi.ConnectException;
import java.rmi.RemoteException;
import java.util.Vector;

/**
 * All settings for one run live in instance fields, so an instance is set up through its setters
 * and then used for a run; only fDebug is static.
 */
class StartDeployHelper {
    /**
     * Default log level placed in the start parameters when no level was chosen.
     */
    private static final String kVUNSPECIFIED = "UNSPECIFIED";

    //IWDeployCLTMain class for getting the version information.
    private static class IWDeployCLTMain {
        // Starts with the known client version; replaced below when the
        // class exposes a current version field.
        static IWODAPIClientVersion cltVersionObj = new IWODAPIClientVersion(
                120);

        /**
         * These codes, 0, 1, 2 and 9, are what runIt returns and must stay equal to the ones in
         * TOdConstants.
         */
        final static int kRC_OK = 0;
        final static int kRC_FAIL = 1;
        final static int kRC_DEPLOY_FAIL = 2;
        final static int kRC_DEPLOY_SOME_FAIL = 9;

        static {
            // Get field by reflection: the class might not export it.
            final String fld_name = "ODAPICLIENTVER_CUR";
            // If the field exists and holds an Integer, Field.get(null) reads the static value and
            // the client version is replaced by it; if the field is absent or not accessible, the
            // version stays at 120.
            try {
                final Field field = IWODAPIClientVersion.class
                        .getDeclaredField(fld_name);
                Integer cur = (Integer) field.get(null);
                cltVersionObj = new IWODAPIClientVersion(cur.intValue());
            } catch (NoSuchFieldException e) {
                // Do not report: this field is not exported and it
                // does not matter.
            } catch (IllegalAccessException e) {
                // Do not report: this field is not exported and it
                // does not matter.
            }
        }

        /**
         * Adds the line and a newline; a null buffer makes the call do nothing, so passing null to
         * runIt drops all report text.
         */
        static void printAppendLine(String line, StringBuffer buff) {
            if (buff == null) {
                return;
            }
            buff.append(line);
            buff.append("\n");
        }
    }

    /**
     * Prefixes and return codes used when building report text; kERROR and kWARNING start the
     * lines written to the result buffer.
     */
    private static class TOdConstants {
        final static String kERROR = "***ERROR - ";
        final static String kWARNING = "***WARNING - ";
        final static int kRC_OK = 0;
        final static int kRC_FAIL = 1;
        final static int kRC_DEPLOY_FAIL = 2;
        final static int kRC_DEPLOY_SOME_FAIL = 9;
    }

    /**
     * Static, so calling setDebug on one instance turns tracing on or off for every instance in
     * the JVM.
     */
    protected static boolean fDebug = false;
    /**
     * When false, no service is located and no deployment is started, and startDeploy is handed a
     * null service.
     */
    protected boolean fDoDeploy = true;
    /**
     * Substitution key/value pairs passed as they are into the start parameters; null means none
     * were set.
     */
    protected Vector fSubsKeyValue = null;
    protected String fDeployName = null;
    protected String fInstName = null;
    protected String fOdInstName = "initial";
    protected String fDeployServiceName = "IWDeployService";
    protected String fLogLevel =
            kVUNSPECIFIED;
    protected boolean fVerify = false;
    protected boolean fSynch = false;
    /**
     * True means a synchronous run: the flag goes into the start parameters and the report says
     * "finished" instead of "started".
     */
    protected boolean fSynchronous = true;

    /**
     * A true constant, so the UUID line is always included in the report.
     */
    private final static boolean fUUID = true;
    private String fDeployUuidString = null;
    private String fDeployStatusString = null;
    /**
     * Stays S_UNDEFINE, which getStatusString shows as Unknown, until a deployment returns a
     * status.
     */
    private String fDeployStatusCode =
            "S_UNDEFINE";
    private String fUserName = null;
    /**
     * Session context copied onto the user that getUser builds; it may stay null.
     */
    private String fSessionString = null;
    protected String fExtTaskID = null;
    /**
     * Instance suffix placed straight after the deployment name in report lines, with no
     * separator; startDeploy sets it to empty when fInstName is null.
     */
    protected String inst;
    /**
     * Report buffer that runIt sets and startDeploy then writes to; when it is null, report lines
     * are dropped.
     */
    protected StringBuffer fResultBuff = null;

    /**
     * The target server. When host and port are unset, runIt fills in localhost and port 9173.
     */
    private String fOdHost = null;
    private int fOdPort = 0;

    public void setDebug(boolean value) {
        fDebug = value;
    }

    public void setUserName(String userName) {
        fUserName = userName;
    }

    public String getUserName() {
        return fUserName;
    }

    public String getUuid() {
        return fDeployUuidString;
    }

    public String getDeploymentStatus() {
        return fDeployStatusString;
    }

    public String getDeploymentStatusCode() {
        return fDeployStatusCode;
    }

    public void setDeploymentName(String name) {
            this.fDeployName = name;
    }

    /**
     * Stored as text, which is the form passed into the start parameters; for example, 42 becomes
     * "42".
     */
    public void setExtTaskID(int taskid) {
       this.fExtTaskID = Integer.toString(taskid); 
    }

    public void setOdHost(String hostname) {
            this.fOdHost = hostname;
    }
    
    public void setOdPort(int portNum) {
            this.fOdPort = portNum;
    }

    public void setInst(String instName) {
            this.fInstName = instName;
    }

    public void setSubsKeyValue(Vector keyValuePairs) {
        this.fSubsKeyValue = keyValuePairs;
    }
    /**
     * Returns the shared client version, which is resolved once when IWDeployCLTMain is first
     * used.
     */
    public IWODAPIClientVersion getVersionObj() {
        return IWDeployCLTMain.cltVersionObj;
    }
    
    /**
     * Thrown by startDeploy when the server API version is below 90; runIt turns it into a report
     * line and return code 1.
     */
    protected static class UnsupportedOpenDeployServerVersionException extends
            Exception {
        public UnsupportedOpenDeployServerVersionException(String msg) {
            super(msg);
        }
    }

    /**
     * Returns 0 on success and 1 when the server is receiver only or the start call throws. It
     * returns 2 when the final status is failed, rolled back or aborted, and 9 when the deployment
     * completed with error.
     */
    protected int startDeploy(IWDeployService deployService)
            throws RemoteException,
            UnsupportedOpenDeployServerVersionException {
        final String rtn = "startDeploy";
        IWDeployStartParm startParm = null;
        if (fDebug) {
            System.out.println("\n\n---- Entering " + rtn + ".\n");
        }
        // Always acts in the admin role with policy enforcement off, so the role check in getUser
        // is skipped.
        IWUser user = getUser(getUserName(), IWSecure.OD_ADMIN, false);
        // A null service or user, or a remote error, gives -1 here. That is below the minimum of
        // 90, so it ends in the exception below; with fDoDeploy false the service is null and this
        // path is taken.
        int ODSvrVersion = getODSvrAPIVersion(deployService, user);
        if (ODSvrVersion < 90) {
            throw new UnsupportedOpenDeployServerVersionException(
                    "Not compatible with OpenDeploy server version: " + ODSvrVersion +
                    ". Minimum version is: " + 90 +
                    " (6.0.2.0.0).");
        }

        // A null service or user, or a remote error, also counts as receiver only, so the run
        // stops with code 1 and one error line.
        if (isReceiverOnly(deployService, user)) {
            IWDeployCLTMain.printAppendLine("***ERROR -  " +
                    "Cannot perform requested action on " +
                    "receiver only server.", fResultBuff);
            return IWDeployCLTMain.kRC_FAIL;
        }

        IWDeploy deploy = null;
        // With deployment switched off, deploy and startParm stay null, so genStatus below also
        // stays null.
        if (fDoDeploy) {
            deploy = new IWDeploy(deployService, user);
            startParm = getDeployStartParm();

            if (fDebug) {
                System.out.println("StartDeployParm: "
                                   + startParm.toString());
            }
        }

        IWStatusGeneral genStatus = null;
        // With fDeployName "site" and fInstName "-a", the report line reads "Start deployment
        // site-a."; with no instance it reads "Start deployment site."
        if (fInstName == null) {
            inst = "";
        } else {
            inst = fInstName;
        }

        try {
            IWDeployCLTMain.printAppendLine(" >>>>>-- Start deployment "
                                            + fDeployName
                                            + inst + ".", fResultBuff);

            if (fSynchronous) {
                IWDeployCLTMain.printAppendLine(
                        "          iwodstart running in default synchronous mode." +
                        "\n          Need to wait for deployment to complete.",
                        fResultBuff);
            }
            if (fDoDeploy) {
                // The only call that asks the server to start the job; the status it returns feeds
                // the fields and summary below.
                genStatus = deploy.startDeploy(startParm);
            }
        } catch (IWDeployActionException AE) {
            IWDeployCLTMain.printAppendLine(
                    "***ERROR -  Starting deployment.", fResultBuff);
            IWDeployCLTMain.printAppendLine("  Details: "
                                            + AE.getItem() + "\n", fResultBuff);

            if (fDebug) {
                System.out.println("\nERROR in starting deployment. " +
                                   "Caught following exception from deploy server: \n");
                System.out.println("Message: " + AE.getMessage());
                System.out.println("Action : " + AE.getAction());
                System.out.println("Reason : " + AE.getReason());
                System.out.println("Item   : " + AE.getItem() + "\n");
            }
            return IWDeployCLTMain.kRC_FAIL;
        } catch (IWAgentException AgentE) {
            StringBuffer buf = new StringBuffer();
            String reasonStr = AgentE.getReason();
            if (reasonStr.compareTo("DEPLOYMENT_QUEUED") == 0) {
                buf.append(TOdConstants.kWARNING);
            } else {
                buf.append(TOdConstants.kERROR);
            }
            buf.append(" Starting deployment.\n");
            buf.append("  Reason from server: " + reasonStr + "\n");
            buf.append("  Details           : " + AgentE.getDetail() + "\n");
            IWDeployCLTMain.printAppendLine(buf.toString(), fResultBuff);
            return IWDeployCLTMain.kRC_FAIL;
        } catch (Exception e) {
            IWDeployCLTMain.printAppendLine(
                    "***ERROR -  Starting deployment.", fResultBuff);
            IWDeployCLTMain.printAppendLine(" Caught exception. Details: "
                                            + e.getMessage(), fResultBuff);
            if (fDebug) {
                e.printStackTrace();
            }
            return IWDeployCLTMain.kRC_FAIL;
        }

        // The status fields and summary are set only when a name was given and the server returned
        // a status; otherwise the method goes on to return 0.
        if ((fDeployName
                     != null)
            && (genStatus != null)) {

            // Kept so callers can read the UUID, raw code and display text through the getters
            // after the run.
            fDeployUuidString = genStatus.getDeploy().getDeployUuid();
            fDeployStatusCode = genStatus.getStatus();
            fDeployStatusString =
                    getStatusString(fDeployStatusCode);

            StringBuffer returnBuff = new StringBuffer();
            // The synchronous and asynchronous summaries differ only in the word "finished" versus
            // "started".
            if (fSynchronous) {
                returnBuff.append(" >>>>>-- Deployment ")
                        .append(fDeployName)
                        .append(inst)
                        .append(" finished:\n")
                        .append("          ID: ").append(genStatus.getDeploy().getDeployID())
                        .append("     Start time: ").append(genStatus.getStartTime());

                returnBuff.append((fUUID ? "\n          UUID: "
                                   + fDeployUuidString : ""));
                returnBuff.append("\n          Status: "
                                  + fDeployStatusString);

                // Servers with API version 120 or higher also supply status message details; for
                // older servers the summary just ends with a newline.
                if (ODSvrVersion >= 120) {
                    returnBuff.append("\n          Status details: \n").append(genStatus.getStatusMsgDetail());
                } else {
                    returnBuff.append("\n");
                }

                IWDeployCLTMain.printAppendLine(returnBuff.toString(), fResultBuff);

            } else {
                returnBuff.append(" >>>>>-- Deployment ")
                        .append(fDeployName)
                        .append(inst)
                        .append(" started:\n")
                        .append("          ID: ").append(genStatus.getDeploy().getDeployID())
                        .append("     Start time: ").append(genStatus.getStartTime());

                returnBuff.append((fUUID ? "\n          UUID: "
                                   + fDeployUuidString : ""));
                returnBuff.append("\n          Status: "
                                  + fDeployStatusString);

                if (ODSvrVersion >= 120) {
                    returnBuff.append("\n          Status details: \n").append(genStatus.getStatusMsgDetail());
                } else {
                    returnBuff.append("\n");
                }

                IWDeployCLTMain.printAppendLine(returnBuff.toString(), fResultBuff);            }

            // A failed status wins: S_FAILED, S_ROLLED_BACK or S_ABORTED give 2 and
            // S_COMPLETED_WITH_ERROR gives 9. Every other code, S_CANCELLED included, falls
            // through to 0.
            if (deploymentFailed(fDeployStatusCode)) {
                return IWDeployCLTMain.kRC_DEPLOY_FAIL;
            } else if (deploymentCompletedWithError(fDeployStatusCode)) {
                return IWDeployCLTMain.kRC_DEPLOY_SOME_FAIL;
            }
        }
        if (fDebug) System.out.println("\n\n---- TaskID associated with the deployment: " +
                genStatus.getDeploy().getExternalTaskID() + ".\n");
        if (fDebug) System.out.println("\n\n---- Exiting " + rtn + ".\n");

        return IWDeployCLTMain.kRC_OK;
    }

    /**
     * Builds the start parameters from the current field values, so every setter has to be called
     * before startDeploy runs.
     */
    protected IWDeployStartParm getDeployStartParm() {
        return new IWDeployStartParm(fDeployName,
                                     fLogLevel,
                                     fVerify,
                                     fSynch,
                                     fSubsKeyValue,
                                     fSynchronous,
                                     fInstName,
                                     fExtTaskID);
    }

    /**
     * Turns a raw status code into the text shown in reports; for example, S_PENDING_INACTIVE
     * gives "Pending inactive". status must not be null, since equals is called on it.
     */
    protected String getStatusString(String status) {
        String statusStr = null;

        if (status.equals("S_RUNNING")) {
            statusStr = "Running";
        } else if (status.equals("S_ROLLING_BACK")) {
            statusStr = "Rolling back";
        } else if (status.equals("S_PAUSED")) {
            statusStr = "Paused";
        } else if (status.equals("S_COMPLETED")) {
            statusStr = "Completed";
        } else if (status.equals("S_CANCELLED")) {
            statusStr = "Canceled";
        } else if (status.equals("S_COMPLETED_WITH_ERROR")) {
            statusStr = "Completed with error";
        } else if (status.equals("S_FAILED")) {
            statusStr = "Failed";
        } else if (status.equals("S_ROLLED_BACK")) {
            statusStr = "Rolled back";
        } else if (status.equals("S_ABORTED")) {
            statusStr = "Aborted";
        } else if (status.equals("S_PENDING_ACTIVE")) {
            statusStr = "Pending";
        } else if (status.equals("S_PENDING_INACTIVE")) {
            statusStr = "Pending inactive";
        } else if (status.equals("S_UNDEFINE")) {
            statusStr = "Unknown";
        } else {
            //      The default case is RUNNING!!
            statusStr = "Running";
        }

        return statusStr;
    }

    /**
     * True for the three codes treated as a failed run; like the other status checks, a null
     * status throws NullPointerException.
     */
    static boolean deploymentFailed(String status) {
        if (status.equals("S_FAILED")
            || status.equals("S_ROLLED_BACK")
            || status.equals("S_ABORTED")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only for S_COMPLETED_WITH_ERROR, which startDeploy maps to return code 9.
     */
    static boolean deploymentCompletedWithError(String status) {
        if (status.equals("S_COMPLETED_WITH_ERROR")) {
            return true;
        } else {
            return false;
        }
    }

    protected String getDeployServiceName() {
        return fDeployServiceName;
    }

    /**
     * With enforcePolicy set, a role other than admin or user is rejected with null before any
     * user is built; without it, the role is passed through as given.
     */
    protected IWUser getUser(String userName,
                             String userRole, boolean enforcePolicy) {
        String rtn = "getUser with user, role and enforcePolicy";

        if (fDebug) {
            System.out.println("Entering " + rtn + ".");
        }

        if (enforcePolicy) {
             if (!userRole.equals(IWSecure.OD_ADMIN)
                 && !userRole.equals(IWSecure.OD_USER)) {
                System.out.println("***ERROR -  Invalid user role.\nValid roles are: "
                                   + IWSecure.OD_ADMIN + ", " + IWSecure.OD_USER);
                return null;
            }
        }

        IWUser user = null;
        try {
            // Tags the user with the shared client version and the workflow client name, then
            // attaches the session string.
            user = new IWUser(userName, userRole, getVersionObj(), enforcePolicy);
            user.setClntApp("APP_WORKFLOW");

            user.setCSContextString(fSessionString);

            if (fDebug) {
                System.out.println("Created user:'" + userName + "' in role:'"
                                   + userRole + "'" + "enforce policy flag: "
                                   + new Boolean(enforcePolicy).toString());
            }
        } catch (Exception e) {
            System.out.println("***ERROR -  Starting deployment.");
            System.out.println(" Caught exception in getUser(). Details: " + e.getMessage());
            if (fDebug) {
                e.printStackTrace();
            }
            // Any failure while building the user returns null; startDeploy then reports it as
            // a failure.
            return null;
        }

        if (fDebug) {
            System.out.println("Exiting  " + rtn + ".");
        }

        return user;
    }


    /**
     * Starts as true and turns false only when the server answers that it is not receiver only, so
     * every error path reports the server as receiver only.
     */
    protected boolean isReceiverOnly(IWDeployService svc, IWUser user) {
        boolean retCode = true;
        String test = "isReceiverOnly(svc, user)";

        if (fDebug) {
            System.out.println("Entering " + test + ".");
        }

        if ((svc != null) && (user != null)) {
            IWODServer srvr = new IWODServer(svc, user);
            if (srvr != null) {
                try {
                    if (!srvr.isReceiverOnly()) {
                        retCode = false;
                    }
                } catch (java.rmi.RemoteException e) {
                    System.out.println("***ERROR -  Remote Exception caught in "
                                       + test + ". Details: " + e.getMessage());
                    if (fDebug) {
                        e.printStackTrace();
                    }
                }
            } else {
                System.out.println("***ERROR -  isReceiverOnly: Server is null.");
            }
        } else {
            System.out.println("***ERROR -  isReceiverOnly: Service and/or user are null.");
        }

        return retCode;
    }

    /**
     * Starts at -1 and keeps that value on every error path, so the caller sees a version below
     * any real minimum.
     */
    protected int getODSvrAPIVersion(IWDeployService svc, IWUser user) {
        int ODSvrAPIVer = -1;
        String test = "getODSvrAPIVersion(svc, user)";

        if (fDebug) {
            System.out.println("Entering " + test + ".");
        }

        if ((svc != null) && (user != null)) {
            IWODServer srvr = new IWODServer(svc, user);
            if (srvr != null) {
                try {
                    IWODAPIServerVersion odSvrVerObj = srvr.getODAPIServerVersion();
                    ODSvrAPIVer = odSvrVerObj.getAPISvrVersion();
                } catch (java.rmi.RemoteException e) {
                    System.out.println("***ERROR -  Remote Exception caught in "
                                       + test + ". Details: " + e.getMessage());
                    if (fDebug) {
                        e.printStackTrace();
                    }
                }
            } else {
                System.out.println("***ERROR -  getODSvrAPIVersion: Server is null.");
            }
        } else {
            System.out.println("***ERROR -  getODSvrAPIVersion: Service and/or user are null.");
        }

        return ODSvrAPIVer;
    }

    /**
     * Stores resBuff as the report buffer, resolves the server address, locates the service and
     * runs startDeploy. A non-zero code from startDeploy is returned directly, with no extra error
     * lines added.
     */
    int runIt(StringBuffer resBuff) {
        int exitCode = IWDeployCLTMain.kRC_OK;
        Exception e = null;
        StringBuffer errBuff = new StringBuffer("");
        fResultBuff = resBuff;

        try {
            IWDeployCLTMain.printAppendLine("\n Locating OpenDeploy service.", resBuff);
            IWDeployService deployService = null;
            String serviceName = getDeployServiceName();
            // Build the service name from the given host and port, or fall back to the defaults
            if(null != fOdHost && fOdHost.length() > 0) {
                if (fOdPort <= 0) {
                    fOdPort = 9173;
                }
            } else {
                fOdHost = "localhost"; // default host
                fOdPort = 9173; // default port
            }
            // For host deployhost and port 0 this gives "//deployhost:9173/IWDeployService".
            serviceName = "//" + fOdHost + ":" + Integer.toString(fOdPort) + "/" + "IWDeployService";
            if (fDoDeploy) {
                // Skipped when fDoDeploy is false, which leaves deployService null for
                // startDeploy.
                deployService = (IWDeployService) IWODService
                        .locate(serviceName);
                IWDeployCLTMain.printAppendLine(" Got OpenDeploy service", resBuff);
            }
            int rc = startDeploy(deployService);
            if (rc != IWDeployCLTMain.kRC_OK) {
                return rc;
            }
        } catch (UnsupportedOpenDeployServerVersionException eVers) {
            errBuff.append(eVers.getMessage());
            e = eVers;
            exitCode = IWDeployCLTMain.kRC_FAIL;
        } catch (ConnectException eConn) {
            errBuff.append("Could not establish RMI connection to the OpenDeploy server.");
            e = eConn;
            exitCode = IWDeployCLTMain.kRC_FAIL;
        } catch (RemoteException eRMI) {
            errBuff.append(" RMI remote exception, please check the RMI registry.");
            e = eRMI;
            exitCode = IWDeployCLTMain.kRC_FAIL;
        } catch (IWODServiceLocator.UnknownDescriptorException eDesc) {
            errBuff.append("RMI service for the OpenDeploy server is not recognized.");
            e = eDesc;
            exitCode = IWDeployCLTMain.kRC_FAIL;
        } catch (IWODServiceLocator.UnknownServiceException eSvc) {
            errBuff.append("RMI service for the OpenDeploy server could not be located.");
            exitCode = IWDeployCLTMain.kRC_FAIL;
            e = eSvc;
        } catch (Exception eDflt) {
            errBuff.append("Caught exception in runIt(). Details: "
                           + eDflt.getMessage());
            e = eDflt;
            if (fDebug) {
                StringWriter writer = new StringWriter();
                PrintWriter printer = new PrintWriter(writer);
                e.printStackTrace(printer);
                printer.close();
                errBuff.append("\n");
                errBuff.append(writer.toString());
            }
             exitCode = IWDeployCLTMain.kRC_FAIL;
        }

        // Every catch above adds text to errBuff, so any caught exception ends here with two
        // tab-indented report lines and code 1.
        if ((errBuff != null) && !errBuff.toString().equals("")) {
            StringBuffer tabs = new StringBuffer("\t");
            IWDeployCLTMain.printAppendLine(tabs.toString() + TOdConstants.kERROR
                                            + errBuff.toString(), resBuff);
            IWDeployCLTMain.printAppendLine(tabs.toString() +
                    "Please check that the OpenDeploy server" +
                    " is running.", resBuff);

            if ((e != null) && fDebug) {
                e.printStackTrace();
            }
            return IWDeployCLTMain.kRC_FAIL;
        }

        // Reached only when nothing was caught, so the value returned here is 0.
        return exitCode;
    }

    /**
     * Call before runIt; the flag changes both the start parameters and the wording of the report.
     */
    void setSynchronous(boolean flag) {
        fSynchronous = flag;
    }

    public String getSessionString() {
        return fSessionString;
    }

    /**
     * Set before runIt so that getUser can attach it to the user it builds.
     */
    public void setSessionString(String sessionString) {
        fSessionString = sessionString;
    }
}
