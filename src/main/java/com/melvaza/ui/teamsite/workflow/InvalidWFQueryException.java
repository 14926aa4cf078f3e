/*
 * Checked exception declared by job query execution, carrying only a message.
 */
package com.melvaza.ui.teamsite.workflow;

public class InvalidWFQueryException extends Exception
{
    public InvalidWFQueryException(final String msg)
    {
        super(msg);
    }
}
