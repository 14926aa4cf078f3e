/*
 * Tests the command-line servlet over HTTP against the running web application. An unsigned
 * publicInfo request gets the installation page, while flush commands act on the licence cache
 * only when the user and password check passes. Each flush test first fills the cache through
 * /license/refresh, so a flush shows up as the licence key reading null. The @After method
 * refreshes again so that later tests find the cache filled.
 */
package com.melvaza.ui.teamsite.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URL;

import org.junit.After;
import org.junit.Test;

import com.melvaza.common100.caches.CacheIfc;
import com.melvaza.common100.caches.CacheManager;
import com.melvaza.ui.teamsite.WebAppServer;

/**
 * The command-line servlet: public information without sign-in, cache flushes after a password check.
 */
public class CommandLineServletTest
{
    /**
     * Both licenceCache() and the tool's "cache=" argument use this name, so the tool flushes the
     * same cache that the assertions read.
     */
    private static final String LICENCE_CACHE = "TeamSiteLicenseCache";

    /**
     * Runs after every test, including the flush test, which leaves the licence entry empty for
     * whatever runs next.
     */
    @After
    public void refreshTheLicenceCache() throws Exception
    {
        new WebAppServer.Client().get("/license/refresh");
    }

    @Test
    public void publicInfoShowsTheInstallationWithoutSignIn() throws Exception
    {
        WebAppServer.Response r = new WebAppServer.Client().post("/CommandLineServlet", "command", "publicInfo");
        assertEquals(r.toString(), 200, r.status);
        assertTrue(r.body, r.body.contains("<h1>Public information</h1>"));
        assertTrue(r.body, r.body.contains("<td id=\"version\">Melvaza "));
    }

    @Test
    public void theToolFlushesACacheWithAGoodPassword() throws Exception
    {
        // Without this refresh the key could already be absent, and the assertNull below would
        // pass without any flush.
        new WebAppServer.Client().get("/license/refresh");
        assertNotNull(licenceCache().get(TeamSiteLicenseUtils.TeamSiteLicenseKey.KEY));
        // The host and port come from the same base URL the Client uses, so CommandLineTool
        // reaches the server under test.
        URL base = new URL(WebAppServer.baseUrl());
        CommandLineTool.main(new String[] { "-server", base.getHost(), "-port", String.valueOf(base.getPort()),
            "-user", "admin", "-password", "admin", "-command", "flush", "cache=" + LICENCE_CACHE });
        assertNull(licenceCache().get(TeamSiteLicenseUtils.TeamSiteLicenseKey.KEY));
    }

    @Test
    public void aBadPasswordFlushesNothing() throws Exception
    {
        new WebAppServer.Client().get("/license/refresh");
        WebAppServer.Response r = new WebAppServer.Client().post("/CommandLineServlet", "command", "flushAll",
            "user", "admin", "password", "wrong");
        assertEquals(r.toString(), 500, r.status);
        assertTrue(r.body, r.body.contains("Check parameters supplied"));
        // The entry filled by the refresh above is still present, which shows that flushAll did
        // nothing after the failed password check.
        assertNotNull(licenceCache().get(TeamSiteLicenseUtils.TeamSiteLicenseKey.KEY));
    }

    private static CacheIfc licenceCache()
    {
        return CacheManager.getInstance().getCache(LICENCE_CACHE);
    }
}
