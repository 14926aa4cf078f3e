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
import com.melvaza.sharedutils100.TUserMessage;
import com.melvaza.sharedutils100.mail.MailConfigException;
import com.melvaza.sharedutils100.mail.MailerConfig;
import com.melvaza.ui.teamsite.workflow.task.TaskContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

import javax.mail.util.ByteArrayDataSource;
import javax.xml.transform.TransformerException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * Sends to the user named in the reviewer variable. If that yields no address, it sends to the
 * owner of the task named by target_task_name.
 */
public class ReviewerMailNotificationTask extends MailNotificationTask {

    public static final String KEY_REVIEWER = "reviewer";

    private static final String RESOURCE_BUNDLE = "com.melvaza.ui.teamsite.workflow";

    /**
     * Set by createMailConfig and read by createContentXml for the priority label.
     */
    private Locale locale;

    public static final String MAIL_SUBJECT = "TeamSite Review Task Notification";

    private static final Log LOGGER = LogFactory.getLog(ReviewerMailNotificationTask.class);

    /**
     * Override parent's method to create MailerConfig object,
     * which is to be used by the parent mail sending method.
     */
    protected MailerConfig createMailConfig(CSClient client, CSExternalTask currentTask,
            Hashtable params) throws MailConfigException, CSException {

        LOGGER.debug("entered createMailConfig()");
        
        // Must run before createContentXml, which uses locale.
        locale = client.getContext().getLocale();

        CSUser thisTaskOwner = currentTask.getOwner();
        if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("current task owner is " + ((thisTaskOwner == null) ? "null" : thisTaskOwner.getShortName()));
        }
        
        // get reviewer's id from variables
        String reviewerId = currentTask.getVariable(KEY_REVIEWER);

        // get target task name from variables
        String targetTaskName = currentTask.getVariable(KEY_TARGET_TASK_NAME);

        if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("reviewer id is " + reviewerId);
            LOGGER.debug("target_task_name = " + targetTaskName);
        }
        
        // determine mail's recipient, according to the following logic:
        // if reviewer is set, send to reviewer
        // if reviewer is not set but target task name is set, send to owner of
        // that target task
        // otherwise error, IF neither reviewer nor target task name is set
        String recipientAddress = null;
        // A reviewer takes precedence over the target task owner.
        if (reviewerId != null) {
            CSUser reviewer = client.getUser(reviewerId, true);
            recipientAddress = reviewer.getEmailAddress();
        }

        // retrieve target task object if target task name is specified
        CSTask targetTask = null;
        // Looked up even when a reviewer is given, because the target task also fills the
        // TargetTask element of the mail content.
        targetTask = getTaskByName(currentTask.getWorkflow(), targetTaskName);
        
        // A reviewer whose email address is null also falls through to the target task owner.
        if(recipientAddress == null) {
            if (targetTask == null) { // no user to send to -> throw exception
                LOGGER.warn("No reviewer or target task information provided. Aborting mail notification...");
                throw new NoTaskOwnerToNotifyException("no task owner to send mail notification to.");
            }
            
            CSUser targetTaskOwner = targetTask.getOwner();
            if(LOGGER.isDebugEnabled()) {
                LOGGER.debug("current task owner is " + ((thisTaskOwner == null) ? "null" : thisTaskOwner.getShortName()));
                LOGGER.debug("target task owner is " + ((targetTaskOwner == null) ? "null" : targetTaskOwner.getShortName()));
            }
            
            // if task owner is <no user>, raise a warning and do not send email
            if("<no user>".equalsIgnoreCase(targetTaskOwner.getName())) {
                LOGGER.warn("task " + targetTaskName + " has no owner, aborting mail notification...");
                throw new NoTaskOwnerToNotifyException("no task owner to send mail notification to.");
            }

            // now we have the target task owner, ready to prepare email
            recipientAddress = targetTaskOwner.getEmailAddress();
        }


        String thisTaskOwnerAddress = "";
        // if current task owner is <no user>, then use recipient as sender of email
        if("<no user>".equalsIgnoreCase(thisTaskOwner.getName())) {
            thisTaskOwnerAddress = recipientAddress;
        }
        else {
            thisTaskOwnerAddress = thisTaskOwner.getEmailAddress();
        }

        if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("current task owner email address is " + thisTaskOwnerAddress);
            LOGGER.debug("target task owner email address is " + recipientAddress);
        }
            
        MailerConfig mailConfig = new MailerConfig();

        // set mail server
        mailConfig.setHost(MAIL_SERVER);

        // set mail subject
        mailConfig.setSubject(MAIL_SUBJECT);

        // set sender
        mailConfig.setSender(thisTaskOwnerAddress);

        // add receiving target task owner to mail's recipients
        mailConfig.addToRecipient(recipientAddress);

        // Trimmed so that a value of only spaces counts as blank.
        String strTemplate = StringUtils.trim(currentTask
                .getVariable(KEY_MAIL_TEMPLATE));
        if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("email template is " + strTemplate);
        }
        
        // execute logs this MailConfigException and then uses the transitionComment set here as
        // the transition comment.
        if (StringUtils.isBlank(strTemplate)) {
            transitionComment = "Required mail variable \"mail_template\" is missing. Mail is not sent.";
            LOGGER.error(transitionComment);

            throw new MailConfigException(transitionComment);
        }

        CSVPath templateVpath = new CSVPath(strTemplate);
        // The cast assumes the template path names a simple file.
        CSSimpleFile templateFile = (CSSimpleFile) client.getFile(templateVpath);
        if (templateFile == null) {
            transitionComment = "Mail template \"" + strTemplate + "\" not found in store. Mail is not sent.";
            LOGGER.error(transitionComment);

            throw new MailConfigException(transitionComment);
        }

        String contentXml = createContentXml(currentTask, targetTask);
        if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("email content:\n" + contentXml);
        }        
        
        ByteArrayInputStream baisContent = null;
        ByteArrayOutputStream baosEmail = null;
        // use XSLTransformer to generate emailBody
        try {
            // UTF-8 is supported by every JVM, but the checked exception must still be caught.
            baisContent = new ByteArrayInputStream(contentXml.getBytes("UTF-8"));
            baosEmail = new ByteArrayOutputStream();
            XSLTransformer.transform(baisContent, templateFile, baosEmail);
        } catch (TransformerException tex) {
            transitionComment = "Exception when transforming email content. Mail is not sent.";
            LOGGER.error(transitionComment, tex);

            throw new MailConfigException(transitionComment);
        } catch (UnsupportedEncodingException ueex) {
            transitionComment = "Unsupported encoding exception when transforming email content. Mail is not sent.";
            LOGGER.error(transitionComment, ueex);

            throw new MailConfigException(transitionComment);
        }

        // set mail content
        mailConfig.addDataSource(new ByteArrayDataSource(baosEmail
                .toByteArray(), "text/html"));

        return mailConfig;
    }

    /**
     * Prepare mail content.
     * 
     * @param currentTask the current task
     * @param targetTask the target task, may be null
     * 
     * @return an XML string representing the task assignment information.
     * @throws CSException
     */
    private String createContentXml(CSTask currentTask, CSTask targetTask)
            throws CSException {
        // retrieve task's job
        CSWorkflow job = currentTask.getWorkflow();

        // The XSL template reads this structure: MailContent holding Job and WebHost, with
        // CurrentTask, TargetTask, DueDate, Owner and Comments under Job. Renaming any element
        // affects the templates.
        Element mailContentRoot = ElementableUtils.newElement("MailContent");

        // Job information
        Element jobElement = mailContentRoot.addElement("Job");
        jobElement.addAttribute("name", job.getName());
        jobElement.addAttribute("description", job.getDescription());

        // CurrentTask information
        Element currentTaskElement = currentTask.toElement("CurrentTask",
                ElementableUtils.OPTIONS_RECURSIVE_ALL);
        currentTaskElement.setName("CurrentTask");
        jobElement.add(currentTaskElement);

        // add host name information
        mailContentRoot.addElement("WebHost").addText(IWWEBD_HOST + IWWEBD_PORT);

        // TargetTask information
        if (targetTask != null) {
            Element targetTaskElement = targetTask.toElement("TargetTask",
                    ElementableUtils.OPTIONS_RECURSIVE_ALL);
            jobElement.add(targetTaskElement);
        } else {
            // An empty TargetTask element keeps the structure the same when no target task is
            // found.
            jobElement.addElement("TargetTask");
        }

        // add branch and area information to current task
        currentTaskElement.addAttribute("branchName", currentTask.getArea()
                .getBranch().getName());
        currentTaskElement.addAttribute("areaName", currentTask.getArea()
                .getName());

        // set priority (if any)
        String priority = job.getVariable("priority");
        // The label key is built from the raw value, so priority "2" looks up
        // "priority_map.2.label".
        if (priority != null) {
            String prioritylbl = TUserMessage.LocalizeMessage(locale,
                    "priority_map." + priority + ".label", RESOURCE_BUNDLE);
            jobElement.addAttribute("priority", prioritylbl);
        }

        // set due date ( if any)
        String strDueDate = job.getVariable("due_date");
        if (strDueDate != null) {
            Date dueDate = TaskContext.parseDate(strDueDate);
            // An unparseable due date leaves an empty DueDate element and a warning instead of
            // stopping the mail.
            if (dueDate != null) {
                jobElement
                        .add(ElementableUtils.toElement("DueDate", dueDate));
            } else {
                LOGGER.warn("Job variable due_date=[" + strDueDate + "] in job id=[" + job.getId() + "] could not be parsed.");
                jobElement.addElement("DueDate");
            }
        }

        // Job owner information
        CSUser jobOwner = job.getOwner();
        jobElement.add(jobOwner.toElement("Owner"));

        // Job comments (if any)
        CSComment[] jobComments = job.getComments();
        // Null comments omit the Comments element. An empty array gives an empty Comments element.
        if (null != jobComments) {
            Element jobCommentsElement = jobElement.addElement("Comments");
            for (int i = 0; i < jobComments.length; ++i) {
                jobCommentsElement.add(jobComments[i].toElement());
            }
        }

        return ElementableUtils.toString(mailContentRoot, true);
    }
}
