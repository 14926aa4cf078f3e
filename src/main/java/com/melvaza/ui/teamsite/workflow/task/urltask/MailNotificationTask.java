/*
 * Sends a workflow task notification email from an external URL task, then moves the task on along
 * its first transition. A static block reads the mail server and the iwwebd host, protocol and
 * port from iw.cfg once, when the class loads. execute checks that a mail server is set and asks
 * the subclass's createMailConfig for a MailerConfig. It then sends the mail through Mailer and
 * logs any failure instead of throwing it. The instance fields transition and transitionComment
 * are passed to chooseTransition at the end, and subclasses may overwrite transitionComment while
 * building the config.
 */
package com.melvaza.ui.teamsite.workflow.task.urltask;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.workflow.CSExternalTask;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.cssdk.workflow.CSURLExternalTask;
import com.melvaza.cssdk.workflow.CSWorkflow;
import com.melvaza.serverutils100.IWConfig;
import com.melvaza.sharedutils100.mail.MailConfigException;
import com.melvaza.sharedutils100.mail.Mailer;
import com.melvaza.sharedutils100.mail.MailerConfig;

import java.util.Hashtable;

import javax.mail.MessagingException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The base class to send out a workflow task notification email. This class
 * provides methods to compose the mail config and send out mail via
 * <code>Mailer</code>.
 * 
 */
public abstract class MailNotificationTask implements CSURLExternalTask {

    private static final Log LOGGER = LogFactory.getLog(MailNotificationTask.class);

    public static final String KEY_IWCFG_MAIL_SECTION = "iwsend_mail";

    public static final String KEY_IWCFG_MAIL_SERVER = "mailserver";

    // iw.cfg keys
    public static final String KEY_IWCFG_IWWEBD_SECTION = "iwwebd";
    public static final String KEY_IWCFG_IWWEBD_HOST = "host";
    public static final String KEY_IWCFG_IWWEBD_PROTOCOL = "default_protocol";
    public static final String KEY_IWCFG_IWWEBD_HTTP_PORT = "http_port";
    public static final String KEY_IWCFG_IWWEBD_HTTPS_PORT = "https_port";

    // protocols
    public static final String PROTOCOL_HTTP = "http";
    public static final String PROTOCOL_HTTPS = "https";
    public static final String DEFAULT_PROTOCOL = PROTOCOL_HTTP;
    
    // default http port
    public static final String DEFAULT_HTTP_PORT = "80";
    // default https port
    public static final String DEFAULT_HTTPS_PORT = "443";


    // variable keys
    public static final String KEY_MAIL_TEMPLATE = "mail_template";
    public static final String KEY_TARGET_TASK_NAME = "target_task_name";

    /**
     * Read once at class load; execute treats a blank value as missing configuration and skips
     * mail entirely.
     */
    protected static final String MAIL_SERVER = IWConfig.getConfig().getString(
            KEY_IWCFG_MAIL_SECTION, KEY_IWCFG_MAIL_SERVER);

    protected static final String IWWEBD_HOST = IWConfig.getConfig().getString(
            KEY_IWCFG_IWWEBD_SECTION, KEY_IWCFG_IWWEBD_HOST);

    /**
     * Falls back to "http" when iw.cfg has no default_protocol entry.
     */
    protected static final String IWWEBD_PROTOCOL = IWConfig.getConfig()
            .getString(KEY_IWCFG_IWWEBD_SECTION, KEY_IWCFG_IWWEBD_PROTOCOL,
                    DEFAULT_PROTOCOL);

    /**
     * Suffix appended directly after IWWEBD_HOST when a web host string is built; it stays empty
     * when the configured port is the protocol's standard one.
     */
    protected static String IWWEBD_PORT = "";

    static {// initialize iwwebd port in host URL
        // Both ports are read, but only the one matching the protocol is used. For example,
        // protocol "HTTPS" (matched case-insensitively) with https_port "8443" gives ":8443",
        // while https_port "443" gives "".
        String portHttp = IWConfig.getConfig().getString(
                KEY_IWCFG_IWWEBD_SECTION, KEY_IWCFG_IWWEBD_HTTP_PORT,
                DEFAULT_HTTP_PORT);
        String portHttps = IWConfig.getConfig().getString(
                KEY_IWCFG_IWWEBD_SECTION, KEY_IWCFG_IWWEBD_HTTPS_PORT,
                DEFAULT_HTTPS_PORT);

        if (PROTOCOL_HTTP.equalsIgnoreCase(IWWEBD_PROTOCOL)) {
            // The comparison is exact string equality against the default, so only the literal
            // "80" suppresses the suffix.
            if (DEFAULT_HTTP_PORT.equals(portHttp)) {
                IWWEBD_PORT = "";
            } else {
                IWWEBD_PORT = ":" + portHttp;
            }
        } else if (PROTOCOL_HTTPS.equalsIgnoreCase(IWWEBD_PROTOCOL)) {
            if (DEFAULT_HTTPS_PORT.equals(portHttps)) {
                IWWEBD_PORT = "";
            } else {
                IWWEBD_PORT = ":" + portHttps;
            }
        } else {
            // Any protocol other than http or https gets no port suffix.
            IWWEBD_PORT = "";
        }
    }

    /**
     * Overwritten in execute with the task's first transition before any other step.
     */
    protected String transition = "";

    /**
     * Comment sent with the final transition; subclasses replace it when building the mail config
     * fails.
     */
    protected String transitionComment = "Completed email notification";

    /**
     * Factory method to create the MailerConfig for a concrete sub-class of
     * MailNotificationTask.
     */
    protected abstract MailerConfig createMailConfig(CSClient client,
            CSExternalTask currentTask, Hashtable params)
            throws MailConfigException, CSException;

    /**
     * Get task from the specified job by task name
     * 
     * @param job
     *            the job who owns the target task
     * @param taskName
     *            task name
     * @return <code>CSTask</code> if found. <code>null</CODE> otherwise.
     * @throws CSException
     */
    protected static CSTask getTaskByName(CSWorkflow job, String taskName)
            throws CSException {
        // Returns the first task whose name equals taskName exactly; a null name or no match
        // yields null, and the caller must handle that.
        CSTask returnTask = null;

        if (taskName == null) {
            return null;
        }

        CSTask[] tasks = job.getTasks();
        for (int i = 0; i < tasks.length; i++) {
            if (taskName.equals(tasks[i].getName())) {
                returnTask = tasks[i];
                break;
            }
        }
        return returnTask;
    }

    public void execute(CSClient client, CSExternalTask task, Hashtable params)
            throws CSException {
        LOGGER.debug("entered execute");
        // Takes the first transition as the only outcome, so the task must define at least one; an
        // empty array would throw here.
        String defaultTransition = task.getTransitions()[0];
        transition = defaultTransition;

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("default transition is " + defaultTransition);
        }

        // make sure mail server is specified, error if not
        if (StringUtils.isBlank(MAIL_SERVER)) {
            transitionComment = "Required mail configuration parameter \"mailserver\" "
                    + "under [iwsend_mail] section is missing in iw.cfg. Mail is not sent.";
            LOGGER.error(transitionComment);

            // no mail notification is done, transition to the next task
            task.chooseTransition(this.transition, transitionComment);
            return;
        }

        MailerConfig mc = null;

        try {
            mc = createMailConfig(client, task, params);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("mailConfig = " + mc.toString());
            }
        } catch (NoTaskOwnerToNotifyException noOwnerEx) {
            transitionComment = "no mail notification is needed, transition to the next task.";
            LOGGER.warn(transitionComment);

            // no mail notification is done, transition to the next task
            task.chooseTransition(this.transition, transitionComment);
            return;
        } catch (MailConfigException mcEx) {
            // Other config failures are only logged; mc stays null, so sending is skipped but the
            // transition below still happens.
            LOGGER.error("exception when creating mailer configuration", mcEx);
        } catch (CSException csEx) {
            LOGGER.error("exception when creating mailer configuration", csEx);
        }

        // mc is null whenever createMailConfig threw, so a Mailer is built only from a complete
        // config.
        if(mc != null) {
            Mailer mailer = new Mailer(mc);

            try {
                mailer.send();
            } catch(MailConfigException mcEx) {
                LOGGER.error("mail configuration exception when sending task notification mail.", mcEx);
            } catch(MessagingException mEx) {
                LOGGER.error("messaging exception when sending task notification mail.", mEx);
            }
        }
        
        // finally always transition typically to the next task
        task.chooseTransition(this.transition, this.transitionComment);
    }
}
