/*
 * Builds a ContextSetImpl over FakeRequest parameters under a test configuration installed for the
 * whole class. It checks how request parameters are bound onto context beans and how contexts are
 * keyed, found and created. Bean and Entry cover the kinds of properties declared through
 * ParamProperty. Base, Impl and Unbound cover looking up a context class through a configured
 * implementation.
 */
package com.melvaza.ui.base.impl.context;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.melvaza.ui.base.FakeRequest;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.config.ConfigManager;
import com.melvaza.ui.base.config.TestConfigs;
import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextCreateException;
import com.melvaza.ui.base.context.ContextNotFoundException;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.context.ParamProperty;
import com.melvaza.ui.base.util.BooleanContext;
import com.melvaza.ui.base.util.CGIContext;

/**
 * Parameter binding and context lookup rules of the ContextSet.
 */
public class ContextSetImplTest
{
    private static ConfigManager previous;

    @BeforeClass
    public static void useTestConfig() throws Exception
    {
        previous = TestConfigs.use("com/melvaza/ui/base/impl/context/conf");
    }

    @AfterClass
    public static void restoreConfig()
    {
        TestConfigs.restore(previous);
    }

    private static ContextSetImpl set(String... params)
    {
        return new ContextSetImpl(FakeRequest.create(params), null, null);
    }

    @Test
    public void bindsPrefixedSimpleArrayIndexedAndNestedProperties() throws Exception
    {
        // Traced: "x." is the prefix for the id x, so the unprefixed "name" is ignored. "7" is
        // converted to int, and the two tags values form an array. Each repeated x.item calls
        // setItem with its position. entry[1] is listed before entry[0], but setEntries uses
        // List.add(i, e), so the test passes only if index 0 is bound before index 1. "on" sets
        // the boolean over to true.
        ContextSetImpl cs = set("x.name", "n1", "name", "unprefixed", "x.count", "7", "x.tags", "a", "x.tags", "b",
                "x.item", "i0", "x.item", "i1", "x.entry[1].path", "/p1", "x.entry[0].path", "/p0", "x.entry[0].over", "on");
        Bean b = (Bean) cs.getContext(Bean.class, "x", true);
        assertEquals("n1", b.name);
        assertEquals(7, b.count);
        assertArrayEquals(new String[] { "a", "b" }, b.tags);
        assertEquals("[0=i0, 1=i1]", b.items.toString());
        assertEquals(2, b.entries.size());
        assertEquals("/p0", b.entries.get(0).path);
        assertTrue(b.entries.get(0).over);
        assertEquals("/p1", b.entries.get(1).path);
    }

    @Test
    public void bindsThroughAStaticMappingAndFromASourceId() throws Exception
    {
        // CGIContext takes the unprefixed cgi and program parameters. The descriptor makes
        // BooleanContext read workflow.flag while being stored with a null id, which is why the
        // null-id lookup finds it.
        ContextSetImpl cs = set("cgi", "run.cgi", "program", "perl", "workflow.flag", "true");
        CGIContext cgi = (CGIContext) cs.getContext(CGIContext.class, true);
        assertEquals("run.cgi", cgi.getCGI());
        assertEquals("perl", cgi.getProgram());
        BooleanContext flag = (BooleanContext) cs.getContext(
                new CommandContextDescriptor(BooleanContext.class, null, BooleanContext.class, "workflow"));
        assertTrue(flag.isTrue());
        assertSame(flag, cs.findContext(BooleanContext.class, null));
    }

    @Test
    public void aBadValueIsAValidationError()
    {
        // With the third argument true, the failed int conversion surfaces as a
        // ContextValidationException whose message names the parameter x.count.
        try
        {
            set("x.count", "seven").getContext(Bean.class, "x", true);
            fail();
        }
        catch (ContextValidationException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("x.count"));
        }
        try
        {
            set("x.count", "seven").getContext(Bean.class, "x");
            fail();
        }
        catch (ContextCreateException e)
        {
            assertTrue(e.getCause() instanceof ContextValidationException);
        }
    }

    @Test
    public void contextsAreKeyedByClassAndIdWithEmptyIdAsNull() throws Exception
    {
        ContextSetImpl cs = set("force_ui.flag", "true", "banner.flag", "false");
        BooleanContext forceUi = (BooleanContext) cs.getContext(BooleanContext.class, "force_ui");
        BooleanContext banner = (BooleanContext) cs.getContext(BooleanContext.class, "banner");
        // Different ids give separate instances, and asking again for an existing class and id
        // returns the same instance.
        assertNotSame(forceUi, banner);
        assertTrue(forceUi.isTrue());
        assertTrue(banner.isFalse());
        assertSame(forceUi, cs.getContext(BooleanContext.class, "force_ui", true));
        // A lookup without an id doesn't match contexts stored under an id.
        assertNull(cs.findContext(BooleanContext.class));
        BooleanContext plain = (BooleanContext) cs.getContext(BooleanContext.class, "");
        // The empty id is stored as null.
        assertSame(plain, cs.findContext(BooleanContext.class, null));
        // An ErrorContext is present even though no request parameter asked for one.
        assertNotNull(cs.findContext(ErrorContext.class));
    }

    @Test
    public void aBaseClassFindsItsImplementation() throws Exception
    {
        ContextSetImpl cs = set();
        // findContext only looks and never creates.
        assertNull(cs.findContext(Base.class));
        // Asking for the abstract Base creates Impl. Lookups by Impl and by the superclass
        // AbstractContext then both return that same instance.
        Context created = cs.getContext(Base.class);
        assertTrue(created instanceof Impl);
        assertSame(created, cs.getContext(Impl.class));
        assertSame(created, cs.findContext(AbstractContext.class));
        try
        {
            // A class with no configured implementation gives ContextNotFoundException.
            cs.getContext(Unbound.class);
            fail();
        }
        catch (ContextNotFoundException expected)
        {
            // no implementation configured
        }
    }

    /** A bean with every kind of bound property. */
    public static class Bean extends AbstractContext
    {
        String name;
        int count;
        String[] tags;
        List<String> items = new ArrayList<String>();
        List<Entry> entries = new ArrayList<Entry>();

        public ParamProperty[] getNeededProperties()
        {
            // A single-argument ParamProperty uses the same name for the property and the
            // parameter, so "name" binds x.name. ("entries", "entry") binds x.entry[...] onto
            // setEntries, and "readOnly" has no setter and gets no parameter here.
            return new ParamProperty[] { new ParamProperty("name"), new ParamProperty("count"), new ParamProperty("tags"),
                    new ParamProperty("item"), new ParamProperty("entries", "entry"), new ParamProperty("readOnly", "ro") };
        }

        /**
         * Bean returns true and gets its properties bound; Base returns false and declares no
         * properties.
         */
        public boolean doBeanInitialize()
        {
            return true;
        }

        public void create(String id, Context.ScopeAccess scope)
        {
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public void setCount(int count)
        {
            this.count = count;
        }

        public void setTags(String[] tags)
        {
            this.tags = tags;
        }

        /**
         * An indexed setter. Recording "i=v" makes both the index and the value visible to the
         * assertion.
         */
        public void setItem(int i, String v)
        {
            items.add(i + "=" + v);
        }

        public void setEntries(int i, Entry e)
        {
            // List.add(i, e) throws IndexOutOfBoundsException if i exceeds the current size, so
            // indexes have to arrive in ascending order.
            entries.add(i, e);
        }
    }

    /** A nested bean. */
    public static class Entry
    {
        String path;
        boolean over;

        /**
         * Entry is not a context, so it declares its properties through a static method, and
         * nested parameters such as x.entry[0].path bind onto it.
         */
        public static ParamProperty[] getNeededProperties()
        {
            return new ParamProperty[] { new ParamProperty("path"), new ParamProperty("over") };
        }

        public void setPath(String path)
        {
            this.path = path;
        }

        public void setOver(boolean over)
        {
            this.over = over;
        }
    }

    /** A base class bound to Impl in the test configuration. */
    public abstract static class Base extends AbstractContext
    {
        public ParamProperty[] getNeededProperties()
        {
            return new ParamProperty[0];
        }

        public boolean doBeanInitialize()
        {
            return false;
        }

        public void create(String id, Context.ScopeAccess scope)
        {
        }
    }

    /** The implementation of Base. */
    public static class Impl extends Base
    {
    }

    /** A base class without implementation. */
    public abstract static class Unbound extends Base
    {
    }
}
