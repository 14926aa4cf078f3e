/*
 * Stands in for the maker's shared utilities library (sharedutils100): a localisable message made of
 * a resource bundle, a key and MessageFormat arguments. Backed by the JDK ResourceBundle/MessageFormat.
 */
package com.melvaza.sharedutils100;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A message given by key, bundle base name and arguments, localised on demand. Never throws: a
 * missing bundle or key gives the key (followed by the arguments, if any).
 */
public class TUserMessage implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String key;
    private final String bundleName;
    private final Object[] args;

    /**
     * @param key the message key
     * @param bundleBaseName the resource bundle base name
     */
    public TUserMessage(String key, String bundleBaseName)
    {
        this(key, bundleBaseName, null);
    }

    /**
     * @param key the message key
     * @param bundleBaseName the resource bundle base name
     * @param args MessageFormat arguments, may be null
     */
    public TUserMessage(String key, String bundleBaseName, Object[] args)
    {
        this.key = key;
        this.bundleName = bundleBaseName;
        this.args = args;
    }

    /** @return the message key */
    public String getKey()
    {
        return key;
    }

    /** @return the bundle base name */
    public String getBundleName()
    {
        return bundleName;
    }

    /** @return the arguments, may be null */
    public Object[] getArgs()
    {
        return args;
    }

    /**
     * @param locale the locale, null for the default one
     * @return the localised message
     */
    public String getMessage(Locale locale)
    {
        return LocalizeMessage(locale, key, bundleName, args);
    }

    /** @return the message in the default locale */
    public String toString()
    {
        return getMessage(Locale.getDefault());
    }

    /**
     * Localises a message without arguments.
     * @param locale the locale, null for the default one
     * @param key the key
     * @param bundle the bundle base name
     * @return the text, or the key if it cannot be found
     */
    public static String LocalizeMessage(Locale locale, String key, String bundle)
    {
        return LocalizeMessage(locale, key, bundle, null);
    }

    /**
     * Localises a message and puts in the arguments with MessageFormat.
     * @param locale the locale, null for the default one
     * @param key the key
     * @param bundle the bundle base name
     * @param args the arguments, may be null
     * @return the text, or the key (plus the arguments) if it cannot be found
     */
    public static String LocalizeMessage(Locale locale, String key, String bundle, Object[] args)
    {
        Locale loc = (locale == null) ? Locale.getDefault() : locale;
        String pattern = null;
        if (key != null && bundle != null)
        {
            try
            {
                pattern = ResourceBundle.getBundle(bundle, loc).getString(key);
            }
            catch (RuntimeException e)
            {
                // a missing bundle or key (MissingResourceException) or a value that is no String
                pattern = null;
            }
        }
        if (pattern == null)
        {
            StringBuffer sb = new StringBuffer(String.valueOf(key));
            if (args != null && args.length > 0)
            {
                sb.append(' ');
                for (int i = 0; i < args.length; i++)
                {
                    sb.append(i == 0 ? "[" : ", ").append(args[i]);
                }
                sb.append(']');
            }
            return sb.toString();
        }
        if (args == null || args.length == 0)
        {
            return pattern;
        }
        try
        {
            return new MessageFormat(pattern, loc).format(args);
        }
        catch (IllegalArgumentException e)
        {
            return pattern;
        }
    }
}
