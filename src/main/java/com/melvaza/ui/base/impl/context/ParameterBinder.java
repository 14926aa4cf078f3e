/*
 * Binds request parameters onto bean setters by reflection. bind walks a ParamProperty list,
 * builds each parameter name from the prefix, and hands it to bindProperty, which prefers a
 * one-argument setter over a setter taking an int index first. Values go through convert, and
 * every setter call goes through invoke, which turns a setter failure into
 * ContextValidationException. getNeededProperties supplies the list, from the bean's own method
 * or, lacking one, from its simple setters. For an indexed setter whose element type declares that
 * method, bindNested creates one element per index found among the parameter names and binds it
 * recursively under the prefix param[index].
 */
package com.melvaza.ui.base.impl.context;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

import com.melvaza.ui.base.context.ContextUtils;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;

/**
 * Fills bean properties from request parameters, following a ParamProperty mapping: a simple property
 * gets the first value, an array property all values, an indexed setter <code>setX(int, T)</code> value
 * i at index i, and an indexed setter whose T declares <code>getNeededProperties()</code> one new T per
 * index, bound from <code>param[i].sub</code>. Properties without a setter are skipped.
 */
public final class ParameterBinder
{
    private ParameterBinder()
    {
    }

    /**
     * Calls <code>getNeededProperties()</code> on the bean, as an instance or a static method.
     * @param bean the bean
     * @return the mapping; for a class that declares none, its simple setters by name (may be null)
     */
    public static ParamProperty[] getNeededProperties(Object bean)
    {
        Method m;
        try
        {
            // getMethod sees only public methods, inherited ones included; a non-public one counts
            // as absent and leads to the setters-by-name fallback.
            m = bean.getClass().getMethod("getNeededProperties", new Class[0]);
        }
        catch (NoSuchMethodException e)
        {
            return propertiesByName(bean);
        }
        // A method of that name with another return type gives null, which bind treats as nothing
        // to bind.
        if (!ParamProperty[].class.equals(m.getReturnType()))
        {
            return null;
        }
        try
        {
            // setAccessible allows calling the public method of a non-public class; a static
            // method is called with a null target.
            m.setAccessible(true);
            return (ParamProperty[]) m.invoke(Modifier.isStatic(m.getModifiers()) ? null : bean, new Object[0]);
        }
        catch (IllegalAccessException e)
        {
            return null;
        }
        catch (InvocationTargetException e)
        {
            // An exception thrown inside the method is unwrapped and rethrown unchecked as the
            // cause, not as ContextValidationException.
            throw new IllegalStateException("getNeededProperties failed on " + bean.getClass().getName() + ": "
                    + e.getTargetException(), e.getTargetException());
        }
    }

    /**
     * The mapping of a bean that declares no <code>getNeededProperties()</code> (ConfirmContext, UserContext,
     * JobContext): each public one-argument setter of a String, a primitive, a wrapper or an array of them,
     * under its property name (<code>setUserName</code> reads <code>userName</code>).
     * @param bean the bean
     * @return the mapping, or null if there is no such setter
     */
    private static ParamProperty[] propertiesByName(Object bean)
    {
        java.util.List props = new java.util.ArrayList();
        Method[] methods = bean.getClass().getMethods();
        for (int i = 0; i < methods.length; i++)
        {
            Method m = methods[i];
            Class[] types = m.getParameterTypes();
            // Needs a name longer than "set", exactly one parameter, an instance method, and a
            // simple type or an array of one.
            if (m.getName().length() > 3 && m.getName().startsWith("set") && types.length == 1
                    && !Modifier.isStatic(m.getModifiers()) && isSimple(types[0].isArray() ? types[0].getComponentType() : types[0]))
            {
                // e.g. setUserName gives userName; overloads such as setX(String) and setX(int)
                // each add an entry, so a property can be listed twice.
                String property = Character.toLowerCase(m.getName().charAt(3)) + m.getName().substring(4);
                props.add(new ParamProperty(property));
            }
        }
        return props.isEmpty() ? null : (ParamProperty[]) props.toArray(new ParamProperty[props.size()]);
    }

    private static boolean isSimple(Class type)
    {
        // Number covers the numeric wrappers and any other Number subclass as well.
        return type == String.class || type.isPrimitive() || type == Boolean.class || Number.class.isAssignableFrom(type)
                || type == Character.class;
    }

    /**
     * Binds the bean from the request parameters named <code>prefix.param</code>.
     * @param bean the bean
     * @param props the mapping, may be null
     * @param prefix the context id (parameter prefix), may be null
     * @param req the request
     * @throws ContextValidationException if a value cannot be converted or a setter fails
     */
    public static void bind(Object bean, ParamProperty[] props, String prefix, HttpServletRequest req)
            throws ContextValidationException
    {
        // A null mapping, e.g. from a bean with no simple setters, binds nothing.
        if (props == null)
        {
            return;
        }
        for (int i = 0; i < props.length; i++)
        {
            // The parameter name comes from getParamName and the setter from getPropertyName, so
            // the two may differ.
            String param = ContextUtils.prefixContextID(prefix, props[i].getParamName());
            bindProperty(bean, props[i].getPropertyName(), param, req);
        }
    }

    private static void bindProperty(Object bean, String property, String param, HttpServletRequest req)
            throws ContextValidationException
    {
        String setterName = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
        Method simple = null;
        Method indexed = null;
        Method[] methods = bean.getClass().getMethods();
        for (int i = 0; i < methods.length; i++)
        {
            Method m = methods[i];
            if (!m.getName().equals(setterName) || Modifier.isStatic(m.getModifiers()))
            {
                continue;
            }
            Class[] types = m.getParameterTypes();
            // Among one-argument overloads the first found is kept unless a String one turns up,
            // which then replaces it.
            if (types.length == 1 && (simple == null || types[0] == String.class))
            {
                simple = m;
            }
            else if (types.length == 2 && types[0] == int.class)
            {
                indexed = m;
            }
        }
        // A one-argument setter wins over an indexed one; a parameter absent from the request
        // leaves the property unchanged.
        if (simple != null)
        {
            String[] values = req.getParameterValues(param);
            if (values != null)
            {
                bindSimple(bean, simple, param, values);
            }
        }
        else if (indexed != null)
        {
            Class type = indexed.getParameterTypes()[1];
            // Nested binding needs an element type that is neither String nor primitive and
            // declares a public getNeededProperties returning ParamProperty[].
            if (type != String.class && !type.isPrimitive() && hasNeededProperties(type))
            {
                bindNested(bean, indexed, type, param, req);
            }
            else
            {
                String[] values = req.getParameterValues(param);
                if (values != null)
                {
                    for (int i = 0; i < values.length; i++)
                    {
                        Object v = convert(values[i], type, param);
                        // Indexes follow the order of the values, e.g. values "a","b" give
                        // setX(0,a) and setX(1,b); an empty value is skipped for a primitive type
                        // and passed as null otherwise.
                        if (v != null || !type.isPrimitive())
                        {
                            invoke(bean, indexed, new Object[] { new Integer(i), v }, param);
                        }
                    }
                }
            }
        }
    }

    private static void bindSimple(Object bean, Method setter, String param, String[] values)
            throws ContextValidationException
    {
        Class type = setter.getParameterTypes()[0];
        if (type.isArray())
        {
            Class component = type.getComponentType();
            // One slot per value; empty values leave their slot at its default, e.g. "3","" for an
            // int[] gives {3, 0}.
            Object array = Array.newInstance(component, values.length);
            for (int i = 0; i < values.length; i++)
            {
                Object v = convert(values[i], component, param);
                if (v != null)
                {
                    Array.set(array, i, v);
                }
            }
            invoke(bean, setter, new Object[] { array }, param);
            return;
        }
        // A non-array setter gets only the first value.
        Object v = convert(values[0], type, param);
        // An empty value leaves a non-String property unchanged; a String setter receives the raw
        // value, "" included.
        if (v == null && type != String.class)
        {
            return;
        }
        invoke(bean, setter, new Object[] { v }, param);
    }

    private static void bindNested(Object bean, Method setter, Class type, String param, HttpServletRequest req)
            throws ContextValidationException
    {
        // Collects the distinct integer indexes of names like param[2].sub, sorted by the TreeSet,
        // e.g. items[3].a, items[0].b and items[3].c give 0 then 3.
        String start = param + "[";
        TreeSet indexes = new TreeSet();
        for (Enumeration e = req.getParameterNames(); e.hasMoreElements();)
        {
            String name = (String) e.nextElement();
            if (name.startsWith(start))
            {
                int end = name.indexOf(']', start.length());
                // At least one character must come between the brackets, so "param[]" is ignored.
                if (end > start.length())
                {
                    try
                    {
                        indexes.add(Integer.valueOf(name.substring(start.length(), end)));
                    }
                    catch (NumberFormatException ignore)
                    {
                        // not an index: not ours
                    }
                }
            }
        }
        for (Iterator it = indexes.iterator(); it.hasNext();)
        {
            Integer index = (Integer) it.next();
            Object element;
            try
            {
                // Each index gets a fresh element from the public no-argument constructor; any
                // failure aborts binding.
                Constructor c = type.getConstructor(new Class[0]);
                element = c.newInstance(new Object[0]);
            }
            catch (Exception e)
            {
                throw new ContextValidationException("cannot create " + type.getName() + " for parameter " + param, e);
            }
            // The element is bound fully under the prefix param[index] before the setter receives
            // it, and its conversion errors propagate.
            bind(element, getNeededProperties(element), param + "[" + index + "]", req);
            invoke(bean, setter, new Object[] { index, element }, param);
        }
    }

    private static boolean hasNeededProperties(Class type)
    {
        try
        {
            // True only when a public method of that name returns exactly ParamProperty[].
            return ParamProperty[].class.equals(type.getMethod("getNeededProperties", new Class[0]).getReturnType());
        }
        catch (NoSuchMethodException e)
        {
            return false;
        }
    }

    private static void invoke(Object bean, Method setter, Object[] args, String param) throws ContextValidationException
    {
        try
        {
            // Each failure keeps the parameter name in the message; the setter's own exception
            // becomes the cause once unwrapped.
            setter.invoke(bean, args);
        }
        catch (InvocationTargetException e)
        {
            Throwable t = e.getTargetException();
            throw new ContextValidationException("bad value for parameter " + param + ": " + t.getMessage(), t);
        }
        catch (IllegalAccessException e)
        {
            throw new ContextValidationException("cannot set parameter " + param + ": " + e.getMessage(), e);
        }
        catch (IllegalArgumentException e)
        {
            throw new ContextValidationException("bad value for parameter " + param + ": " + e.getMessage(), e);
        }
    }

    /**
     * Converts a parameter value; "" gives null for every type but String.
     * @param value the value
     * @param type the target type
     * @param param the parameter name, for the message
     * @return the converted value, or null
     * @throws ContextValidationException if the value does not fit the type
     */
    static Object convert(String value, Class type, String param) throws ContextValidationException
    {
        // String and Object targets get the raw value, null and surrounding blanks included; all
        // other types are trimmed first.
        if (type == String.class || type == Object.class)
        {
            return value;
        }
        if (value == null)
        {
            return null;
        }
        String v = value.trim();
        // Blank after trimming gives null, e.g. "  " for an int.
        if (v.length() == 0)
        {
            return null;
        }
        try
        {
            if (type == boolean.class || type == Boolean.class)
            {
                // Accepted case-insensitively: true, on, yes or 1, and false, off, no or 0;
                // anything else, e.g. "y", fails.
                if ("true".equalsIgnoreCase(v) || "on".equalsIgnoreCase(v) || "yes".equalsIgnoreCase(v) || "1".equals(v))
                {
                    return Boolean.TRUE;
                }
                if ("false".equalsIgnoreCase(v) || "off".equalsIgnoreCase(v) || "no".equalsIgnoreCase(v) || "0".equals(v))
                {
                    return Boolean.FALSE;
                }
                throw new IllegalArgumentException("not a boolean");
            }
            if (type == int.class || type == Integer.class)
            {
                // Integer.valueOf rejects overflow and decimals, e.g. "3000000000" or "1.5", which
                // the catch below reports as ContextValidationException.
                return Integer.valueOf(v);
            }
            if (type == long.class || type == Long.class)
            {
                return Long.valueOf(v);
            }
            if (type == short.class || type == Short.class)
            {
                return Short.valueOf(v);
            }
            if (type == byte.class || type == Byte.class)
            {
                return Byte.valueOf(v);
            }
            if (type == double.class || type == Double.class)
            {
                return Double.valueOf(v);
            }
            if (type == float.class || type == Float.class)
            {
                return Float.valueOf(v);
            }
            if (type == char.class || type == Character.class)
            {
                // Only the first character of the trimmed value is kept, e.g. " ab" gives 'a'.
                return new Character(v.charAt(0));
            }
            try
            {
                // Other types use a public static valueOf(String) whose return type fits, such as
                // an enum's, or else a public String constructor; both get the untrimmed value.
                Method valueOf = type.getMethod("valueOf", new Class[] { String.class });
                if (Modifier.isStatic(valueOf.getModifiers()) && type.isAssignableFrom(valueOf.getReturnType()))
                {
                    return valueOf.invoke(null, new Object[] { value });
                }
            }
            catch (NoSuchMethodException e)
            {
                // try a String constructor
            }
            // A type with neither method throws NoSuchMethodException, which becomes
            // ContextValidationException below.
            return type.getConstructor(new Class[] { String.class }).newInstance(new Object[] { value });
        }
        catch (InvocationTargetException e)
        {
            // Failures inside valueOf or the constructor are unwrapped, so the cause is the
            // exception they threw.
            throw new ContextValidationException("bad value for parameter " + param + ": " + value, e.getTargetException());
        }
        catch (Exception e)
        {
            throw new ContextValidationException("bad value for parameter " + param + ": " + value, e);
        }
    }
}
