/*
 * Drives the user, role and principal-picker commands over HTTP as masters and other seed users,
 * and checks the resulting store state through an admin SDK client. Users created during the run
 * (by makeUser or the add commands) stay in the shared server for the rest of the run, so each
 * test uses its own login names. Several flows depend on call order. A GET only prompts and a POST
 * acts. The directory batch add first has selected_users POST a reviewed list into the session;
 * add_users then posts no form and acts on that session. The cache-flush test stands up a tiny
 * HTTP server on the host and port the command reads from iw.cfg, to see which request the command
 * sends.
 */
package com.melvaza.ui.teamsite.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;

import org.junit.Test;

import com.melvaza.cssdk.access.CSPrincipalManager;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.ui.teamsite.WebAppServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Users, roles and the principal pickers as a master and other users reach them: the user list with
 * its user links, adding, editing and removing users, the directory browser with the selected-users bucket and
 * the batch add, the roles on a node, the user chooser, the admin UI cache flush.
 */
public class UserJobsTest
{
    /**
     * The refusal text is NOT_ALLOWED plus the command name plus ".".
     */
    private static final String CMD = "/command/iw.teamsite.access.";
    private static final String NOT_ALLOWED = "You are not allowed to run the command iw.teamsite.access.";

    private static CSUser user(String name) throws Exception
    {
        // Uses a fresh admin SDK client each time; for an unknown name the returned user reports
        // isValid() false, which the refusal checks rely on.
        return WebAppServer.sdk("admin").getUser(name, false);
    }

    /** A new server user made through the SDK; a password lets it sign in. */
    private static void makeUser(String name, String password, boolean master) throws Exception
    {
        // The full name is derived as name + " Test", the email as name + "@localhost", and the
        // preferred UI is "ccpro"; the master flag decides whether the user is a master.
        CSPrincipalManager pm = WebAppServer.sdk("admin").getPrincipalManager();
        pm.createTSUser(name, 1, password, name + " Test", null, name + "@localhost", "ccpro", master);
    }

    @Test
    public void theUserListShowsUserLinksToMastersOnly() throws Exception
    {
        // Each linked entry shows the full name and has "login(email)" as its title.
        WebAppServer.Response list = WebAppServer.signIn("admin").get(CMD + "user_list");
        assertTrue(list.body, list.body.contains("<a href=\"/iw-cc/command/iw.teamsite.access.edit_user?userName=alice\""
                + " title=\"alice(alice@localhost)\"><img src=\"/iw-cc/teamsite/images/command_icons/icn_user.gif\" alt=\"User\"/>Alice Author</a>"));
        // the protected accounts are shown, not linked
        assertTrue(list.body, list.body.contains("<span class=\"disabled\" title=\"iwui\">"));
        // carol is not a master, so the list is refused.
        assertTrue(WebAppServer.signIn("carol").get(CMD + "user_list").body.contains("not allowed"));
    }

    @Test
    public void aMasterAddsAUserOnceAndOthersMayNot() throws Exception
    {
        WebAppServer.Client admin = WebAppServer.signIn("admin");
        assertTrue(admin.get(CMD + "add_user").body.contains("name=\"login_ids\""));
        // The array alternates names and values as post() expects; the same array is posted again
        // below to test the duplicate case.
        String[] form = { "login_ids", "newuser", "full_names", "New User", "emails", "newuser@localhost", "preferred_uis", "ccstd",
            "is_masters", "false", "databases", "" };
        assertTrue(admin.post(CMD + "add_user", form).body.contains("<h1>Done</h1>"));
        CSUser added = user("newuser");
        assertEquals("newuser@localhost", added.getEmailAddress());
        assertEquals("ccstd", added.getPreferredUI());
        assertTrue(admin.post(CMD + "add_user", form).body.contains("The user newuser already exists."));

        // Index 1 holds the value for login_ids, so this swaps only the login name before alice
        // tries the same form.
        form[1] = "refused";
        assertTrue(WebAppServer.signIn("alice").post(CMD + "add_user", form).body.contains(NOT_ALLOWED + "add_user."));
        assertFalse(user("refused").isValid());
    }

    @Test
    public void editingAUserSavesItsDetailsAndDroppingOnesOwnMasterRightsAsksFirst() throws Exception
    {
        // Made without a password, so only the admin works on this user.
        makeUser("edited", null, false);
        WebAppServer.Client admin = WebAppServer.signIn("admin");
        WebAppServer.Response prompt = admin.get(CMD + "edit_user?userName=edited");
        assertTrue(prompt.body, prompt.body.contains("value=\"edited@localhost\""));
        // The admin edits another user, so granting master rights succeeds in one POST even with
        // confirm=false.
        assertTrue(admin.post(CMD + "edit_user", "userName", "edited", "email", "new@localhost", "preferred_ui", "ccstd",
            "is_master", "true", "confirm", "false").body.contains("<h1>Done</h1>"));
        CSUser edited = user("edited");
        assertEquals("new@localhost", edited.getEmailAddress());
        assertEquals("ccstd", edited.getPreferredUI());
        assertTrue(edited.isMaster());

        makeUser("boss", "boss", true);
        WebAppServer.Client boss = WebAppServer.signIn("boss");
        // Leaving out is_master means clearing it, and because boss is editing himself, the
        // command prompts instead of saving.
        WebAppServer.Response ask = boss.post(CMD + "edit_user", "userName", "boss", "email", "b@localhost", "preferred_ui", "ccpro",
            "confirm", "false");
        assertTrue(ask.body, ask.body.contains("Drop your own master rights?"));
        // The prompt changed nothing, so boss is still a master.
        assertTrue(user("boss").isMaster());
        assertTrue(boss.post(CMD + "edit_user", "userName", "boss", "email", "b@localhost", "preferred_ui", "ccpro",
            "is_master", "false", "confirm", "true").body.contains("<h1>Done</h1>"));
        assertFalse(user("boss").isMaster());
    }

    @Test
    public void removingAUserAsksFirstAndOnlyAMasterMay() throws Exception
    {
        makeUser("removed", null, false);
        // bob is refused before any confirmation step.
        assertTrue(WebAppServer.signIn("bob").post(CMD + "remove_user", "userName", "removed", "confirm", "false")
                .body.contains(NOT_ALLOWED + "remove_user."));
        WebAppServer.Client admin = WebAppServer.signIn("admin");
        // The GET only asks, so the user stays valid until the confirmed POST.
        WebAppServer.Response ask = admin.get(CMD + "remove_user?userName=removed");
        assertTrue(ask.body, ask.body.contains("<h1>Remove user removed?</h1>"));
        assertTrue(user("removed").isValid());
        assertTrue(admin.post(CMD + "remove_user", "userName", "removed", "confirm", "false").body.contains("<h1>Done</h1>"));
        assertFalse(user("removed").isValid());
    }

    @Test
    public void directoryUsersGoThroughTheBucketIntoTheServerInOneBatch() throws Exception
    {
        WebAppServer.Client admin = WebAppServer.signIn("admin");
        assertTrue(admin.get(CMD + "ldap_search").body.contains("Corp directory</a>"));
        // ldap_url is the URL-encoded DN "cn=writers,dc=corp,dc=local" in the "corp" directory.
        WebAppServer.Response writers = admin.get(CMD + "ldap_search?ldap_database=corp&ldap_url=cn%3Dwriters%2Cdc%3Dcorp%2Cdc%3Dlocal");
        assertTrue(writers.body, writers.body.contains(">frank</a> Frank Example frank@localhost"));

        // With is_groups=true the group DN is expanded into its members, who appear as hidden
        // "uids" fields.
        WebAppServer.Response bucket = admin.get(CMD + "selected_users?ldap_url=cn%3Dwriters%2Cdc%3Dcorp%2Cdc%3Dlocal"
                + "&is_database=false&is_groups=true&group_database=corp");
        assertTrue(bucket.body, bucket.body.contains("name=\"uids\" value=\"erin\"") && bucket.body.contains("name=\"uids\" value=\"frank\""));
        // the same group twice: each member once
        WebAppServer.Response twice = admin.get(CMD + "selected_users?ldap_url=cn%3Dwriters%2Cdc%3Dcorp%2Cdc%3Dlocal"
                + "&is_database=false&is_groups=true&group_database=corp&ldap_url=cn%3Dwriters%2Cdc%3Dcorp%2Cdc%3Dlocal"
                + "&is_database=false&is_groups=true&group_database=corp");
        // A split with limit -1 keeps trailing empty pieces, so n matches give n+1 pieces; one
        // frank field gives 2 pieces and a count of 1.
        assertEquals(twice.body, 1, twice.body.split("name=\"uids\" value=\"frank\"", -1).length - 1);
        // erin is registered already: only frank is taken on
        WebAppServer.Response review = admin.post(CMD + "selected_users", "uids", "frank", "login_ids", "frank", "display_names",
            "Frank Example", "full_names", "Frank Example", "emails", "frank@localhost", "database_names", "corp", "databases", "corp",
            "preferred_uis", "ccstd", "is_masters", "false");
        // The review page counts only frank.
        assertTrue(review.body, review.body.contains("value=\"Add 1 users\""));
        // add_users posts no form fields; it acts on the batch that the selected_users POST left
        // in this client's session.
        assertTrue(admin.post(CMD + "add_users").body.contains("<h1>Done</h1>"));
        CSUser frank = user("frank");
        assertEquals(12, frank.getKind());
        // The new user is tied to the directory the batch named.
        assertEquals("corp", frank.getUserDatabase().getName());
        assertEquals("ccstd", frank.getPreferredUI());
        // the same batch again: the server refuses it
        assertTrue(admin.post(CMD + "add_users").body.contains("<h1>Error</h1>"));
        // nothing in the session
        assertTrue(WebAppServer.signIn("admin").post(CMD + "add_users").body.contains("Select the users to add."));
    }

    @Test
    public void rolesOnANodeAndTheUsersHoldingThem() throws Exception
    {
        WebAppServer.Client admin = WebAppServer.signIn("admin");
        // The roles page lists each role carol holds on the node; she holds one.
        WebAppServer.Response roles = admin.post(CMD + "get_roles_for_user", "vpath", "/default/main", "principalName", "carol");
        assertTrue(roles.body, roles.body.contains("Carol Reviewer</span></td><td>reviewer</td>"));
        assertTrue(roles.body, roles.body.contains("<p>1 roles.</p>"));

        // parent_field names the generated select, and default_user marks the preselected option.
        WebAppServer.Response picker = admin.get(CMD + "get_users_with_roles?vpath=/default/main&role=author&parent_field=owner&default_user=bob");
        assertTrue(picker.body, picker.body.contains("<select name=\"owner\">"));
        assertTrue(picker.body, picker.body.contains("<option value=\"bob\" selected>") && picker.body.contains("<option value=\"alice\">"));
        // carol does not hold the author role on this node, so she is not offered.
        assertFalse(picker.body, picker.body.contains("carol"));
        // the vpath is required
        assertTrue(admin.get(CMD + "get_users_with_roles?role=author").body.contains("<h1>Error</h1>"));
    }

    @Test
    public void theChooserSearchesUsersOrGroupsAndHandsTheChoiceBack() throws Exception
    {
        WebAppServer.Client bob = WebAppServer.signIn("bob");
        // The GET returns the search form, which sends search_mode=1 back on submit.
        WebAppServer.Response form = bob.get(CMD + "user_group_chooser?user_type=15&callback=iwSet_userName");
        assertTrue(form.body, form.body.contains("<input type=\"hidden\" name=\"search_mode\" value=\"1\"/>"));
        // The name "Reviewer" matches carol's full name, and the hit calls the opener's callback
        // with her login name.
        WebAppServer.Response users = bob.post(CMD + "user_group_chooser", "search_mode", "1", "user_type", "15",
            "callback", "iwSet_userName", "name", "Reviewer");
        assertTrue(users.body, users.body.contains("opener.iwSet_userName('carol')"));
        assertTrue(users.body, users.body.contains("<p>1 found.</p>"));
        // user_type is not sent here and group_type is; the trailing * matches the "editors"
        // group, listed with its name and display name.
        WebAppServer.Response groups = bob.post(CMD + "user_group_chooser", "group_type", "0", "name", "edit*");
        assertTrue(groups.body, groups.body.contains("<li>editors\nEditors</li>"));
        // a callback must be a plain function name
        assertFalse(bob.post(CMD + "user_group_chooser", "user_type", "15", "callback", "alert(1)").body.contains("alert"));
    }

    @Test
    public void aUserSearchWithoutAHitFindsNoneAndAnEmailWildcardFindsTheUser() throws Exception
    {
        // A name with no match gives a count of zero rather than an error.
        WebAppServer.Response r = WebAppServer.signIn("bob").post(CMD + "user_group_search", "search_mode", "1", "user_type", "15",
            "name", "nobody");
        assertTrue(r.body, r.body.contains("<p>0 found.</p>"));
        // A leading * in the email pattern matches a full address.
        r = WebAppServer.signIn("bob").post(CMD + "user_group_search", "search_mode", "1", "user_type", "15", "email", "*carol@localhost");
        assertTrue(r.body, r.body.contains("<p>1 found.</p>"));
    }

    @Test
    public void theCacheFlushCallsTheAdminUIOfTheConfiguredWebServer() throws Exception
    {
        WebAppServer.Client admin = WebAppServer.signIn("admin");
        // the command's own reading of iw.cfg [iwwebd]
        String port = FlushAdminUICacheCommand.IWWEBD_PORT;
        // A one-element array lets the anonymous handler store the query it received where the
        // test can read it.
        final String[] asked = new String[1];
        HttpServer webd = null;
        try
        {
            // A backlog of 0 leaves the queue length to the system default.
            webd = HttpServer.create(new InetSocketAddress(FlushAdminUICacheCommand.IWWEBD_HOST,
                    port.length() == 0 ? 80 : Integer.parseInt(port.substring(1))), 0);
            webd.createContext("/iw-admin/action/iw.admin.flushUserCache", new HttpHandler()
            {
                public void handle(HttpExchange exchange) throws IOException
                {
                    // The raw query is recorded so the assertion sees it exactly as sent, without
                    // decoding.
                    asked[0] = exchange.getRequestURI().getRawQuery();
                    // The length 2 matches the two bytes of "ok" written below.
                    exchange.sendResponseHeaders(200, 2);
                    OutputStream out = exchange.getResponseBody();
                    out.write("ok".getBytes("UTF-8"));
                    out.close();
                }
            });
            webd.start();
        }
        catch (BindException busy)
        {
            webd = null; // another program serves the port: only the outcome is checked
        }
        try
        {
            // The flush reports success whether or not a server answered.
            assertTrue(admin.get(CMD + "flush_admin_ui_cache").body.contains("<h1>Done</h1>"));
            if (webd != null)
            {
                // The command passes the caller's session string, i.e. its IWAUTH cookie value, as
                // the only query parameter.
                assertEquals("iw_sessionstring=" + admin.getCookie("IWAUTH"), asked[0]);
            }
        }
        finally
        {
            if (webd != null)
            {
                // A delay of 0 stops the stub at once, so the call below finds no listener.
                webd.stop(0);
            }
        }
        if (webd != null)
        {
            // nobody listening: the failure is only logged
            assertTrue(admin.get(CMD + "flush_admin_ui_cache").body.contains("<h1>Done</h1>"));
        }
    }
}
