package com.melvaza.ui.base.impl.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.melvaza.ui.teamsite.WebAppServer;

/**
 * The web application with its real configuration: an unknown command id shows the error page.
 */
public class WebAppErrorPageTest
{
    @Test
    public void anUnknownCommandShowsTheErrorPage() throws Exception
    {
        WebAppServer.Response r = new WebAppServer.Client().get("/command/nosuch");
        assertEquals(r.toString(), 404, r.status);
        assertTrue(r.body, r.body.contains("<h1>Error</h1>"));
        assertTrue(r.body, r.body.contains("There is no command nosuch."));
    }
}
