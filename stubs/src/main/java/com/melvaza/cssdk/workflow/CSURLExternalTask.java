/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSURLExternalTask, callback interface implemented
 * by UI classes (execute).
 */
package com.melvaza.cssdk.workflow;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import java.util.Hashtable;

/**
 * Callback interface implemented by UI classes (execute).
 */
public interface CSURLExternalTask {
    /**
     * Implemented by UI classes; the UI (workflow/task/URLExternalTaskCommand) instantiates the class named by task
     * variable "ClassName" and calls it; the SDK never calls it.
     */
    void execute(CSClient client, CSExternalTask task, Hashtable parameters) throws CSException;
}
