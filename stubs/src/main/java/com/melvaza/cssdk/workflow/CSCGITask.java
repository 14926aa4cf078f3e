/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSCGITask, task run by a CGI page.
 */
package com.melvaza.cssdk.workflow;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSNameValuePair;

/**
 * Task run by a CGI page.
 */
public interface CSCGITask extends CSTransitionableTask {
    /** URL/command of the CGI program. */
    String getCGICommand() throws CSException;

    /** Task variables (null = all). */
    CSNameValuePair[] getVariables(String[] names) throws CSException;

    /** Start the CGI as soon as the task becomes active. */
    boolean isImmediate() throws CSException;

    /** Flag. */
    void setImmediate(boolean flag) throws CSException;
}
