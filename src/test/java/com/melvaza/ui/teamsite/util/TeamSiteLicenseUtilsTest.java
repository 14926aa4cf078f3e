/*
 * Checks, with no licence refresh in this test, that the program reports itself unlicensed. The
 * publicInfo page shows site publishing as not licensed and the PRODUCT row with an empty value
 * marked FRESH. The static checks for site publishing and for targeting both answer false.
 */
package com.melvaza.ui.teamsite.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.melvaza.ui.teamsite.WebAppServer;

/**
 * The licence values are read at start from the registry stand-in, which holds no licence.
 */
public class TeamSiteLicenseUtilsTest
{
    @Test
    public void theProgramStartsUnlicensed() throws Exception
    {
        WebAppServer.Response r = new WebAppServer.Client().get("/CommandLineServlet?command=publicInfo");
        assertTrue(r.body, r.body.contains("<td id=\"sitepublisher\">not licensed</td>"));
        assertTrue(r.body, r.body.contains("<tr><td>PRODUCT</td><td>\"\"</td><td>FRESH</td></tr>"));
        assertFalse("site publishing is licensed before the first refresh, not after it",
            TeamSiteLicenseUtils.isLicensedForSitePublisher());
        assertFalse(TeamSiteLicenseUtils.isLicensedForTargeting());
    }
}
