/*
 * Builds the mail settings for a notification that tells the owner of another task in the same job
 * about the current task. createMailConfig checks the configured web host and finds the target
 * task named by the target_task_name variable. It then chooses sender and recipient from the two
 * task owners and loads the XSL template named by mail_template. Finally it transforms XML built
 * by createContentXml into an HTML body. Each failure stores a message in the inherited
 * transitionComment field and throws, so no partial configuration is returned.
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
 * URL external task that notifies the owner of a target task by email,
 * using an XSL mail template.
 */
public class AuthorMailNotificationTask extends MailNotificationTask
{
    private final static Log LOGGER = LogFactory.getLog(AuthorMailNotificationTask.class);
    private static final String RESOURCE_BUNDLE = "com.melvaza.ui.teamsite.workflow" ;
    /**
     * Written by createMailConfig and read by createContentXml for the priority label, so
     * createContentXml relies on createMailConfig having run first.
     */
    private Locale locale;
    
    public static final String MAIL_SUBJECT = "TeamSite Task Notification";

    @Override
    protected MailerConfig createMailConfig(CSClient client, CSExternalTask currentTask, Hashtable params) 
            throws MailConfigException, CSException
    {
        LOGGER.debug("entered createMailConfig()");

        locale = client.getContext().getLocale();
		// The host check comes first, so nothing else is looked up when the inherited IWWEBD_HOST
		// is blank.
		if(StringUtils.isBlank(IWWEBD_HOST))
		{
			transitionComment = "Required mail configuration parameter \"host\" under [iwwebd] section is missing in iw.cfg. Mail is not sent.";
			LOGGER.error(transitionComment);
			throw new MailConfigException(transitionComment);
		}
		
        String targetTaskName = currentTask.getVariable("target_task_name");   
		if (LOGGER.isDebugEnabled()) 
		{
		    LOGGER.debug("target_task_name = " + targetTaskName);
		}
		
		// The target is looked up by name in the current task's job through the inherited
		// getTaskByName; a null result stops the mail.
		CSTask targetTask = getTaskByName(currentTask.getWorkflow(), targetTaskName);
		if(targetTask == null)
		{
			transitionComment = "target task \"" + targetTaskName + "\" not found. Mail is not sent.";
            LOGGER.error(transitionComment);
			throw new MailConfigException(transitionComment);
		}
		
	    // get users sending and receiving notifications
		CSUser thisTaskOwner = currentTask.getOwner();
		CSUser targetTaskOwner = targetTask.getOwner();
		
		if(LOGGER.isDebugEnabled())
		{
			LOGGER.debug("current task owner is " + (thisTaskOwner == null ? "null" : thisTaskOwner.getShortName()));
			LOGGER.debug("target task owner is " + (targetTaskOwner == null ? "null" : targetTaskOwner.getShortName()));
		}
		
		// owner is "<no user>"
		if ("<no user>".equalsIgnoreCase(targetTaskOwner.getName()))
		{
			// The placeholder owner name is matched ignoring case, and this case throws
			// NoTaskOwnerToNotifyException rather than MailConfigException and sets no
			// transitionComment.
			LOGGER.warn("task " + targetTaskName + " has no owner, aborting mail notification...");
			throw new NoTaskOwnerToNotifyException("no task owner to send mail notification to.");
		}
		
		// set mail recipient and sender
        String recipientAddress = targetTaskOwner.getEmailAddress();
		String thisTaskOwnerAddress = "";
		// When the current task has the placeholder owner, the recipient doubles as sender; for
		// example, a target owner at address A then receives mail sent from A.
		if ("<no user>".equalsIgnoreCase(thisTaskOwner.getName()))
		{
		    thisTaskOwnerAddress = recipientAddress;
		}
		else
		{
		    thisTaskOwnerAddress = thisTaskOwner.getEmailAddress();
		}
		
		if(LOGGER.isDebugEnabled())
		{
			LOGGER.debug("current task owner email address is " + thisTaskOwnerAddress);
			LOGGER.debug("target task owner email address is " + recipientAddress);
		}
		
		// compose mail configurations
		MailerConfig mailConfig = new MailerConfig();
		// The server comes from the inherited MAIL_SERVER and the subject is always MAIL_SUBJECT;
		// there is exactly one To recipient.
		mailConfig.setHost(MAIL_SERVER);
		mailConfig.setSubject(MAIL_SUBJECT);
		mailConfig.setSender(thisTaskOwnerAddress);
		mailConfig.addToRecipient(recipientAddress);
        
		// Trimming before the blank check means a value of only spaces is rejected like a missing
		// one, and StringUtils.trim returns null for null.
		String strTemplate = StringUtils.trim(currentTask.getVariable("mail_template"));
		if (LOGGER.isDebugEnabled()) 
		{
		    LOGGER.debug("email template is " + strTemplate);
		}

		if(StringUtils.isBlank(strTemplate)) 
		{
			transitionComment = "Required mail variable \"mail_template\" is missing. Mail is not sent.";
        	LOGGER.error(transitionComment);
			throw new MailConfigException(transitionComment);
		}

		CSVPath templateVpath = new CSVPath(strTemplate);
		// A null lookup result is treated as a template missing from the store.
		CSSimpleFile templateFile = (CSSimpleFile) client.getFile(templateVpath);
		if (templateFile == null) 
		{
			transitionComment = "Mail template \"" + strTemplate + "\" not found in store. Mail is not sent.";
        	LOGGER.error(transitionComment);
			throw new MailConfigException(transitionComment);
		}

		// The current owner's full name becomes the assigner attribute, even when that owner is
		// the placeholder user.
		String contentXml = createContentXml(thisTaskOwner.getFullName(), currentTask, targetTask);
		if (LOGGER.isDebugEnabled()) 
		{
		    LOGGER.debug("email content:\n" + contentXml);
		}
		
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		ByteArrayInputStream inputStream;
		try 
		{
			// The XML is fed to the template as UTF-8 bytes, and the transformed output is
			// collected in memory for the HTML body.
			inputStream = new ByteArrayInputStream(contentXml.getBytes("UTF-8"));
			XSLTransformer.transform(inputStream, templateFile, outputStream);
		} 
		catch (TransformerException tex) 
		{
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
		// add the transformed template output as an HTML body part
		mailConfig.addDataSource(new ByteArrayDataSource(outputStream.toByteArray(), "text/html"));
		
		return mailConfig;
    }
    
    // Creates the XML content passed to the template
    private String createContentXml(String assigner, CSTask currentTask, CSTask targetTask) throws CSException
    {
        // Produces a MailContent root holding a Job element and a WebHost element. Job carries the
        // description, CurrentTask, TargetTask, an optional priority and DueDate, Owner and, when
        // present, Comments.
        CSWorkflow job = currentTask.getWorkflow();
        
        // Mail content  
        Element mailContentRoot = ElementableUtils.newElement("MailContent");

        // Job element
        Element jobElement = mailContentRoot.addElement("Job");
        jobElement.addAttribute("description", job.getDescription());

        // Current task element
        Element currentTaskElement = currentTask.toElement("CurrentTask", ElementableUtils.OPTIONS_RECURSIVE_ALL);
        currentTaskElement.addAttribute("assigner", assigner);
        jobElement.add(currentTaskElement);

        // Target task element
        Element targetTaskElement = targetTask.toElement("TargetTask", ElementableUtils.OPTIONS_RECURSIVE_ALL);
        // The WebHost element added next joins IWWEBD_HOST and IWWEBD_PORT with no separator, so
        // any separator must already be part of one of those values.
        jobElement.add(targetTaskElement);

        // Web host
        mailContentRoot.addElement("WebHost").addText(IWWEBD_HOST + IWWEBD_PORT);

        // Current task node properties
        currentTaskElement.addAttribute("branchName", currentTask.getArea().getBranch().getName());
        // These attributes are added after CurrentTask was attached to Job; dom4j attaches the
        // element itself, so they still appear in the output.
        currentTaskElement.addAttribute("areaName", currentTask.getArea().getName());

        String priority = job.getVariable("priority");
        if (priority != null)
        {
            // The label comes from a bundle key built from the raw value; a priority of high would
            // look up priority_map.high.label.
            String prioritylbl = TUserMessage.LocalizeMessage(locale, "priority_map."+priority+".label", RESOURCE_BUNDLE);
            jobElement.addAttribute("priority", prioritylbl);
        }

        String strDueDate = job.getVariable("due_date");
        if (strDueDate != null)
        {
            Date dueDate = TaskContext.parseDate(strDueDate);

            // An unparsable due date still yields an empty DueDate element, so the template sees
            // the element either way.
            if (dueDate != null)
            {
                jobElement.add(ElementableUtils.toElement("DueDate", dueDate));
            }
            else
            {
                LOGGER.warn("Job variable due_date=[" + strDueDate + "] in job id=[" + job.getId() + "] could not be parsed.");
                jobElement.addElement("DueDate");
            }
        }

        // Owner and comments
        CSUser jobOwner = job.getOwner();
        jobElement.add(jobOwner.toElement("Owner"));

        CSComment[] jobComments = job.getComments();
        // A null comment array leaves out Comments entirely, while an empty array gives an empty
        // Comments element.
        if (jobComments != null)
        {
            Element jobCommentsElement = jobElement.addElement("Comments");
            for (int i=0; i<jobComments.length; i++)
            {
                jobCommentsElement.add(jobComments[i].toElement());
            }
        }
        
        return ElementableUtils.toString(mailContentRoot, true);
    }
}
