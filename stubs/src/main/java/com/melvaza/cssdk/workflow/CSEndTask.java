/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSEndTask, ends the job.
 */
package com.melvaza.cssdk.workflow;

/**
 * Ends the job.
 */
public interface CSEndTask extends CSTask {
}
