/*
 * Single-method predicate that accepts or rejects a workflow job, possibly throwing CSException.
 */
package com.melvaza.ui.teamsite.workflow.job;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.workflow.CSWorkflow;

public interface WorkflowFilter
{
   boolean accept( CSWorkflow wf ) throws CSException;
}
