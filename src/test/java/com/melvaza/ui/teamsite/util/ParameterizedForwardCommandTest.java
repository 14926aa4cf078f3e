package com.melvaza.ui.teamsite.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.melvaza.ui.teamsite.WebAppServer;

/**
 * The start command forwards to the page its application names (iw.teamsite.home_forward).
 */
public class ParameterizedForwardCommandTest
{
    private static final String START = "/command/iw.teamsite.util.parameterized_forward";

    @Test
    public void theStartCommandShowsTheApplicationsHomePageAndFailsForAnUnknownApplication() throws Exception
    {
        WebAppServer.Client bob = WebAppServer.signIn("bob");
        try
        {
            WebAppServer.Response r = bob.post(START, "iw_which_ui", "nosuch");
            assertTrue(r.body, r.body.contains("<h1>Error</h1>") && r.body.contains("No page is set up for this request."));
        }
        finally
        {
            // the UI asked for is kept as bob's preference: back to his own (ccstd)
            WebAppServer.Response r = bob.post(START, "iw_which_ui", "ccstd");
            assertTrue(r.body, r.body.contains("<h1>Start</h1>") && r.body.contains("Signed in as <span class=\"user\">bob</span>"));
        }
        assertTrue(bob.get(START).body.contains("<h1>Start</h1>"));
    }
}
