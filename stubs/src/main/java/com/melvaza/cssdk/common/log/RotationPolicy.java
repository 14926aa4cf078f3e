/*
 * Stand-in for the content server's client SDK (in-process stand-in): RotationPolicy, log rotation by time or size;
 * subclassed by the UI.
 */
package com.melvaza.cssdk.common.log;

/**
 * Log rotation by time or size; subclassed by the UI.
 */
public class RotationPolicy {
    /** No rotation (also the implicit super() of the UI subclass). */
    public RotationPolicy() {
        throw new UnsupportedOperationException("TODO WP5");
    }

    /** Time based ("" or null = none). */
    public RotationPolicy(String rotationTime) {
        throw new UnsupportedOperationException("TODO WP5");
    }

    /** Size based. */
    public RotationPolicy(long maxFileSize, int maxRollingIndex) {
        throw new UnsupportedOperationException("TODO WP5");
    }

    /** Time or size set. */
    public boolean hasPolicy() {
        throw new UnsupportedOperationException("TODO WP5");
    }

    /** Time spec or null. */
    public String getRotationTime() {
        throw new UnsupportedOperationException("TODO WP5");
    }

    /** Bytes, 0 if not size based. */
    public long getRotationSize() {
        throw new UnsupportedOperationException("TODO WP5");
    }

    /** Kept backups. */
    public int getMaxRollingIndex() {
        throw new UnsupportedOperationException("TODO WP5");
    }

    /** Used by the UI subclass (protected is enough). */
    public void setRotationSize(long size, int maxRollingIndex) {
        throw new UnsupportedOperationException("TODO WP5");
    }

    /** Used by the UI subclass (protected is enough). */
    public void setRotationTime(String rotationTime) {
        throw new UnsupportedOperationException("TODO WP5");
    }

    /** "daily" -> "'.'yyyy-MM-dd", "hourly" -> "'.'yyyy-MM-dd-HH", ...; null for unknown. */
    public static String rotationTimeToDatePattern(String rotationTime) {
        throw new UnsupportedOperationException("TODO WP5");
    }

    /** Inverse mapping; null for unknown. */
    public static String datePatternToRotationTime(String datePattern) {
        throw new UnsupportedOperationException("TODO WP5");
    }

    /** Seconds per period (daily 86400, hourly 3600, ...); 0 for unknown. */
    public static long rotationTimeToInterval(String rotationTime) {
        throw new UnsupportedOperationException("TODO WP5");
    }
}
