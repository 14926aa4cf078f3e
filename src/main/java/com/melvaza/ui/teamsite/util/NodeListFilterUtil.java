package com.melvaza.ui.teamsite.util;

import com.melvaza.cssdk.access.CSRole;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSWorkarea;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility to filter list of CS objects eg branch, workarea etc by current user id, public etc.
 */

public class NodeListFilterUtil {
    protected static final Log LOGGER = LogFactory.getLog(NodeListFilterUtil.class);

    /**
     * remove a branch from the branch list if it's private, the current user is neither master nor owner
     * and the current user has no role on it
     * @param client  CSClient object
     * @param branches CSBranch array object to be filtered from
     * @return CSBranch array
     * @throws CSException exception
     */
    public static CSBranch[] filterBranchList(CSClient client, CSBranch[] branches) throws CSException {
        // Branches stay in input order. An empty array gives an empty array, and a null array
        // throws NullPointerException.
        List<CSBranch> filteredBranchList = new ArrayList<CSBranch>(branches.length);

        CSUser currentUser = client.getCurrentUser();

        // for each branch, we only show if the user meets the requirements of the branch. Unless master or owner
        for (CSBranch b: branches ) {
            // Master or owner is checked first, so getRoles is called only for other users.
            if (currentUser.isMaster() || b.getOwner().equals(currentUser)) {
                // current user is master or owner, show them all
                filteredBranchList.add( b );
            } else {

                // obtain the list of roles for the branch and user
                CSRole[] roles = b.getRoles( currentUser);

                // show if branch is not private or the user has a role on it
                if (!b.isPrivate() || ((roles != null) && (roles.length >= 1))) {
                    // For example, a private branch where getRoles returns null or an empty array
                    // is dropped, while a public branch is kept without any role.
                    filteredBranchList.add( b );
                }
            }
        }
        return filteredBranchList.toArray(new CSBranch[filteredBranchList.size()]);
    }

    /**
     * remove a Workarea from the workarea list if it's not public AND that workarea's owner is not current user AND current user is not master
     * @param client CSClient object
     * @param was CSWorkarea array object to be filtered from
     * @return CSWorkarea array
     * @throws CSException exception
     */
    public static CSWorkarea[] filterWAList(CSClient client, CSWorkarea[] was) throws CSException {

        // Unlike branches, workareas get no role check, so a private workarea appears only to its
        // owner or a master.
        List<CSWorkarea> filteredWAList = new ArrayList<CSWorkarea>(was.length);

        CSUser currentUser = client.getCurrentUser();

        // for each workarea, we only show if the user meets the requirements of the workarea. Unless master
        for (CSWorkarea wa: was ) {
            // private depends on:
            //     private
            //     current user
            //     workarea owner
            if (!currentUser.isMaster() && !wa.getOwner().equals(currentUser) ) {
                // current user isn't the owner of the workarea, so only public workareas are shown
                if (!wa.isPrivate()) {
                    filteredWAList.add( wa );
                }
            } else {
                // current user is master OR current user owns workarea, show anyway
                filteredWAList.add( wa );
            }
        }

        return filteredWAList.toArray(new CSWorkarea[filteredWAList.size()]);
    }
}
