/*
 * Marks a notification that has no recipient, so callers can catch it apart from other
 * MailConfigException failures and skip mail without an error.
 */
package com.melvaza.ui.teamsite.workflow.task.urltask;

import com.melvaza.sharedutils100.mail.MailConfigException;

public class NoTaskOwnerToNotifyException extends MailConfigException {

    public NoTaskOwnerToNotifyException(String message) {
        super(message);
    }

    public NoTaskOwnerToNotifyException(String message, Throwable originalException) {
        super(message, originalException);
    }
}
