package com.melvaza.ui.base.context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.melvaza.sharedutils100.TUserMessage;

/**
 * The errors and messages shown to the user for this request. Errors (<code>addError*</code>) drive
 * {@link #isError()}; messages (<code>add*Message</code>) drive {@link #hasMessages()}.
 */
public class ErrorContext implements Context
{
    /** Level of an error-level message or an error. */
    public static final String LEVEL_ERROR = "error";
    /** Level of a warning message. */
    public static final String LEVEL_WARNING = "warning";
    /** Level of an info message. */
    public static final String LEVEL_INFO = "info";

    private final List errors = new ArrayList();
    private final List messages = new ArrayList();

    /** An empty error context. */
    public ErrorContext()
    {
    }

    /**
     * Adds an error with a literal text.
     * @param message the text
     * @param cause the cause, may be null
     */
    public void addError(String message, Throwable cause)
    {
        errors.add(new Error(message, null, null, null, cause));
    }

    /**
     * Adds a localised error.
     * @param key the key
     * @param bundle the bundle base name
     * @param args MessageFormat arguments, may be null
     * @param cause the cause, may be null
     */
    public void addError(String key, String bundle, Object[] args, Throwable cause)
    {
        errors.add(new Error(null, key, bundle, args, cause));
    }

    /**
     * @param msg the message
     * @param cause the cause, may be null
     */
    public void addError(TUserMessage msg, Throwable cause)
    {
        errors.add(new Error(null, msg.getKey(), msg.getBundleName(), msg.getArgs(), cause));
    }

    /**
     * Adds an error-level message without an exception.
     * @param key the key
     * @param bundle the bundle base name
     * @param args arguments, may be null
     */
    public void addErrorMessage(String key, String bundle, Object[] args)
    {
        messages.add(new Message(LEVEL_ERROR, null, key, bundle, args));
    }

    /**
     * @param msg the message
     */
    public void addErrorMessage(TUserMessage msg)
    {
        messages.add(new Message(LEVEL_ERROR, null, msg.getKey(), msg.getBundleName(), msg.getArgs()));
    }

    /**
     * @param key the key
     * @param bundle the bundle base name
     * @param args arguments, may be null
     */
    public void addInfoMessage(String key, String bundle, Object[] args)
    {
        messages.add(new Message(LEVEL_INFO, null, key, bundle, args));
    }

    /**
     * @param key the key
     * @param bundle the bundle base name
     * @param args arguments, may be null
     */
    public void addWarningMessage(String key, String bundle, Object[] args)
    {
        messages.add(new Message(LEVEL_WARNING, null, key, bundle, args));
    }

    /** @return true if an error was added */
    public boolean isError()
    {
        return !errors.isEmpty();
    }

    /** @return true if a message (error, warning or info level) was added */
    public boolean hasMessages()
    {
        return !messages.isEmpty();
    }

    /** @return the errors in order, never null */
    public Error[] getErrors()
    {
        return (Error[]) errors.toArray(new Error[errors.size()]);
    }

    /** @return the messages in order, never null */
    public Message[] getMessages()
    {
        return (Message[]) messages.toArray(new Message[messages.size()]);
    }

    /** @return false: nothing is bound from the request */
    public boolean doBeanInitialize()
    {
        return false;
    }

    /** Nothing to do. {@inheritDoc} */
    public void create(String contextId, Context.ScopeAccess scope) throws ContextValidationException
    {
    }

    /**
     * One message: a literal text or a bundle key with arguments.
     */
    public static class Message
    {
        private final String level;
        private final String text;
        private final String key;
        private final String bundle;
        private final Object[] args;

        Message(String level, String text, String key, String bundle, Object[] args)
        {
            this.level = level;
            this.text = text;
            this.key = key;
            this.bundle = bundle;
            this.args = args;
        }

        /**
         * @param locale the locale
         * @return the localised text
         */
        public String getMessage(Locale locale)
        {
            if (key == null)
            {
                return text;
            }
            return TUserMessage.LocalizeMessage(locale, key, bundle, args);
        }

        /** @return "error", "warning" or "info" */
        public String getLevel()
        {
            return level;
        }

        /** @return the key, or null for a literal text */
        public String getKey()
        {
            return key;
        }
    }

    /**
     * An entry added by <code>addError*</code>; keeps the cause.
     */
    public static class Error extends Message
    {
        private final Throwable cause;

        Error(String text, String key, String bundle, Object[] args, Throwable cause)
        {
            super(LEVEL_ERROR, text, key, bundle, args);
            this.cause = cause;
        }

        /** @return the cause, may be null */
        public Throwable getCause()
        {
            return cause;
        }
    }
}
