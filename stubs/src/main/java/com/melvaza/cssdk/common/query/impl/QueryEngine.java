/*
 * Stand-in for the content server's client SDK (in-process stand-in): evaluation of the query XML written by CSQuery
 * over lists of store objects.
 */
package com.melvaza.cssdk.common.query.impl;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.common.query.CSInfoType;
import com.melvaza.cssdk.impl.ListCSIterator;

import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Evaluates the query XML that CSQuery.toString() writes over a list of candidates: filter by the
 * constraint, sort by the order-by keys, page. The producer of the candidates tells the attribute values.
 * <p>
 * Values: an attribute without a data type in the query is compared as what the source returns (Boolean, Number,
 * Date, String); with one it is converted (string: its text; integer: a long; date: a Date). Booleans read "t",
 * "true", "1" or "yes" (any case) as true and print as "t"/"f"; dates are written yyyyMMddHHmm, yyyyMMddHHmmss or as
 * milliseconds. Comparisons: eq / ne; a missing value (null) equals only a missing value. &lt;match&gt; searches its
 * Java regular expression in the attribute's text (a missing value is ""; a Boolean is tried as "t" and "true").
 * Ordering: missing values first, ties keep the producer's order; text compares by the key's locale collation when
 * it has a locale, else by code point (case ignored for case="insensitive"). &lt;and/&gt; with no parts holds,
 * &lt;or/&gt; with no parts does not.
 */
public final class QueryEngine {
    private static final String INSENSITIVE = "insensitive";

    private QueryEngine() {
    }

    /** Tells the value of a query attribute of a candidate. */
    public interface AttributeSource {
        /**
         * Value of the attribute name (info type STANDARD, EXTENDED or PERMISSION; never null) of item: a String,
         * Boolean, Number or Date, or null when the item has none.
         */
        Object getAttribute(Object item, String name, CSInfoType infoType) throws CSException;
    }

    /**
     * The items matching queryXml (null or empty = all), in its order, paged (offset, max; max -1 = all); the
     * iterator's total size is the count before paging.
     */
    public static CSIterator select(List<?> items, String queryXml, AttributeSource source, int offset, int max)
        throws CSException {
        Condition where = null;
        List<OrderKey> order = new ArrayList<OrderKey>();
        if (queryXml != null && queryXml.trim().length() != 0) {
            Element query = parse(queryXml);
            Element whereElement = query.element("where");
            if (whereElement != null) {
                Iterator it = whereElement.elementIterator();
                where = it.hasNext() ? compile((Element) it.next()) : null;
            }
            Element orderBy = query.element("orderby");
            if (orderBy != null) {
                for (Iterator it = orderBy.elementIterator("attr"); it.hasNext();) {
                    order.add(new OrderKey((Element) it.next()));
                }
            }
        }
        List<Object> matched = new ArrayList<Object>();
        for (Object item : items) {
            if (where == null || where.holds(new Candidate(item, source))) {
                matched.add(item);
            }
        }
        if (!order.isEmpty()) {
            matched = sort(matched, order, source);
        }
        return ListCSIterator.page(matched, offset, max);
    }

    // ---- parsing ----

    private static Element parse(String queryXml) throws CSException {
        Document doc;
        try {
            doc = DocumentHelper.parseText(queryXml);
        } catch (DocumentException e) {
            throw new CSException(1, "malformed query XML: " + e.getMessage());
        }
        Element root = doc.getRootElement();
        if (!"query".equals(root.getName())) {
            throw new CSException(1, "query XML must have the root element <query>, not <" + root.getName() + ">");
        }
        return root;
    }

    private static Condition compile(Element e) throws CSException {
        String kind = e.getName();
        if ("and".equals(kind) || "or".equals(kind)) {
            List<Condition> parts = new ArrayList<Condition>();
            for (Iterator it = e.elementIterator(); it.hasNext();) {
                parts.add(compile((Element) it.next()));
            }
            return new Junction("and".equals(kind), parts);
        }
        if ("not".equals(kind)) {
            Iterator it = e.elementIterator();
            if (!it.hasNext()) {
                throw new CSException(1, "<not> without a constraint in query XML");
            }
            return new Negation(compile((Element) it.next()));
        }
        if ("cmp".equals(kind)) {
            return new Comparison(e);
        }
        if ("match".equals(kind)) {
            return new Match(e);
        }
        throw new CSException(1, "unknown constraint <" + kind + "> in query XML");
    }

    private static CSInfoType infoType(String wire) throws CSException {
        if (wire == null || CSInfoType.STANDARD.toString().equals(wire)) {
            return CSInfoType.STANDARD;
        }
        if (CSInfoType.EXTENDED.toString().equals(wire)) {
            return CSInfoType.EXTENDED;
        }
        if (CSInfoType.PERMISSION.toString().equals(wire)) {
            return CSInfoType.PERMISSION;
        }
        throw new CSException(1, "unknown info type '" + wire + "' in query XML");
    }

    private static String required(Element e, String attribute) throws CSException {
        String value = e.attributeValue(attribute);
        if (value == null) {
            throw new CSException(1, "<" + e.getName() + "> without " + attribute + " in query XML");
        }
        return value;
    }

    private static Locale locale(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        String[] parts = text.split("_", 3);
        return parts.length == 1 ? new Locale(parts[0])
            : parts.length == 2 ? new Locale(parts[0], parts[1]) : new Locale(parts[0], parts[1], parts[2]);
    }

    // ---- values ----

    /** The raw value converted to the data type named in the query (null type: unchanged). */
    private static Object typed(Object raw, String dataType) {
        if (raw == null || dataType == null) {
            return raw;
        }
        if ("string".equals(dataType)) {
            return text(raw);
        }
        if ("integer".equals(dataType)) {
            if (raw instanceof Number) {
                return Long.valueOf(((Number) raw).longValue());
            }
            Long n = parseLong(text(raw));
            return n != null ? (Object) n : raw;
        }
        if ("date".equals(dataType)) {
            if (raw instanceof Date) {
                return raw;
            }
            if (raw instanceof Number) {
                return new Date(((Number) raw).longValue());
            }
            Date d = parseDate(text(raw));
            return d != null ? (Object) d : raw;
        }
        return raw;
    }

    /** The query's text value read as the kind of the attribute's value. */
    private static Object coerce(String value, Object actual, String dataType) {
        if (value == null) {
            return null;
        }
        if (actual instanceof Boolean) {
            return Boolean.valueOf(parseBoolean(value));
        }
        if (actual instanceof Number || "integer".equals(dataType)) {
            Object n = parseNumber(value);
            return n != null ? n : value;
        }
        if (actual instanceof Date || "date".equals(dataType)) {
            Date d = parseDate(value);
            return d != null ? (Object) d : value;
        }
        return value;
    }

    private static String text(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? "t" : "f";
        }
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        return value.toString();
    }

    private static boolean parseBoolean(String value) {
        String v = value.trim();
        return "t".equalsIgnoreCase(v) || "true".equalsIgnoreCase(v) || "1".equals(v) || "yes".equalsIgnoreCase(v);
    }

    private static Long parseLong(String text) {
        try {
            return Long.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Object parseNumber(String text) {
        Long n = parseLong(text);
        if (n != null) {
            return n;
        }
        try {
            return Double.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Date parseDate(String text) {
        String t = text.trim();
        if (t.length() == 0) {
            return null;
        }
        for (int i = 0; i < t.length(); i++) {
            if (!Character.isDigit(t.charAt(i))) {
                return null;
            }
        }
        if (t.length() == 12 || t.length() == 14) {
            SimpleDateFormat format = new SimpleDateFormat(t.length() == 12 ? "yyyyMMddHHmm" : "yyyyMMddHHmmss");
            format.setLenient(false);
            try {
                return format.parse(t);
            } catch (ParseException e) {
                return null;
            }
        }
        Long millis = parseLong(t);
        return millis == null ? null : new Date(millis.longValue());
    }

    private static boolean isIntegral(Number n) {
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }

    /** Order of two values of one key (nulls first); text by collator when given, else by code point. */
    private static int compare(Object a, Object b, Collator collator, boolean insensitive) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Boolean && b instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        if (a instanceof Number && b instanceof Number) {
            Number x = (Number) a;
            Number y = (Number) b;
            if (isIntegral(x) && isIntegral(y)) {
                long lx = x.longValue();
                long ly = y.longValue();
                return lx < ly ? -1 : (lx == ly ? 0 : 1);
            }
            return Double.compare(x.doubleValue(), y.doubleValue());
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        String sa = text(a);
        String sb = text(b);
        if (collator != null) {
            return collator.compare(sa, sb);
        }
        return insensitive ? sa.compareToIgnoreCase(sb) : sa.compareTo(sb);
    }

    // ---- evaluation ----

    /** One candidate with the attribute values read so far. */
    private static final class Candidate {
        private final Object item;
        private final AttributeSource source;
        private final Map<String, Object> values = new HashMap<String, Object>();

        Candidate(Object item, AttributeSource source) {
            this.item = item;
            this.source = source;
        }

        Object get(String name, CSInfoType infoType) throws CSException {
            String key = infoType + ":" + name;
            if (!values.containsKey(key)) {
                values.put(key, source.getAttribute(item, name, infoType));
            }
            return values.get(key);
        }
    }

    private abstract static class Condition {
        abstract boolean holds(Candidate c) throws CSException;
    }

    private static final class Junction extends Condition {
        private final boolean and;
        private final List<Condition> parts;

        Junction(boolean and, List<Condition> parts) {
            this.and = and;
            this.parts = parts;
        }

        boolean holds(Candidate c) throws CSException {
            for (Condition part : parts) {
                if (part.holds(c) != and) {
                    return !and;
                }
            }
            return and;
        }
    }

    private static final class Negation extends Condition {
        private final Condition part;

        Negation(Condition part) {
            this.part = part;
        }

        boolean holds(Candidate c) throws CSException {
            return !part.holds(c);
        }
    }

    private static final class Comparison extends Condition {
        private final String name;
        private final CSInfoType infoType;
        private final String dataType;
        private final boolean insensitive;
        private final boolean equals;
        private final String value;

        Comparison(Element e) throws CSException {
            name = required(e, "name");
            infoType = infoType(e.attributeValue("info"));
            dataType = e.attributeValue("type");
            insensitive = INSENSITIVE.equals(e.attributeValue("case"));
            String op = e.attributeValue("op", "eq");
            if (!"eq".equals(op) && !"ne".equals(op)) {
                throw new CSException(1, "unknown operator '" + op + "' in query XML");
            }
            equals = "eq".equals(op);
            value = e.attributeValue("value");
        }

        boolean holds(Candidate c) throws CSException {
            Object actual = typed(c.get(name, infoType), dataType);
            Object wanted = coerce(value, actual, dataType);
            boolean same;
            if (actual == null || wanted == null) {
                same = actual == wanted;
            } else {
                same = compare(actual, wanted, null, insensitive) == 0;
            }
            return same == equals;
        }
    }

    private static final class Match extends Condition {
        private final String name;
        private final Pattern pattern;

        Match(Element e) throws CSException {
            name = required(e, "name");
            String regex = e.attributeValue("pattern");
            int flags = INSENSITIVE.equals(e.attributeValue("case"))
                ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0;
            try {
                pattern = regex == null ? null : Pattern.compile(regex, flags);
            } catch (PatternSyntaxException ex) {
                throw new CSException(1, "invalid pattern '" + regex + "' in query XML: " + ex.getDescription());
            }
        }

        boolean holds(Candidate c) throws CSException {
            if (pattern == null) {
                return true;
            }
            Object value = c.get(name, CSInfoType.STANDARD);
            if (value instanceof Boolean) {
                return pattern.matcher(text(value)).find() || pattern.matcher(value.toString()).find();
            }
            return pattern.matcher(text(value)).find();
        }
    }

    // ---- ordering ----

    /** One sort key of the &lt;orderby&gt; part. */
    private static final class OrderKey {
        private final String name;
        private final CSInfoType infoType;
        private final String dataType;
        private final boolean insensitive;
        private final boolean ascending;
        private final Collator collator;

        OrderKey(Element e) throws CSException {
            name = required(e, "name");
            infoType = infoType(e.attributeValue("info"));
            dataType = e.attributeValue("type");
            insensitive = INSENSITIVE.equals(e.attributeValue("case"));
            ascending = !"desc".equals(e.attributeValue("order"));
            Locale locale = locale(e.attributeValue("locale"));
            if (locale != null) {
                collator = Collator.getInstance(locale);
                collator.setStrength(insensitive ? Collator.SECONDARY : Collator.TERTIARY);
            } else {
                collator = null;
            }
        }
    }

    private static List<Object> sort(List<Object> matched, final List<OrderKey> order, AttributeSource source)
        throws CSException {
        final List<Object[]> rows = new ArrayList<Object[]>(matched.size());
        for (Object item : matched) {
            Candidate c = new Candidate(item, source);
            Object[] row = new Object[order.size() + 1];
            for (int k = 0; k < order.size(); k++) {
                OrderKey key = order.get(k);
                row[k] = typed(c.get(key.name, key.infoType), key.dataType);
            }
            row[order.size()] = item;
            rows.add(row);
        }
        Collections.sort(rows, new Comparator<Object[]>() {
            public int compare(Object[] a, Object[] b) {
                for (int k = 0; k < order.size(); k++) {
                    OrderKey key = order.get(k);
                    int r = QueryEngine.compare(a[k], b[k], key.collator, key.insensitive);
                    if (r != 0) {
                        return key.ascending ? r : -r;
                    }
                }
                return 0;
            }
        });
        List<Object> sorted = new ArrayList<Object>(rows.size());
        for (Object[] row : rows) {
            sorted.add(row[order.size()]);
        }
        return sorted;
    }
}
