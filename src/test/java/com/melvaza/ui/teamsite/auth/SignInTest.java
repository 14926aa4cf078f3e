/*
 * Drives sign-in through an HTTP client against the web app, as a browser would. The root
 * redirects to the start command, which shows a login form until a POST with good credentials. The
 * success test checks the start page, then turns the IWAUTH cookie back into a user through the
 * SDK client factory. A second GET with no credentials proves the cookie alone keeps the session.
 * The failure test expects the form again with a message and no cookie.
 */
package com.melvaza.ui.teamsite.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Test;

import com.melvaza.ui.teamsite.WebAppServer;

/**
 * Sign-in as a user does it: the login page, a seed user's password, the IWAUTH cookie.
 */
public class SignInTest
{
    /**
     * The same path serves the login form on GET and takes the credentials on POST.
     */
    private static final String START = "/command/iw.teamsite.util.parameterized_forward";

    @Test
    public void aSeedUserSignsInAndTheCookieKeepsTheSession() throws Exception
    {
        WebAppServer.Client browser = new WebAppServer.Client();
        WebAppServer.Response welcome = browser.get("/");
        // The root answers with a redirect; the failure message prints the whole response.
        assertTrue(welcome.toString(), welcome.location.endsWith(START));
        WebAppServer.Response login = browser.get(START);
        assertTrue(login.body, login.body.contains("name=\"iw_password\""));

        WebAppServer.Response start = browser.post(START, "iw_user", "alice", "iw_password", "alice");
        assertEquals(start.toString(), 200, start.status);
        assertTrue(start.body, start.body.contains("Signed in as <span class=\"user\">alice</span>"));
        assertTrue(start.body, start.body.contains("/command/iw.teamsite.filesys.get_stores"));
        String ticket = browser.getCookie("IWAUTH");
        assertNotNull(ticket);
        // The cookie value is used as a ticket for the client factory, so getting the seed user's
        // name back shows the cookie is a live session for that user.
        assertEquals("alice", CSClientContext.getFactory().getClient(ticket, Locale.ENGLISH, "iw-cc", null)
                .getCurrentUser().getName());

        // No credentials are sent here, so only the cookie the client kept from the POST can
        // produce the signed-in page.
        WebAppServer.Response again = browser.get(START);
        assertTrue(again.body, again.body.contains("Signed in as <span class=\"user\">alice</span>"));
    }

    @Test
    public void aWrongPasswordShowsTheLoginPageWithTheMessage() throws Exception
    {
        WebAppServer.Client browser = new WebAppServer.Client();
        WebAppServer.Response r = browser.post(START, "iw_user", "alice", "iw_password", "bob");
        assertTrue(r.body, r.body.contains("The user name or the password is wrong."));
        assertTrue(r.body, r.body.contains("name=\"iw_password\""));
        // A failed login must leave the client with no session cookie.
        assertNull(browser.getCookie("IWAUTH"));
    }
}
