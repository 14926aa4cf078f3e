/*
 * Builds the mail configuration that tells the owner of a named deploy task there is a deployment
 * problem to resolve. createMailConfig reads two task names from the current task's variables and
 * looks both tasks up in the workflow. It takes the recipient from the deploy task's owner and the
 * sender from the current task's owner. It then renders an HTML body by running the XML from
 * createContentXml through the XSL template named in "mail_template". Any failure stops the mail
 * by throwing; the template and transform failures first record their reason in the
 * transitionComment field.
 */
package com.melvaza.ui.teamsite.workflow.task.urltask;

import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.xml.ElementableUtils;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.transform.XSLTransformer;
import com.melvaza.cssdk.workflow.CSComment;
import com.melvaza.cssdk.workflow.CSExternalTask;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.cssdk.workflow.CSWorkflow;
import com.melvaza.sharedutils100.mail.MailConfigException;
import com.melvaza.sharedutils100.mail.MailerConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import javax.mail.util.ByteArrayDataSource;
import javax.xml.transform.TransformerException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * Only createMailConfig is overridden; MAIL_SERVER, IWWEBD_HOST, IWWEBD_PORT and transitionComment
 * are not declared here and come from MailNotificationTask.
 */
public class DeployFailedNotificationTask extends MailNotificationTask {

    /**
     * Both keys name task variables whose values are themselves names of tasks in the same
     * workflow, resolved with getTaskByName.
     */
    public static final String KEY_DEPLOY_TASK_NAME = "deploy_task";
    public static final String KEY_RESOLVE_DEPLOY_TASK_NAME = "resolve_deploy_task";
    public static final String MAIL_SUBJECT = "Resolve Deployment Problem";

    private static final Log LOGGER = LogFactory.getLog(DeployFailedNotificationTask.class);

    @Override
    protected MailerConfig createMailConfig(CSClient client, CSExternalTask currentTask, Hashtable params) throws MailConfigException, CSException {
        LOGGER.debug("entered createMailConfig()");

        CSUser thisTaskOwner = currentTask.getOwner();

        if (LOGGER.isDebugEnabled())
            LOGGER.debug("current task owner is " + (thisTaskOwner == null ? "null" : thisTaskOwner.getShortName()));

        String deployTaskName = currentTask.getVariable(KEY_DEPLOY_TASK_NAME);
        
        if (LOGGER.isDebugEnabled())
            LOGGER.debug(KEY_DEPLOY_TASK_NAME + " = " + deployTaskName);

        CSTask deployTask = null;
        // The task found here supplies the recipient, because its owner receives the mail, and its
        // element is embedded in the content XML.
        deployTask = getTaskByName(currentTask.getWorkflow(), deployTaskName);
        
        // With no deploy task there is no one to mail, so the notification stops with
        // NoTaskOwnerToNotifyException rather than a MailConfigException.
        if (deployTask == null)
        {
            LOGGER.warn("No deploy task information provided. Aborting mail notification...");
            throw new NoTaskOwnerToNotifyException("no task owner to send mail notification to.");
        }

        CSUser deployTaskOwner = deployTask.getOwner();

        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("current task owner is " + (thisTaskOwner == null ? "null" : thisTaskOwner.getShortName()));
            LOGGER.debug("deploy task owner is " + (deployTaskOwner == null ? "null" : deployTaskOwner.getShortName()));
        }

        // "<no user>" is the owner name, compared ignoring case, that marks an unowned task; an
        // unowned deploy task leaves no address to send to.
        if("<no user>".equalsIgnoreCase(deployTaskOwner.getName())) 
        {
            LOGGER.warn("task " + deployTaskName + " has no owner, aborting mail notification...");
            throw new NoTaskOwnerToNotifyException("no task owner to send mail notification to.");
        }

        String recipientAddress = deployTaskOwner.getEmailAddress();
        String thisTaskOwnerAddress = "";
        
        // The same test is applied to the current task; when it is unowned the sender falls back
        // to the recipient, so the mail goes from and to the deploy task owner.
        if ("<no user>".equalsIgnoreCase(thisTaskOwner.getName()))
        {
            // If the current task has no owner then use the owner of the deploy task as the from address
            thisTaskOwnerAddress = recipientAddress;
        }
        else
        {
            thisTaskOwnerAddress = thisTaskOwner.getEmailAddress();        
        }
        
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("current task owner email address is " + thisTaskOwnerAddress);
            LOGGER.debug("deploy task owner email address is " + recipientAddress);
        }

        String resolveDeployTaskName = currentTask.getVariable(KEY_RESOLVE_DEPLOY_TASK_NAME);
        
        if (LOGGER.isDebugEnabled())
            LOGGER.debug(KEY_RESOLVE_DEPLOY_TASK_NAME + " = " + resolveDeployTaskName);

        CSTask resolveDeployTask = null;
        // The result is not checked here; when no resolve task is found, createContentXml still
        // writes an empty ResolveDeployTask element.
        resolveDeployTask = getTaskByName(currentTask.getWorkflow(), resolveDeployTaskName);
        
        MailerConfig mailConfig = new MailerConfig();
        mailConfig.setHost(MAIL_SERVER);

        mailConfig.setSubject(MAIL_SUBJECT);
            
        mailConfig.setSender(thisTaskOwnerAddress);
        mailConfig.addToRecipient(recipientAddress);
            
        // StringUtils.trim returns null for null, and isBlank below treats null, empty and
        // whitespace-only values alike.
        String strTemplate = StringUtils.trim(currentTask.getVariable("mail_template"));
        
        if (LOGGER.isDebugEnabled())
            LOGGER.debug("email template is " + strTemplate);

        if (StringUtils.isBlank(strTemplate)) {
            // The reason is stored in the inherited transitionComment field before throwing, as
            // with every MailConfigException thrown below.
            transitionComment = "Required mail variable \"mail_template\" is missing. Mail is not sent.";
            LOGGER.error(transitionComment);
            throw new MailConfigException(transitionComment);
        }

        CSVPath templateVpath = new CSVPath(strTemplate);
        // The template is a content-store file addressed by the vpath from the variable; a null
        // result means nothing exists at that path.
        CSSimpleFile templateFile = (CSSimpleFile) client.getFile(templateVpath);
        if (templateFile == null) {
            transitionComment = "Mail template \"" + strTemplate + "\" not found in store. Mail is not sent.";
            LOGGER.error(transitionComment);
            throw new MailConfigException(transitionComment);
        }

        String contentXml = createContentXml(currentTask, deployTask, resolveDeployTask);

        if (LOGGER.isDebugEnabled())
            LOGGER.debug("email content:\n" + contentXml);
        
        ByteArrayInputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try 
        {
          // getBytes with a charset name declares UnsupportedEncodingException, although every
          // Java platform must support UTF-8.
          inputStream = new ByteArrayInputStream(contentXml.getBytes("UTF-8"));
          outputStream = new ByteArrayOutputStream();
          // The content XML is the transform input and the store file is the stylesheet; the
          // rendered result accumulates in outputStream.
          XSLTransformer.transform(inputStream, templateFile, outputStream);
        } catch (TransformerException tex) {
            transitionComment = "Exception when transforming email content. Mail is not sent.";
            LOGGER.error(transitionComment, tex);
            throw new MailConfigException(transitionComment);
        }
        catch (UnsupportedEncodingException ueex) 
        {
            transitionComment = "Unsupported encoding exception when transforming email content. Mail is not sent.";
            LOGGER.error(transitionComment, ueex);
            throw new MailConfigException(transitionComment);        
        }
        
        
        // This line is reached only after a successful transform, so outputStream holds the
        // complete rendered body, which is attached as HTML.
        mailConfig.addDataSource(new ByteArrayDataSource(outputStream.toByteArray(), "text/html"));

        return mailConfig;
    }
    
    /**
     * Assembles the XML that the stylesheet reads: a MailContent root holding WebHost and a Job
     * element, whose children are Comments, CurrentTask, DeployTask and ResolveDeployTask.
     * Renaming any of these elements requires matching changes in the template.
     */
    private String createContentXml(CSTask currentTask, CSTask deployTask, CSTask resolveDeployTask) throws CSException
    {

        CSWorkflow job = currentTask.getWorkflow();        

        Element mailContentRoot = ElementableUtils.newElement("MailContent");

        // populate the WebHost tag
        mailContentRoot.addElement("WebHost").addText(IWWEBD_HOST + IWWEBD_PORT);

        // populate the job attributes
        Element jobElement = mailContentRoot.addElement("Job");
        jobElement.addAttribute("name", job.getName());
        jobElement.addAttribute("description", job.getDescription());

        // process job comments
        CSComment[] jobComments = job.getComments();
        // A null comment array leaves out the Comments element entirely, while an empty array
        // yields an empty Comments element.
        if(jobComments != null) {
            Element jobCommentsElement = jobElement.addElement("Comments");
            for (int i = 0; i < jobComments.length; i++) {
               jobCommentsElement.add(jobComments[i].toElement());
            }
        }

        // populate the currentTask tag
        Element currentTaskElement = currentTask.toElement("CurrentTask",
                ElementableUtils.OPTIONS_RECURSIVE_ALL);
        // The branch and area names become attributes on CurrentTask, next to the content written
        // by toElement.
        currentTaskElement.addAttribute("branchName", currentTask.getArea().getBranch().getName());
        currentTaskElement.addAttribute("areaName", currentTask.getArea().getName());
        jobElement.add(currentTaskElement);

        // populate the deployTask XML
        if (deployTask != null)
            jobElement.add(deployTask.toElement("DeployTask", ElementableUtils.OPTIONS_RECURSIVE_ALL));
        else
            jobElement.addElement("DeployTask");

        // populate the resolveDeployTask XML
        if (resolveDeployTask != null)
            jobElement.add(resolveDeployTask.toElement("ResolveDeployTask", ElementableUtils.OPTIONS_RECURSIVE_ALL));
        else
            jobElement.addElement("ResolveDeployTask");
        
        // The tree is serialised to a string here; the caller encodes it as UTF-8 before the
        // transform.
        return ElementableUtils.toString(mailContentRoot, true);
    }    
}
