/*
 * Stands in for the maker's shared utilities library (sharedutils100): the settings of one mail
 * (SMTP host, subject, sender, recipients, body parts as javax.activation data sources).
 */
package com.melvaza.sharedutils100.mail;

import java.util.ArrayList;
import java.util.List;

import javax.activation.DataSource;

/**
 * What a Mailer sends: the SMTP host, as "host" or "host:port", the subject, the sender, the "to"
 * recipients and the body parts.
 */
public class MailerConfig
{
    private String host;
    private String subject;
    private String sender;
    private final List<String> toRecipients = new ArrayList<String>();
    private final List<DataSource> dataSources = new ArrayList<DataSource>();

    /**
     * An empty configuration.
     */
    public MailerConfig()
    {
    }

    /**
     * @return the SMTP host, as "host" or "host:port"
     */
    public String getHost()
    {
        return host;
    }

    /**
     * @param host the SMTP host, as "host" or "host:port"
     */
    public void setHost(String host)
    {
        this.host = host;
    }

    /**
     * @return the subject
     */
    public String getSubject()
    {
        return subject;
    }

    /**
     * @param subject the subject
     */
    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    /**
     * @return the sender address
     */
    public String getSender()
    {
        return sender;
    }

    /**
     * @param sender the sender address
     */
    public void setSender(String sender)
    {
        this.sender = sender;
    }

    /**
     * @param recipient one more "to" address
     */
    public void addToRecipient(String recipient)
    {
        toRecipients.add(recipient);
    }

    /**
     * @return the "to" addresses in the order added
     */
    public List<String> getToRecipients()
    {
        return toRecipients;
    }

    /**
     * @param dataSource one more body part
     */
    public void addDataSource(DataSource dataSource)
    {
        dataSources.add(dataSource);
    }

    /**
     * @return the body parts in the order added
     */
    public List<DataSource> getDataSources()
    {
        return dataSources;
    }

    @Override
    public String toString()
    {
        return "MailerConfig[host=" + host + ", sender=" + sender + ", to=" + toRecipients
            + ", subject=" + subject + ", parts=" + dataSources.size() + "]";
    }
}
