/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSExternalTask, task run by a program (URL task
 * classes of the UI).
 */
package com.melvaza.cssdk.workflow;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSNameValuePair;

/**
 * Task run by a program (URL task classes of the UI).
 */
public interface CSExternalTask extends CSTransitionableTask {
    /** Task variables (null = all). */
    CSNameValuePair[] getVariables(String[] names) throws CSException;

    /** Re-run the external program after failure. */
    boolean isRetrySet() throws CSException;

    /** Flag. */
    void setRetry(boolean flag) throws CSException;
}
