/*
 * Maps log ids to log files and to Apache web-server config directives, reads a log's rotation
 * policy from its single CustomLog or ErrorLog line in the webd config, and rewrites that line to
 * add, change or remove a rotatelogs pipe. The static initializer fills the id maps from the
 * install's log directory; only "webd.access.log" and "webd.error.log" get config patterns, so the
 * rotation-policy methods return null for "servletd.content_center.log". The public setter writes
 * the rewritten config to a temp file, copies it over the real config only for a known id, and
 * always deletes the temp. Config problems are reported as the IOException subclasses declared at
 * the end.
 */
package com.melvaza.ui.teamsite.log;

import com.melvaza.cssdk.common.log.RotationPolicy;
import com.melvaza.serverutils100.InstalledLocations;
import com.melvaza.serverutils100.utild.UtildClientException;
import com.melvaza.serverutils100.webd.WebdUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LogControlUtils 
{
    private static final Log LOGGER = 
        LogFactory.getLog(LogControlUtils.class);

    private static final String LOG_FILENAME_WEBD_ACCESS = "access.log";
    private static final String LOG_FILENAME_WEBD_ERROR = "error.log";
    private static final String LOG_FILENAME_SERVLETD_CONTENT_CENTER = "content_center.log";
    
    /**
     * Group 1 is the quoted target ending in "/access.log", possibly with a rotatelogs pipe in
     * front; group 2 is the word before the closing quote; group 3 is everything after it. For
     * CustomLog "|/bin/rotatelogs /l/access.log 5M" common they are "|/bin/rotatelogs
     * /l/access.log", "5M" and " common"; without a rotation word group 2 is empty.
     */
    private static final Pattern PATTERN_WEBD_ACCESS_LOG_CONFIG = 
            Pattern.compile("^\\s*CustomLog\\s*\"\\s*(\\S.*/access\\.log)\\s*(\\S*)\\s*\"(.*)");
    private static final Pattern PATTERN_WEBD_ERROR_LOG_CONFIG = 
            Pattern.compile("^\\s*ErrorLog\\s*\"\\s*(\\S.*/error\\.log)\\s*(\\S*)\\s*\"(.*)");
    
    /**
     * Matches group 1 of the config patterns when it is a rotatelogs pipe; group 2 is what follows
     * the program, e.g. "/l/access.log" from "|/bin/rotatelogs /l/access.log".
     */
    private static final Pattern PATTERN_ROTATELOGS_STRING = 
            Pattern.compile("^\\s*\\|\\S*/rotatelogs(\\.exe)?\\s+(\\S.*)\\s*");

    /**
     * Accepts only non-empty ASCII letter-and-digit words, the only rotation time strings passed
     * through unconverted.
     */
    private static final Pattern PATTERN_ROTATION_WORD = 
            Pattern.compile("[A-Za-z0-9]+");

    private static final String HEAD_WEBD_ACCESS_LOG_CONFIG = "CustomLog"; 
    private static final String HEAD_WEBD_ERROR_LOG_CONFIG = "ErrorLog";
    /**
     * Pipe prefix added in front of a plain log path when a policy is set; the program name gains
     * ".exe" on Windows.
     */
    private static final String HEAD_WEBD_ROTATELOGS = 
            (SystemUtils.IS_OS_WINDOWS?"|"+WebdUtils.BIN_DIR_PATH_UNIX_STYLE+"/rotatelogs.exe":"|"+WebdUtils.BIN_DIR_PATH_UNIX_STYLE+"/rotatelogs");

    /**
     * Stays null if the log location lookup fails; new File(null, name) then yields a bare
     * relative file name.
     */
    private static String logPath = null;

    /**
     * All three ids have log files, but only the two webd ids have config patterns and line heads,
     * so containsKey on the pattern map is the test for "known to the Apache methods".
     */
    private static final Map<String, File> ID_TO_LOG_FILE_MAP =
        new HashMap<String, File>();
    private static final Map<String, Pattern> ID_TO_CONFIG_PATTERN_MAP =
        new HashMap<String, Pattern>();
    private static final Map<String, String> ID_TO_CONFIG_LINE_HEAD_MAP =
        new HashMap<String, String>();

    static
    {
        try
        {
            logPath = InstalledLocations.getInstance().getIwlogs() + "/iwui";
        }
        catch (UtildClientException ex)
        {
            LOGGER.fatal("Exception when getting iwlogs location.", ex);
        }
        
        if ( LOGGER.isDebugEnabled())
        {
            LOGGER.debug("logPath is \""+logPath+"\"");
        }
        
        ID_TO_LOG_FILE_MAP.put("webd.access.log", new File(logPath, LOG_FILENAME_WEBD_ACCESS));
        ID_TO_LOG_FILE_MAP.put("webd.error.log", new File(logPath, LOG_FILENAME_WEBD_ERROR));
        ID_TO_LOG_FILE_MAP.put("servletd.content_center.log", new File(logPath, LOG_FILENAME_SERVLETD_CONTENT_CENTER));

        ID_TO_CONFIG_PATTERN_MAP.put("webd.access.log", PATTERN_WEBD_ACCESS_LOG_CONFIG);
        ID_TO_CONFIG_PATTERN_MAP.put("webd.error.log", PATTERN_WEBD_ERROR_LOG_CONFIG);
        
        ID_TO_CONFIG_LINE_HEAD_MAP.put("webd.access.log", HEAD_WEBD_ACCESS_LOG_CONFIG);
        ID_TO_CONFIG_LINE_HEAD_MAP.put("webd.error.log", HEAD_WEBD_ERROR_LOG_CONFIG);
    }

    public static File getLogFile(String logId) 
    {
        return ID_TO_LOG_FILE_MAP.get(logId);
    }

    private static String getApacheLogConfigLineHead(String logId)
    {
       // Falls back to "CustomLog" for ids without an entry; the setter calls this only after the
       // pattern lookup has succeeded.
       String head = ID_TO_CONFIG_LINE_HEAD_MAP.get(logId);
       
       return (head==null)?HEAD_WEBD_ACCESS_LOG_CONFIG: head;
    }
    
    /**
     * Only the three mapped ids return true; null and anything else give false, since equals is
     * called on the literal.
     */
    public static boolean canRotateBySize(String logId) {
        if ( "webd.access.log".equals(logId))
            return true;
        if ( "webd.error.log".equals(logId))
            return true;
        if ( "servletd.content_center.log".equals(logId))
            return true;
        return false;
    }

    /**
     * Accepts the same three ids as canRotateBySize.
     */
    public static boolean canRotateByTime(String logId) {
        if ( "webd.access.log".equals(logId))
            return true;
        if ( "webd.error.log".equals(logId))
            return true;
        if ( "servletd.content_center.log".equals(logId))
            return true;
        return false;
    }

    public static RotationPolicy getApacheRotationPolicy(String logId)
    throws IOException
    {
        return getApacheRotationPolicy(logId, WebdUtils.CONF_FILE);
    }

    /**
     * Scans the whole file: an unknown id is logged and yields null, a second matching line throws
     * DuplicateLineFoundException, and no match throws LineNotFoundException; the reader is closed
     * in every case.
     */
    public static RotationPolicy getApacheRotationPolicy(String logId, File webdConfFile)
    throws IOException
    {
        Pattern logConfigPattern = ID_TO_CONFIG_PATTERN_MAP.get(logId);
        if ( logConfigPattern == null )
        {
            LOGGER.error("getApacheRotationPolicy: unknown logId \""+logId+"\"");
            return null;
        }

        boolean found = false;
        String lineFound = null;
        Matcher lineFoundMatcher = null;
        String line = null;
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new FileReader(webdConfFile));
            while ( (line = reader.readLine()) != null )
            {
                Matcher matcher = logConfigPattern.matcher(line);
                if ( matcher.matches())
                {
                    if ( found )
                        throw new DuplicateLineFoundException("Second config line found \""+line+"\", can not determine rotation policy.");
                    found = true;
                    lineFound = line;
                    lineFoundMatcher = matcher;
                }
            }
        } finally {
            IOUtils.closeQuietly(reader);
        }
        
        if ( lineFoundMatcher == null )
        {
            throw new LineNotFoundException();
        }
        
        // Group 2 decides the policy: blank means the line has no rotation word, a trailing "M"
        // means a size in megabytes, and any other word is kept as a time string.
        String logConfPolicyWord = lineFoundMatcher.group(2);
        
        
        if ( StringUtils.isBlank(logConfPolicyWord) )   
        {
            return new RotationPolicy("");
        } else if ( logConfPolicyWord.endsWith("M")) {   // max size policy.
            long rotationSize = 0;
            String rotationMbSizeString =
                logConfPolicyWord.substring(0,logConfPolicyWord.length()-1);
            try
            {
                long rotationMbSize = Long.parseLong(rotationMbSizeString);
                // For "5M" this gives 5 * 1048576 = 5242880 bytes; a non-numeric prefix such as
                // "xM" raises InvalidConfigLineException instead.
                rotationSize  = rotationMbSize * 1024L * 1024L;
            } catch (NumberFormatException ex)
            {
                LOGGER.error("Config line ["+lineFound+"] contains invalid rotation size.");
                throw new InvalidConfigLineException("Config line ["+lineFound+"] contains invalid rotation size.");
            }
            return new RotationPolicy(rotationSize, 0);
        } else   {  // must be rotation time.
            // A word like "86400" is passed through unchanged as the time string.
            return new RotationPolicy(logConfPolicyWord);
        }
    } 

    public static RotationPolicy setApacheRotationPolicy(String logId, RotationPolicy policy)
    throws IOException
    {
        // The full rewritten config goes to this temp file first, so a failure mid-rewrite never
        // leaves the real config half written.
        File tempTargetFile = File.createTempFile("iw.log_control", "tmp");
        try
        {
            RotationPolicy effectivePolicy = setApacheRotationPolicy(logId, policy, WebdUtils.CONF_FILE, tempTargetFile);
            
            // For an unknown id the delegate returns without writing, leaving the temp empty, so
            // copying it would blank the config; if the delegate throws, the copy is skipped
            // entirely.
            if ( ID_TO_CONFIG_PATTERN_MAP.containsKey(logId) )
                FileUtils.copyFile(tempTargetFile, WebdUtils.CONF_FILE);
            
            return effectivePolicy;
        } finally {
            tempTargetFile.delete();
        }
    } 
    
    /**
     * <p>Warning: this method can throw 
     * LineNotFoundException and DuplicateLineFoundException
     * after the tempTargetWebdConfFile has already been partly written.</p>
     * 
     * <p>The second pattern group of both 
     * PATTERN_WEBD_ACCESS_LOG_CONFIG and PATTERN_WEBD_ERROR_LOG_CONFIG
     * is the log policy word.</p>
     */
    protected static RotationPolicy setApacheRotationPolicy(
            String logId,
            RotationPolicy policy,
            File webdConfFile,
            File tempTargetWebdConfFile)
    throws IOException
    {
        ApacheRotatelogsPolicy effectivePolicy = null;
            
        Pattern logConfigPattern = ID_TO_CONFIG_PATTERN_MAP.get(logId);
        if ( logConfigPattern == null )
        {
            LOGGER.error("setApacheRotationPolicy: unknown logId \""+logId+"\", no-op.");
            return effectivePolicy;
        }
        
        // A null policy or one without a policy means stripping any rotatelogs pipe instead of
        // setting one.
        boolean removePolicy = ( policy == null || !policy.hasPolicy()); 
        String updatingLogConfHead = getApacheLogConfigLineHead(logId);
        boolean found = false;
        String line = null;
        BufferedReader reader = null;
        BufferedWriter writer = null;
        try
        {
            reader = new BufferedReader(new FileReader(webdConfFile));
            writer = new BufferedWriter(new FileWriter(tempTargetWebdConfFile));
            // Non-matching lines are copied verbatim, but newLine writes the platform line
            // separator, so line endings may change.
            while ( (line = reader.readLine()) != null )
            {
                Matcher matcher = logConfigPattern.matcher(line);
                if ( matcher.matches()) {
                    if ( LOGGER.isDebugEnabled())
                    {
                        LOGGER.debug("detected matching config line: ["+line+"]");
                    }
                    // Thrown after earlier lines are already in the temp file; the public setter
                    // then never copies it.
                    if ( found )
                    {
                        throw new DuplicateLineFoundException("Second config line found \""+line+"\", can not update rotation policy.");
                    }
                    found = true;
                    
                    // log path, possibly with a rotatelogs prefix; the old
                    // policy word (group 2) is dropped.
                    String logConfPath = matcher.group(1);
                    // Group 3 (for example the log format name) is carried over unchanged.
                    String logConfTailPortion = matcher.group(3);
                    
                    String updatingLine = "";
                   
                    Matcher rotatelogsMatcher = PATTERN_ROTATELOGS_STRING.matcher(logConfPath);
                    if ( removePolicy ) 
                    {
                        if ( rotatelogsMatcher.matches())
                        {
                            // Unwraps the pipe: CustomLog "|/bin/rotatelogs /l/access.log 5M"
                            // common becomes CustomLog "/l/access.log" common; a line without a
                            // pipe is written back as is.
                            updatingLine = 
                                updatingLogConfHead +
                                " \"" + rotatelogsMatcher.group(2) + "\"" +
                                logConfTailPortion;
                        } else {
                            updatingLine = line; // no change.
                        }
                        effectivePolicy = null;
                    } else {
                        // Can throw IllegalArgumentException for an unusable time string, after
                        // part of the temp file has been written.
                        effectivePolicy = new ApacheRotatelogsPolicy(policy);
                        // Keep an existing rotatelogs prefix, otherwise add one.
                        if ( rotatelogsMatcher.matches())
                        {
                            // logConfPath already has rotator prefix. 
                            // replace existing option string with our option string.
                            logConfPath = logConfPath;
                        } else {
                            // An existing pipe is kept with its options and only the rotation word
                            // is replaced; a plain path gets the prefix, with backslashes turned
                            // into forward slashes.
                            logConfPath = 
                                HEAD_WEBD_ROTATELOGS + " " +
                                logConfPath.replace('\\', '/');
                        }
                        
                        // Spacing is normalized to one space after the head, e.g. ErrorLog
                        // "|<bin>/rotatelogs /l/error.log 5M".
                        updatingLine = 
                            updatingLogConfHead +
                            " \"" +
                            logConfPath + " " +
                            effectivePolicy.getRotationWord() +
                            "\"" + 
                            logConfTailPortion;
                    }
                    if ( LOGGER.isDebugEnabled())
                    {
                        LOGGER.debug("writing updated config line: ["+updatingLine+"]");
                    }
                    writer.write(updatingLine, 0, updatingLine.length());
                    writer.newLine();
                } else {
                    writer.write(line, 0, line.length());
                    writer.newLine();
                }
            }
        } finally {
            IOUtils.closeQuietly(writer);
            IOUtils.closeQuietly(reader);
        }
        
        // Reached only after the whole file was copied to the temp file.
        if ( !found )
            throw new LineNotFoundException();
        
        return effectivePolicy;
    } 
    
    /**
     * <p>Utility that converts an IW log rotation policy 
     * to an apache rotatelogs policy.
     */
    static class ApacheRotatelogsPolicy extends RotationPolicy
    {
        /**
         * Word placed after the log path in the config line: "<n>M" for sizes, a number for known
         * times, or the raw time string.
         */
        private String rotationWord = null;
        
        /**
         * A positive size wins over any time. Sizes are truncated to whole megabytes with a floor
         * of one, so 1500000 bytes and 500 bytes both become "1M" and a stored size of 1048576.
         * Otherwise a positive interval from rotationTimeToInterval becomes the word; failing
         * that, a null or non-alphanumeric time such as "1 day" is rejected, and words like
         * "weekly" are used as given.
         */
        public ApacheRotatelogsPolicy(RotationPolicy policy)
        {
            if ( policy != null && policy.hasPolicy()) 
            {
                long tentativeRotationSize = policy.getRotationSize();
                if ( tentativeRotationSize > 0) {
                    long rotationSizeMb = (tentativeRotationSize >> 20);
                    if ( rotationSizeMb == 0L )
                        rotationSizeMb = 1L; // minimum of 1 MB.
                    rotationWord = rotationSizeMb + "M";
                    setRotationSize(rotationSizeMb << 20, 0);
                    setRotationTime(null);
                } else {
                    String tentativeRotationTime = policy.getRotationTime();
                    long rotationInterval = RotationPolicy.rotationTimeToInterval(tentativeRotationTime);
                    if ( rotationInterval > 0L ) {
                        rotationWord = String.valueOf(rotationInterval);
                    } else {
                        if ( tentativeRotationTime == null
                                || !PATTERN_ROTATION_WORD.matcher(tentativeRotationTime).matches())
                        {
                            throw new IllegalArgumentException("Invalid rotation time string.");
                        }
                        if ( LOGGER.isDebugEnabled())
                        {
                            LOGGER.debug("unknown rotation time string \""+
                                    tentativeRotationTime+
                                    "\", use as it is without conversion.");
                        }
                        rotationWord = tentativeRotationTime;
                    }
                    setRotationSize(0L, 0);
                    setRotationTime(tentativeRotationTime);
                }
            } else {
                setRotationSize(0L, 0);
                setRotationTime(null);
                rotationWord = null;
            }
        }    

        /*
         * @return apache-style rotation word.
         */
        public String getRotationWord() { return rotationWord; }
    }
    
    /**
     * Raised when a second matching config line makes the target line ambiguous; as an IOException
     * it passes through the methods' throws clauses.
     */
    static class DuplicateLineFoundException extends IOException
    {
        public DuplicateLineFoundException()
        {
            super();
        }
        public DuplicateLineFoundException(String msg)
        {
            super(msg);
        }
        public DuplicateLineFoundException(String msg, Throwable cause)
        {
            super(msg, cause);
        }
        public DuplicateLineFoundException(Throwable cause)
        {
            super(cause);
        }
    }

    /**
     * Raised when the config file has no line matching the log's directive pattern.
     */
    static class LineNotFoundException extends IOException
    {
        public LineNotFoundException()
        {
            super();
        }
        public LineNotFoundException(String msg)
        {
            super(msg);
        }
        public LineNotFoundException(String msg, Throwable cause)
        {
            super(msg, cause);
        }
        public LineNotFoundException(Throwable cause)
        {
            super(cause);
        }
    }

    /**
     * Raised when a size word ending in "M" has a prefix that Long.parseLong rejects.
     */
    static class InvalidConfigLineException extends IOException
    {
        public InvalidConfigLineException()
        {
            super();
        }
        public InvalidConfigLineException(String msg)
        {
            super(msg);
        }
        public InvalidConfigLineException(String msg, Throwable cause)
        {
            super(msg, cause);
        }
        public InvalidConfigLineException(Throwable cause)
        {
            super(cause);
        }
    }
}
