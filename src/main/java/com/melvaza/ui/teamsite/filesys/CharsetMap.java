/*
 * Looks up the character encoding for an id through UtildClient, falling back to ISO-8859-1 for an
 * empty answer, and reports whether the service's encoding file is valid.
 */
package com.melvaza.ui.teamsite.filesys;

import com.melvaza.hopi.HopiException;
import com.melvaza.regexmap.MalformedRegexMapException;
import com.melvaza.serverutils100.utild.UtildClient;
import com.melvaza.serverutils100.utild.UtildClientException;
import com.melvaza.sharedutils100.TUserMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CharsetMap
{
    private static final Log LOGGER = LogFactory.getLog(CharsetMap.class);
    private static final String RESOURCE_BUNDLE = "com.melvaza.ui.teamsite.filesys";

    /**
     * Public and non-final, so assigning it changes the fallback for every later getEncoding call.
     */
    public static String DEFAULT_FILE_ENCODING = "ISO-8859-1";

    public static String getEncoding(String row_id)
        throws MalformedRegexMapException, HopiException, Exception
    {
        String enc = "";
        try {
            enc = UtildClient.getFileEncoding(row_id);
            // A null or empty answer falls back to the default, so "" becomes ISO-8859-1.
            if (enc == null || enc.length() < 1) {
                enc = DEFAULT_FILE_ENCODING;
            }
        } catch (UtildClientException utildE) {
            // Error id 2000006 becomes a logged, localized charset_map.error.msg message from this
            // package's bundle and is rethrown as MalformedRegexMapException. Other service errors
            // and all other exceptions propagate unchanged.
            if (utildE.getId() == 2000006) {
                TUserMessage errMessage = new TUserMessage("charset_map.error.msg", RESOURCE_BUNDLE, null);
                LOGGER.error(errMessage);
                throw new MalformedRegexMapException(errMessage.toString());
            } else {
                throw utildE;
            }
        } catch (Exception E) {
            throw E;
        }
        return enc;
    }

    /**
     * check to see if the charset map is valid.
    */
    public static boolean isValid()
    {
        try {
            // Any failure is logged and reported as false.
            return UtildClient.isEncodingFileValid();
        } catch (UtildClientException e) {
            LOGGER.error(e);
        } catch (Exception ee) {
            LOGGER.error(ee);
        }
        return false;
    }

}// end class CharsetMap
