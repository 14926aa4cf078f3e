/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSSubmitResult, result of a submit (no member
 * used).
 */
package com.melvaza.cssdk.filesys;

/**
 * Result of a submit (no member used).
 */
public interface CSSubmitResult {
}
