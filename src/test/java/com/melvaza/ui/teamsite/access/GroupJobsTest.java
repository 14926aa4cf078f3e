/*
 * Exercises the group commands over HTTP as different seed users and then checks what they left in
 * the content store. The HTTP side goes through clients from WebAppServer.signIn, and the store
 * side through a fresh admin SDK client. All tests share the one embedded server started on first
 * use, and its store keeps each change. Each test therefore works on its own group name
 * ("newgroup", "team", "props"), so tests do not see each other's groups. Deleting commands follow
 * a two-step order: a GET only returns the confirmation page, and a POST carrying
 * confirm_delete.confirm performs the change.
 */
package com.melvaza.ui.teamsite.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.access.CSPrincipal;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.ui.teamsite.WebAppServer;

/**
 * Groups as their managers reach them: the group list with its group links, creating a group, its
 * properties, its members with the user and group search widgets, removing members and groups.
 */
public class GroupJobsTest
{
    /**
     * Command paths are this prefix plus the command name; the refusal text is NOT_ALLOWED plus
     * the command name plus ".", e.g. NOT_ALLOWED + "list_groups.".
     */
    private static final String CMD = "/command/iw.teamsite.access.";
    private static final String NOT_ALLOWED = "You are not allowed to run the command iw.teamsite.access.";

    /**
     * Opens a new admin SDK client on each call, so every assertion reads the store as it is at
     * that moment rather than a cached object. A name with no group still yields an object, whose
     * isValid() is then false, as the checks on "alicegroup" and "props" rely on.
     */
    private static CSGroup group(String name) throws Exception
    {
        return WebAppServer.sdk("admin").getGroup(name, false);
    }

    /** A new group made through the SDK, managed by the given user. */
    private static void makeGroup(String name, String manager) throws Exception
    {
        // The group starts with no user or group members and the given user as its only manager.
        // Its display name and description are derived from the name, e.g. "props" gets "props
        // display", which the property page test expects to see.
        CSClient sdk = WebAppServer.sdk("admin");
        sdk.getPrincipalManager().createTSGroup(name, new CSUser[0], new CSGroup[0],
            new CSUser[] { sdk.getUser(manager, true) }, name + " display", name + " description");
    }

    /**
     * Consumes the iterator, so each check needs a fresh getUsers/getGroups call. The list keeps
     * iteration order, and the tests compare its toString, e.g. "[dave]".
     */
    private static List<String> names(CSIterator principals)
    {
        List<String> names = new ArrayList<String>();
        while (principals.hasNext())
        {
            names.add(((CSPrincipal) principals.next()).getName());
        }
        return names;
    }

    @Test
    public void aMasterCreatesAGroupAfterThePromptAndOnlyOnce() throws Exception
    {
        WebAppServer.Client admin = WebAppServer.signIn("admin");
        assertTrue(admin.get(CMD + "create_group").body.contains("<h1>New group</h1>"));
        // A name of a single space is treated as no name at all.
        assertTrue(admin.post(CMD + "create_group", "name", " ").body.contains("Please enter a name."));
        assertTrue(admin.post(CMD + "create_group", "name", "newgroup", "display_name", "Made", "description", "A new one")
                .body.contains("<h1>Done</h1>"));
        CSGroup made = group("newgroup");
        assertEquals("Made", made.getFullName());
        assertEquals("A new one", made.getDescription());
        // The creating master becomes the only administrator of the new group.
        assertEquals("[admin]", names(made.getAdministrators()).toString());
        assertTrue(admin.post(CMD + "create_group", "name", "newgroup").body.contains("The group newgroup already exists."));
        // alice is not a master, so her request is refused; the next line confirms no group was
        // made.
        assertTrue(WebAppServer.signIn("alice").post(CMD + "create_group", "name", "alicegroup")
                .body.contains("alice is not allowed to create groups."));
        assertFalse(group("alicegroup").isValid());
    }

    @Test
    public void theGroupListLinksEachGroupForThoseWhoManageGroups() throws Exception
    {
        // The expected link carries the group name in the query and "name(description)" as its
        // title.
        WebAppServer.Response all = WebAppServer.signIn("admin").get(CMD + "list_groups?filter=all");
        assertTrue(all.body, all.body.contains("<a href=\"/iw-cc/command/iw.teamsite.access.list_group_members?groupName=reviewers\""
                + " title=\"reviewers(Reviewers of the main branch)\"><img src=\"/iw-cc/teamsite/images/command_icons/icn_group.gif\""
                + " alt=\"Group\"/>reviewers</a>"));
        // filter=managed_by narrows the list to bob's groups: editors is listed and reviewers is
        // not.
        WebAppServer.Response managed = WebAppServer.signIn("bob").get(CMD + "list_groups?filter=managed_by");
        assertTrue(managed.body, managed.body.contains("groupName=editors\"") && !managed.body.contains("groupName=reviewers\""));
        // carol manages no group, so the list command itself is refused.
        assertTrue(WebAppServer.signIn("carol").get(CMD + "list_groups").body.contains(NOT_ALLOWED + "list_groups."));
    }

    @Test
    public void aManagerAddsListsAndRemovesMembersOfHisGroup() throws Exception
    {
        // bob becomes the manager of "team", which is what lets him run the member commands on it.
        makeGroup("team", "bob");
        WebAppServer.Client bob = WebAppServer.signIn("bob");
        WebAppServer.Response page = bob.get(CMD + "list_group_members?groupName=team");
        // the user and group search widgets of the add forms
        assertTrue(page.body, page.body.contains("<input type=\"text\" id=\"userName\" name=\"userName\" value=\"\""));
        // The search widgets' links are HTML-escaped, hence &amp; between the query parameters.
        assertTrue(page.body, page.body.contains("user_group_chooser?user_type=15&amp;callback=iwSet_userName"));
        assertTrue(page.body, page.body.contains("user_group_chooser?group_type=0&amp;callback=iwSet_groupName"));

        // The user and the group are added in separate POSTs, one member kind per request.
        assertTrue(bob.post(CMD + "add_group_members", "parent.groupName", "team", "userName", "dave").body.contains("<h1>Done</h1>"));
        assertTrue(bob.post(CMD + "add_group_members", "parent.groupName", "team", "groupName", "reviewers").body.contains("<h1>Done</h1>"));
        // Adding the group to itself is refused, and the membership checks below show nothing was
        // added.
        assertTrue(bob.post(CMD + "add_group_members", "parent.groupName", "team", "groupName", "team")
                .body.contains("A group cannot be a member of itself."));
        assertEquals("[dave]", names(group("team").getUsers(false)).toString());
        assertEquals("[reviewers]", names(group("team").getGroups(false)).toString());
        // carol manages no group; bob does not manage reviewers
        assertTrue(WebAppServer.signIn("carol").post(CMD + "add_group_members", "parent.groupName", "team", "userName", "carol")
                .body.contains(NOT_ALLOWED + "add_group_members."));
        // bob is refused here because he does not manage reviewers, even though he manages another
        // group.
        assertTrue(bob.post(CMD + "add_group_members", "parent.groupName", "reviewers", "userName", "bob")
                .body.contains(NOT_ALLOWED + "add_group_members."));
        WebAppServer.Response readOnly = bob.get(CMD + "list_group_members?groupName=reviewers");
        // On a group the viewer cannot manage, the page shows an inactive placeholder instead of
        // the search widgets.
        assertTrue(readOnly.body, readOnly.body.contains("<span class=\"iw-teamsite-search-inactive\"></span>"));

        // filter=collapsed lists only direct members: dave and the reviewers group link, but not
        // carol, who belongs to team only through reviewers.
        WebAppServer.Response direct = bob.get(CMD + "list_group_members?groupName=team&filter=collapsed");
        assertTrue(direct.body, direct.body.contains(">Dave Branchadmin</span>") && direct.body.contains(">reviewers</a>"));
        assertFalse(direct.body, direct.body.contains("Carol Reviewer"));
        WebAppServer.Response all = bob.get(CMD + "list_group_members?groupName=team&filter=expanded");
        // filter=expanded also lists nested members, marking each with the group it comes through.
        assertTrue(all.body, all.body.contains(">Carol Reviewer</span>\n(in reviewers)"));

        // A GET only asks for confirmation; the next line shows dave is still a member.
        WebAppServer.Response ask = bob.get(CMD + "remove_group_member?parent.groupName=team&userName=dave&groupName=reviewers");
        assertTrue(ask.body, ask.body.contains("<h1>Remove members from team?</h1>"));
        assertEquals(1, names(group("team").getUsers(false)).size());
        // A single confirmed POST removes both the user and the group member.
        assertTrue(bob.post(CMD + "remove_group_member", "parent.groupName", "team", "userName", "dave", "groupName", "reviewers",
            "confirm_delete.confirm", "false").body.contains("<h1>Done</h1>"));
        assertEquals("[]", names(group("team").getUsers(false)).toString());
        assertEquals("[]", names(group("team").getGroups(false)).toString());
    }

    @Test
    public void theGroupPageSavesItsPropertiesAndRemovesItAfterConfirmation() throws Exception
    {
        // dave is the manager here, so he may edit and remove the group.
        makeGroup("props", "dave");
        WebAppServer.Client dave = WebAppServer.signIn("dave");
        WebAppServer.Response page = dave.get(CMD + "get_group?groupName=props");
        assertTrue(page.body, page.body.contains("name=\"display_name\" value=\"props display\""));
        assertTrue(dave.post(CMD + "set_group_properties", "groupName", "props", "display_name", "Props", "description", "Changed")
                .body.contains("<h1>Done</h1>"));
        assertEquals("Props", group("props").getFullName());
        assertEquals("Changed", group("props").getDescription());
        // bob does not manage props, so saving its properties is refused.
        assertTrue(WebAppServer.signIn("bob").post(CMD + "set_group_properties", "groupName", "props", "display_name", "Bob's")
                .body.contains(NOT_ALLOWED + "set_group_properties."));

        // The GET only asks, so the group stays valid until the confirmed POST.
        assertTrue(dave.get(CMD + "remove_group?groupName=props").body.contains("<h1>Remove group props?</h1>"));
        assertTrue(group("props").isValid());
        assertTrue(dave.post(CMD + "remove_group", "groupName", "props", "confirm_delete.confirm", "false").body.contains("<h1>Done</h1>"));
        assertFalse(group("props").isValid());
    }
}
