/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSContext, session data (session string, server
 * name, locale).
 */
package com.melvaza.cssdk.common;

import java.util.Locale;

/**
 * Session data (session string, server name, locale).
 */
public interface CSContext {
    /** Opaque token that getClient(sessionString, ...) accepts until expiry. */
    String getSessionString();

    /** Host name used in vpaths (//<server>/...). */
    String getServerName();

    /** Locale given when the client was made. */
    Locale getLocale();

    /** Marks the following permission checks as parts of one composite operation; null clears. */
    void setCompositeOperationContext(CSCompositeOperationContext context);
}
