/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSChangeTask, automatic file-changing task
 * (submit/update).
 */
package com.melvaza.cssdk.workflow;

/**
 * Automatic file-changing task (submit/update).
 */
public interface CSChangeTask extends CSTask {
}
