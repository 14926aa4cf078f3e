/*
 * Stand-in for the content server's client SDK (in-process stand-in): RotationPolicy, log rotation by time or size;
 * subclassed by the UI.
 */
package com.melvaza.cssdk.common.log;

/**
 * Log rotation by time or size; subclassed by the UI. Rotation time words and their log4j DailyRollingFileAppender
 * date patterns: minutely, hourly, halfdaily, daily, weekly, monthly.
 */
public class RotationPolicy {
    private static final String[][] TIMES = {
        {"minutely", "'.'yyyy-MM-dd-HH-mm", "60"},
        {"hourly", "'.'yyyy-MM-dd-HH", "3600"},
        {"halfdaily", "'.'yyyy-MM-dd-a", "43200"},
        {"daily", "'.'yyyy-MM-dd", "86400"},
        {"weekly", "'.'yyyy-ww", "604800"},
        {"monthly", "'.'yyyy-MM", "2592000"},
    };

    private String rotationTime;
    private long rotationSize;
    private int maxRollingIndex;

    /** No rotation (also the implicit super() of the UI subclass). */
    public RotationPolicy() {
    }

    /** Time based ("" or null = none). */
    public RotationPolicy(String rotationTime) {
        setRotationTime(rotationTime);
    }

    /** Size based. */
    public RotationPolicy(long maxFileSize, int maxRollingIndex) {
        setRotationSize(maxFileSize, maxRollingIndex);
    }

    /** Time or size set. */
    public boolean hasPolicy() {
        return rotationTime != null || rotationSize > 0;
    }

    /** Time spec or null. */
    public String getRotationTime() {
        return rotationTime;
    }

    /** Bytes, 0 if not size based. */
    public long getRotationSize() {
        return rotationSize;
    }

    /** Kept backups. */
    public int getMaxRollingIndex() {
        return maxRollingIndex;
    }

    /** Used by the UI subclass (protected is enough). */
    public void setRotationSize(long size, int maxRollingIndex) {
        this.rotationSize = size < 0 ? 0 : size;
        this.maxRollingIndex = maxRollingIndex;
    }

    /**
     * Used by the UI subclass (protected is enough); "" counts as none; a period in seconds (as the web daemon's
     * rotatelogs takes it, e.g. "86400") is kept as its word ("daily").
     */
    public void setRotationTime(String rotationTime) {
        this.rotationTime = rotationTime == null || rotationTime.trim().length() == 0 ? null : rotationTime.trim();
        for (int i = 0; i < TIMES.length; i++) {
            if (TIMES[i][2].equals(this.rotationTime)) {
                this.rotationTime = TIMES[i][0];
            }
        }
    }

    /** "daily" -> "'.'yyyy-MM-dd", "hourly" -> "'.'yyyy-MM-dd-HH", ...; null for unknown. */
    public static String rotationTimeToDatePattern(String rotationTime) {
        String[] row = byTime(rotationTime);
        return row == null ? null : row[1];
    }

    /** Inverse mapping; null for unknown. */
    public static String datePatternToRotationTime(String datePattern) {
        for (int i = 0; i < TIMES.length; i++) {
            if (TIMES[i][1].equals(datePattern == null ? null : datePattern.trim())) {
                return TIMES[i][0];
            }
        }
        return null;
    }

    /** Seconds per period (daily 86400, hourly 3600, ...); 0 for unknown. */
    public static long rotationTimeToInterval(String rotationTime) {
        String[] row = byTime(rotationTime);
        return row == null ? 0L : Long.parseLong(row[2]);
    }

    private static String[] byTime(String rotationTime) {
        for (int i = 0; i < TIMES.length; i++) {
            if (rotationTime != null && TIMES[i][0].equalsIgnoreCase(rotationTime.trim())) {
                return TIMES[i];
            }
        }
        return null;
    }

    /** &lt;rotation time=".."/&gt;, &lt;rotation size=".." backups=".."/&gt; or &lt;rotation/&gt; (none). */
    public String toString() {
        return LogControlResponse.rotationElement(this).asXML();
    }
}
