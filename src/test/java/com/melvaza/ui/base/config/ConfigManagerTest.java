/*
 * Loads a test resource folder through TestConfigs and checks what ConfigManager built from it:
 * the toolkit order, the order in which the three nested configs ran initialize, how values from
 * all toolkits combine, and the application parameters. The nested configs only record themselves
 * in the shared ORDER list and leave the loading to their base classes.
 */
package com.melvaza.ui.base.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.melvaza.ui.base.application.ApplicationManager;
import com.melvaza.ui.base.widget.config.UIConfig;

/**
 * Configuration loading: toolkit order, registry order, digested and property configs over all toolkits.
 */
public class ConfigManagerTest
{
    /**
     * Static, because the configs write to it during load, before the test holds any instance. It
     * outlives a single test, so the test clears it first.
     */
    static final List<String> ORDER = new ArrayList<String>();

    @Test
    public void loadsTheRegisteredConfigsInOrderFromAllToolkits() throws Exception
    {
        ORDER.clear();
        ConfigManager mgr = TestConfigs.load("com/melvaza/ui/base/config/order");

        // "default" comes first, followed by the other toolkits in the order the item and property
        // assertions below depend on.
        assertArrayEquals(new String[] { "default", "a-kit", "b-kit" }, mgr.getInstalledToolkits());
        // "Last saw Props" proves that Props was already initialized and reachable through
        // ConfigManager.instance() while Last ran. This works because TestConfigs.load installs
        // the manager for the duration of load.
        assertEquals("[Digested, Props, Last saw Props]", ORDER.toString());
        // One item per toolkit, in toolkit order, so digestion runs over every toolkit and not
        // only the first.
        assertEquals("[d1, a1, b1]", ((Digested) mgr.getConfig(Digested.class)).items.toString());
        Props props = (Props) mgr.getConfig(Props.class);
        assertEquals("a", props.getProperties().getProperty("key"));
        // "key" comes from a-kit and "other" from default, so the properties of different toolkits
        // are merged into one set.
        assertEquals("d", props.getProperties().getProperty("other"));
        // A config class that this folder doesn't load gives null rather than an exception.
        assertNull(mgr.getConfig(UIConfig.class));

        ApplicationManager apps = (ApplicationManager) mgr.getConfig(ApplicationManager.class);
        assertEquals("ccpro", apps.getDefaultApplication());
        assertEquals("ccpro", apps.getApplication("ccpro").getParameter("iw.default_ui"));
        assertEquals("global", apps.getApplication("ccstd").getParameter("iw.shared"));
        // ccstd gets the shared value but not ccpro's iw.default_ui, so application parameters are
        // kept per application.
        assertNull(apps.getApplication("ccstd").getParameter("iw.default_ui"));
    }

    /** Collects the item names of every toolkit. */
    public static class Digested extends DigestibleConfig
    {
        final List<String> items = new ArrayList<String>();

        public Digested()
        {
            // Names the root element the digestion matches in each toolkit.
            setTopElement("items");
        }

        public void initialize(ConfigManager mgr) throws ConfigurationException, FatalConfigurationException
        {
            // Recorded before super.initialize, so ORDER shows when each initialize started.
            ORDER.add("Digested");
            super.initialize(mgr);
        }

        /**
         * Receives each item name found; the list ends up as d1, a1, b1, as asserted above.
         */
        public void addItem(String name)
        {
            items.add(name);
        }

        public Object getConfigItem(String id)
        {
            return null;
        }

        public String[] getConfigItemIDs()
        {
            return new String[0];
        }
    }

    /** Properties of all toolkits. */
    public static class Props extends PropertyConfig
    {
        public void initialize(ConfigManager mgr) throws FatalConfigurationException
        {
            ORDER.add("Props");
            super.initialize(mgr);
        }
    }

    /** Loaded last; checks that Props is already there. */
    public static class Last implements Config
    {
        public void initialize(ConfigManager mgr)
        {
            // Looks up Props through the installed instance rather than the mgr argument, to check
            // what other code would see during loading.
            ORDER.add("Last" + (ConfigManager.instance().getConfig(Props.class) != null ? " saw Props" : ""));
        }

        public Object getConfigItem(String id)
        {
            return null;
        }

        public String[] getConfigItemIDs()
        {
            return new String[0];
        }
    }
}
