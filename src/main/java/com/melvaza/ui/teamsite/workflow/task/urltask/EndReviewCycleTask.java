/*
 * Ends a review cycle by choosing the accept or reject transition from what the listed review
 * tasks last did. execute reads a comma-separated list of review task names and the names of the
 * two transitions from task variables. It then looks up each review task's latest event in the map
 * built by WFHistoryBuilder. The first reviewer whose event used the reject transition sends the
 * task down that transition; otherwise the accept transition is chosen.
 */
package com.melvaza.ui.teamsite.workflow.task.urltask;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.workflow.CSExternalTask;
import com.melvaza.cssdk.workflow.CSURLExternalTask;
import com.melvaza.cssdk.workflow.CSWorkflow;
import com.melvaza.ui.teamsite.workflow.job.WFHistoryBuilder;
import com.melvaza.ui.teamsite.workflow.job.WFHistoryEvent;

import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EndReviewCycleTask implements CSURLExternalTask {

    private static final Log LOGGER = LogFactory.getLog(EndReviewCycleTask.class);

    public static final String KEY_REVIEW_TASK_NAMES = "review_task_names";
    public static final String KEY_REVIEW_ACCEPT_TRANSITION = "accept_transition";
    public static final String KEY_REVIEW_REJECT_TRANSITION = "reject_transition";

    /**
     * Holds the message passed along with the chosen transition; each execute overwrites it.
     */
    private String transitionComment = "";

    public void execute(CSClient client, CSExternalTask task, Hashtable params) throws CSException {
        LOGGER.debug("entered execute");

        String strReviewTaskNames = task.getVariable(KEY_REVIEW_TASK_NAMES);
        // The names come from a single comma-separated variable; parse explains how it is split.
        String[] reviewTaskNames = parse(strReviewTaskNames);
        String acceptTransition = task.getVariable(KEY_REVIEW_ACCEPT_TRANSITION);
        String rejectTransition = task.getVariable(KEY_REVIEW_REJECT_TRANSITION);
        
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("review task names size (" + reviewTaskNames.length + ")");
            for (int i = 0; i < reviewTaskNames.length; i++)
                LOGGER.debug(i + ":" + reviewTaskNames[i]);
            LOGGER.debug("accept_transition = \"" + acceptTransition + "\"");
            LOGGER.debug("reject_transition = \"" + rejectTransition + "\"");
        }
        
        CSWorkflow job = task.getWorkflow();
        Map taskNameToLatestEventMap =
            WFHistoryBuilder.getTaskNameToLatestEventMap(job);
        // Tasks are checked in list order and the first rejection wins: with "Edit,Legal" where
        // both rejected, the comment names Edit.
        for (int i = 0; i < reviewTaskNames.length; i++) {
            WFHistoryEvent event = (WFHistoryEvent) taskNameToLatestEventMap.get(reviewTaskNames[i]);
            // A listed task with no history event is skipped and does not block acceptance.
            if (event != null) {
                String reviewedTransition = event.getTransition();
                // Matching ignores case, so a recorded "reject" equals a configured "Reject".
                if (reviewedTransition.equalsIgnoreCase(rejectTransition)) {
                    transitionComment = "Task " + event.getTask().getName() + " rejected the review.  Transitioning to " + rejectTransition + ".";
                    LOGGER.debug(transitionComment);
                    task.chooseTransition(rejectTransition, transitionComment);
                    return;
                } else if (!reviewedTransition.equalsIgnoreCase(acceptTransition)) {
                    LOGGER.warn("Workflow history event transition name \"" + reviewedTransition + "\" for job id " + job.getId() + " is not recognized as accept transition or reject transition.");
                }
            }
        }
        // Reached when no event matched the reject transition, including when the list is empty or
        // no listed task has an event.
        transitionComment = "None of the reviewers rejected the task.  Transitioning to " + acceptTransition + 
            ".";
        LOGGER.debug(transitionComment);
        task.chooseTransition(acceptTransition, transitionComment);
    }

    /**
     * split does not trim, so "A, B" yields "A" and " B"; a null variable yields an empty array
     * and therefore acceptance.
     */
    private static String[] parse(String taskNames) {
        if (taskNames != null) {
            return taskNames.split(",");
        } else {
            return new String[0];
        }
    }

}
