/*
 * Runs the favorite commands as a signed-in user and checks both the pages and the stored
 * favorites XML in the user's iw.filesys.favorite property. The first test adds a file from a
 * folder listing, finds it on the Favorites page and renames it, cancelling once first, and then
 * removes it. The second test covers the refusal for configuration branches and the cap set by
 * AddFavoriteCommand.MAX_FAVORITES. Each folder comes from a new workarea, so vpaths differ
 * between tests.
 */
package com.melvaza.ui.teamsite.filesys.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.melvaza.cssdk.common.CSNameValuePair;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.ui.teamsite.WebAppServer;
import com.melvaza.ui.teamsite.filesys.BrowseJobsTest;
import com.melvaza.ui.teamsite.filesys.TestWorkareas;

/**
 * Favorites as a user keeps them: added from a directory page, listed with their labels, renamed, removed; they are
 * kept in the user's preference iw.filesys.favorite on the content server.
 */
public class FavoriteJobsTest
{
    /**
     * Prefix to which each test appends the favorite command name.
     */
    private static final String FAV = "/command/iw.teamsite.filesys.favorite.";

    /** The stored favorites XML of a user. */
    private static String stored(String user) throws Exception
    {
        // Reads only the favorites property; a missing property or a null value gives "", so
        // contains checks still work.
        CSNameValuePair[] p = WebAppServer.sdk(user).getCurrentUser().getProperties(new String[] { "iw.filesys.favorite" });
        return (p.length == 0 || p[0].getValue() == null) ? "" : p[0].getValue();
    }

    /** A folder with the given number of files, in a new workarea of alice's. */
    private static CSDir folder(int files) throws Exception
    {
        // Each call creates a new workarea with a files folder holding f0.txt up to
        // f(files-1).txt.
        CSDir dir = WebAppServer.sdk("alice").getWorkarea(new CSVPath(TestWorkareas.create("alice")), true).getRootDir()
                .createChildDirectory("files");
        for (int i = 0; i < files; i++)
        {
            dir.createChildSimpleFile("f" + i + ".txt");
        }
        return dir;
    }

    @Test
    public void aFavoriteIsAddedFromAFolderRenamedAndRemoved() throws Exception
    {
        CSDir dir = folder(1);
        String vpath = dir.getVPath() + "/f0.txt";
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        WebAppServer.Response page = alice.get("/command/iw.teamsite.filesys.get_directory_contents?vpath=" + dir.getVPath());
        // The listing offers the file as a selectable checkbox.
        assertTrue(page.body, page.body.contains("<input type=\"checkbox\" name=\"vpath\" value=\"" + vpath + "\"/>"));
        WebAppServer.Response added = alice.post(FAV + "add_favorite", "vpath", vpath);
        assertTrue(added.body, added.body.contains("1 item(s) added to your favorites."));
        // The stored entry uses the file name as its label and keeps the path without the server
        // part.
        assertTrue(stored("alice"), stored("alice").contains("label=\"f0.txt\" vpath=\"" + new CSVPath(vpath).getPathNoServer() + "\""));

        // The Favorites page is reached through its link on the start page.
        WebAppServer.Response list = alice.get(BrowseJobsTest.link(alice.get("/command/iw.teamsite.util.parameterized_forward"), "Favorites"));
        assertTrue(list.body, BrowseJobsTest.rows(list).contains("f0.txt"));
        // Without new_favorite_label the command only asks for it, prefilled with the current
        // label.
        WebAppServer.Response prompt = alice.post(FAV + "rename_favorite", "favorite_label", "f0.txt", "vpath", vpath);
        assertTrue(prompt.body, prompt.body.contains("name=\"new_favorite_label\" value=\"f0.txt\""));
        // rename_action=cancel ignores the given label and returns to the Favorites page.
        WebAppServer.Response cancel = alice.post(FAV + "rename_favorite", "favorite_label", "f0.txt", "vpath", vpath,
                "new_favorite_label", "ignored", "rename_action", "cancel");
        assertTrue(cancel.body, cancel.body.contains("<h1>Favorites</h1>"));
        // rename_action=rename stores the new label.
        alice.post(FAV + "rename_favorite", "favorite_label", "f0.txt", "vpath", vpath, "new_favorite_label", "My file",
                "rename_action", "rename");
        assertTrue(stored("alice"), stored("alice").contains("label=\"My file\" vpath=\"" + new CSVPath(vpath).getPathNoServer() + "\""));
        assertTrue(BrowseJobsTest.rows(alice.get(FAV + "get_favorites")).contains("My file"));

        alice.post(FAV + "remove_favorite", "favorite_label", "My file", "vpath", vpath);
        // Once removed, no stored entry names the folder.
        assertFalse(stored("alice"), stored("alice").contains(dir.getVPath().getPathNoServer().toString()));
    }

    @Test
    public void configurationBranchesAndMoreThanFiftyFavoritesAreRefused() throws Exception
    {
        WebAppServer.Client dave = WebAppServer.signIn("dave");
        // A configuration branch is refused, and nothing about it is stored.
        WebAppServer.Response config = dave.post(FAV + "add_favorite", "vpath", "/default/iwconfig/main");
        assertTrue(config.body, config.body.contains("Configuration branches cannot be added to favorites."));
        assertFalse(stored("dave"), stored("dave").contains("iwconfig"));

        // One file more than the cap.
        CSDir dir = folder(AddFavoriteCommand.MAX_FAVORITES + 1);
        // The params array holds name/value pairs, so it needs twice as many slots as files.
        String[] params = new String[2 * (AddFavoriteCommand.MAX_FAVORITES + 1)];
        for (int i = 0; i < params.length / 2; i++)
        {
            params[2 * i] = "vpath";
            params[2 * i + 1] = dir.getVPath() + "/f" + i + ".txt";
        }
        WebAppServer.Response full = dave.post(FAV + "add_favorite", params);
        // Going over the cap is reported to the user.
        assertTrue(full.body, full.body.contains("You cannot have more than 50 favorites."));
        // Counts the stored entries from this folder by splitting on their shared vpath prefix.
        int kept = stored("dave").split("vpath=\"" + dir.getVPath().getPathNoServer() + "/").length - 1;
        // The count for this folder is only bounded, but the total number of Favorite elements
        // must equal the cap exactly.
        assertTrue(stored("dave"), kept > 0 && kept <= AddFavoriteCommand.MAX_FAVORITES);
        assertEquals(AddFavoriteCommand.MAX_FAVORITES, stored("dave").split("<Favorite ").length - 1);
    }
}
