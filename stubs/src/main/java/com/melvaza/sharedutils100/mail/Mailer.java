/*
 * Stands in for the maker's shared utilities library (sharedutils100): sends a mail over SMTP.
 * Backed by javax.mail; the host (and port, as "host:port") come from the MailerConfig.
 */
package com.melvaza.sharedutils100.mail;

import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Sends the mail a MailerConfig describes: one data source is the whole body, several make a
 * multipart body.
 */
public class Mailer
{
    private static final Log LOGGER = LogFactory.getLog(Mailer.class);

    private final MailerConfig config;

    /**
     * @param config what to send and where
     */
    public Mailer(MailerConfig config)
    {
        this.config = config;
    }

    /**
     * Sends the mail to the SMTP server.
     *
     * @throws MailConfigException if the host, sender or recipients are missing
     * @throws MessagingException if an address is malformed or the SMTP server refuses the mail
     */
    public void send() throws MailConfigException, MessagingException
    {
        String host = config.getHost();
        if (host == null || host.trim().length() == 0)
        {
            throw new MailConfigException("No SMTP host in mail configuration " + config);
        }
        if (config.getSender() == null || config.getSender().trim().length() == 0)
        {
            throw new MailConfigException("No sender in mail configuration " + config);
        }
        if (config.getToRecipients().isEmpty())
        {
            throw new MailConfigException("No recipient in mail configuration " + config);
        }
        List<DataSource> parts = config.getDataSources();

        Properties props = new Properties();
        host = host.trim();
        int colon = host.lastIndexOf(':');
        if (colon > 0)
        {
            props.setProperty("mail.smtp.port", host.substring(colon + 1).trim());
            host = host.substring(0, colon);
        }
        props.setProperty("mail.smtp.host", host);
        Session session = Session.getInstance(props);

        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(config.getSender()));
        for (String to : config.getToRecipients())
        {
            message.addRecipient(Message.RecipientType.TO, new InternetAddress(to));
        }
        message.setSubject(config.getSubject());
        message.setSentDate(new Date());
        if (parts.size() == 1)
        {
            message.setDataHandler(new DataHandler(parts.get(0)));
        }
        else
        {
            MimeMultipart multipart = new MimeMultipart();
            for (DataSource part : parts)
            {
                MimeBodyPart bodyPart = new MimeBodyPart();
                bodyPart.setDataHandler(new DataHandler(part));
                multipart.addBodyPart(bodyPart);
            }
            message.setContent(multipart);
        }
        Transport.send(message);
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Sent mail " + config);
        }
    }
}
