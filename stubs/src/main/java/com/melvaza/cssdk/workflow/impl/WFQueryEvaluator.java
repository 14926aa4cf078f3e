/*
 * Stand-in for the content server's client SDK (in-process stand-in): evaluation of the workflow query XML
 * (&lt;taskquery&gt; and &lt;wfquery&gt;) the UI builds in workflow/WFQuery and WFQueryBuilderHelper.
 */
package com.melvaza.cssdk.workflow.impl;

import com.melvaza.cssdk.access.impl.AccessHooks;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.impl.Server;
import com.melvaza.cssdk.impl.WorkflowModel;
import com.melvaza.cssdk.impl.WorkflowModel.Job;
import com.melvaza.cssdk.impl.WorkflowModel.Task;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * One parsed workflow query. Grammar: the root (&lt;taskquery getdata vars&gt; or &lt;wfquery
 * getdata vars&gt;) holds criteria that must all hold, an optional &lt;filter&gt; (also a criterion) and an optional
 * &lt;sortby&gt;&lt;field name order casesensitive type datatype/&gt;...&lt;/sortby&gt;. Criteria: &lt;and&gt;,
 * &lt;or&gt;, &lt;not&gt;; in a &lt;wfquery&gt; a nested &lt;taskquery&gt; holds when some task of the job matches it;
 * leaves &lt;active/&gt;, &lt;needsattention/&gt;, &lt;wfactive/&gt;, &lt;tryingtolock/&gt;,
 * &lt;activationtime gteq lteq/&gt; (yyyyMMddHHmm), &lt;KEY v="value"/&gt; for the keys below, &lt;description
 * v/&gt; (contains, ignoring case) and &lt;var key value/&gt; (a key below, else a variable). Any other leaf compares the
 * variable of that name (tasks: task variable, else job variable). getdata and vars select returned data: handles read
 * everything live, so they are not needed.
 */
final class WFQueryEvaluator {
    private final Server server;
    private final Element root;

    /** Parses xml; CSException when it is not well-formed or its root is not rootName. */
    WFQueryEvaluator(Server server, String xml, String rootName) throws CSException {
        this.server = server;
        try {
            this.root = DocumentHelper.parseText(xml).getRootElement();
        } catch (DocumentException e) {
            throw new CSException(1, "malformed workflow query: " + e.getMessage());
        }
        if (!rootName.equalsIgnoreCase(root.getName())) {
            throw new CSException(1, "not a <" + rootName + "> query: <" + root.getName() + ">");
        }
    }

    /** The tasks of all jobs that match, sorted as the query says (default: by id). */
    List<Task> tasks() throws CSException {
        List<Task> result = new ArrayList<Task>();
        for (Task t : server.workflow.tasks.values()) {
            if (allTask(root, t)) {
                result.add(t);
            }
        }
        final List<Element> fields = sortFields();
        Collections.sort(result, new Comparator<Task>() {
            public int compare(Task a, Task b) {
                for (Element f : fields) {
                    int c = compareValues(taskSortValue(f, a), taskSortValue(f, b), f);
                    if (c != 0) {
                        return c;
                    }
                }
                return a.id - b.id;
            }
        });
        return result;
    }

    /** The jobs that match, sorted as the query says (default: by id). */
    List<Job> jobs() throws CSException {
        List<Job> result = new ArrayList<Job>();
        for (Job j : server.workflow.jobs.values()) {
            if (allJob(root, j)) {
                result.add(j);
            }
        }
        final List<Element> fields = sortFields();
        Collections.sort(result, new Comparator<Job>() {
            public int compare(Job a, Job b) {
                for (Element f : fields) {
                    int c = compareValues(jobSortValue(f, a), jobSortValue(f, b), f);
                    if (c != 0) {
                        return c;
                    }
                }
                return a.id - b.id;
            }
        });
        return result;
    }

    // ---- task criteria ----

    /** Every criterion child of parent (all but &lt;sortby&gt;) holds for t. */
    private boolean allTask(Element parent, Task t) throws CSException {
        for (Iterator it = parent.elementIterator(); it.hasNext();) {
            Element c = (Element) it.next();
            if (!"sortby".equalsIgnoreCase(c.getName()) && !task(c, t)) {
                return false;
            }
        }
        return true;
    }

    private boolean task(Element e, Task t) throws CSException {
        String n = e.getName().toLowerCase(Locale.ENGLISH);
        if ("and".equals(n) || "taskquery".equals(n) || "filter".equals(n)) {
            return allTask(e, t);
        } else if ("or".equals(n)) {
            for (Iterator it = e.elementIterator(); it.hasNext();) {
                if (task((Element) it.next(), t)) {
                    return true;
                }
            }
            return false;
        } else if ("not".equals(n)) {
            return !allTask(e, t);
        } else if ("var".equals(n)) {
            String key = e.attributeValue("key");
            return key != null && taskLeaf(key, e.attributeValue("value"), null, t);
        }
        return taskLeaf(e.getName(), e.attributeValue("v"), e, t);
    }

    /** Leaf key (with value v; e = the element for range attributes, or null) of task t. */
    private boolean taskLeaf(String key, String v, Element e, Task t) throws CSException {
        Job j = t.job;
        String n = key.toLowerCase(Locale.ENGLISH);
        if ("active".equals(n)) {
            return flag(t.active, v);
        } else if ("needsattention".equals(n)) {
            return flag(t.needsAttention != null, v);
        } else if ("wfactive".equals(n)) {
            return flag(j.active, v);
        } else if ("tryingtolock".equals(n) || "trytolock".equals(n)) {
            return flag(t.tryingToLock, v);
        } else if ("waitingforjob".equals(n)) {
            return flag(Engine.isWaitingForJob(server, t), v);
        } else if ("readonly".equals(n)) {
            return flag(t.readOnly, v);
        } else if ("activationtime".equals(n)) {
            return range(t.activated, v, e);
        } else if ("wfactivationtime".equals(n)) {
            return range(j.activated, v, e);
        } else if ("ownedby".equals(n) || "owner".equals(n)) {
            return t.ownerName().equals(v);
        } else if ("wfownedby".equals(n)) {
            return j.owner.equals(v);
        } else if ("modifiableby".equals(n)) {
            return t.ownerName().equals(v) || j.owner.equals(v);
        } else if ("workflow".equals(n) || "wfid".equals(n)) {
            return number(j.id, v);
        } else if ("id".equals(n)) {
            return number(t.id, v);
        } else if ("parenttask".equals(n)) {
            return number(j.parentTaskId, v);
        } else if ("undoableby".equals(n)) {
            return Engine.isUndoable(t) && t.ownerName().equals(v);
        } else if ("sharedby".equals(n)) {
            return t.kind == WorkflowModel.GROUP && t.group != null && v != null
                && AccessHooks.isMember(server, v, t.group);
        } else if ("type".equals(n)) {
            return Engine.typeName(t.kind).equalsIgnoreCase(v);
        } else if ("file".equals(n)) {
            return attached(t, v);
        } else if ("areavpath".equals(n)) {
            return t.area != null && t.area.equals(Engine.qualify(server, v));
        } else if ("name".equals(n)) {
            return text(t.name, v);
        } else if ("wfname".equals(n)) {
            return text(j.name, v);
        } else if ("description".equals(n) || "desc".equals(n)) {
            return contains(t.description, v);
        } else if ("wfdesc".equals(n)) {
            return contains(j.description, v);
        } else if ("creator".equals(n)) {
            return j.creator.equals(v);
        }
        String value = t.variables.get(key);
        return text(value != null ? value : j.variables.get(key), v);
    }

    // ---- job criteria ----

    private boolean allJob(Element parent, Job j) throws CSException {
        for (Iterator it = parent.elementIterator(); it.hasNext();) {
            Element c = (Element) it.next();
            if (!"sortby".equalsIgnoreCase(c.getName()) && !job(c, j)) {
                return false;
            }
        }
        return true;
    }

    private boolean job(Element e, Job j) throws CSException {
        String n = e.getName().toLowerCase(Locale.ENGLISH);
        if ("and".equals(n) || "wfquery".equals(n) || "filter".equals(n)) {
            return allJob(e, j);
        } else if ("or".equals(n)) {
            for (Iterator it = e.elementIterator(); it.hasNext();) {
                if (job((Element) it.next(), j)) {
                    return true;
                }
            }
            return false;
        } else if ("not".equals(n)) {
            return !allJob(e, j);
        } else if ("taskquery".equals(n)) {
            for (Task t : j.tasks) {
                if (allTask(e, t)) {
                    return true;
                }
            }
            return false;
        } else if ("var".equals(n)) {
            String key = e.attributeValue("key");
            return key != null && jobLeaf(key, e.attributeValue("value"), null, j);
        }
        return jobLeaf(e.getName(), e.attributeValue("v"), e, j);
    }

    private boolean jobLeaf(String key, String v, Element e, Job j) throws CSException {
        String n = key.toLowerCase(Locale.ENGLISH);
        if ("active".equals(n) || "wfactive".equals(n)) {
            return flag(j.active, v);
        } else if ("ownedby".equals(n) || "owner".equals(n) || "wfownedby".equals(n)) {
            return j.owner.equals(v);
        } else if ("activationtime".equals(n) || "wfactivationtime".equals(n)) {
            return range(j.activated, v, e);
        } else if ("workflow".equals(n) || "id".equals(n) || "wfid".equals(n)) {
            return number(j.id, v);
        } else if ("name".equals(n) || "wfname".equals(n)) {
            return text(j.name, v);
        } else if ("description".equals(n) || "desc".equals(n) || "wfdesc".equals(n)) {
            return contains(j.description, v);
        } else if ("creator".equals(n)) {
            return j.creator.equals(v);
        } else if ("parenttask".equals(n)) {
            return number(j.parentTaskId, v);
        } else if ("type".equals(n) || "needsattention".equals(n)) {
            for (Task t : j.tasks) {
                if (taskLeaf(key, v, e, t)) {
                    return true;
                }
            }
            return false;
        }
        return text(j.variables.get(key), v);
    }

    // ---- value tests ----

    /** Boolean leaf: without v the flag itself, else flag == v ("t"/"true"/"yes"/"1"). */
    private static boolean flag(boolean actual, String v) {
        if (v == null || v.length() == 0) {
            return actual;
        }
        boolean wanted = "t".equalsIgnoreCase(v) || "true".equalsIgnoreCase(v) || "yes".equalsIgnoreCase(v)
            || "1".equals(v);
        return actual == wanted;
    }

    /** Time leaf: the date as yyyyMMddHHmm is within gteq..lteq (given ones), or starts with v. */
    private static boolean range(Date date, String v, Element e) {
        if (date == null) {
            return false;
        }
        String s = new SimpleDateFormat("yyyyMMddHHmm").format(date);
        String gteq = e == null ? null : e.attributeValue("gteq");
        String lteq = e == null ? null : e.attributeValue("lteq");
        if (gteq != null && s.compareTo(gteq) < 0) {
            return false;
        }
        if (lteq != null && s.compareTo(lteq) > 0) {
            return false;
        }
        return v == null || s.startsWith(v);
    }

    private static boolean number(int actual, String v) {
        return v != null && v.trim().equals(String.valueOf(actual));
    }

    /** Text equal ignoring case; "*" and "?" in v are wildcards. */
    private static boolean text(String actual, String v) {
        if (actual == null || v == null) {
            return false;
        }
        if (v.indexOf('*') < 0 && v.indexOf('?') < 0) {
            return actual.equalsIgnoreCase(v);
        }
        StringBuilder regex = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        for (char ch : v.toCharArray()) {
            if (ch == '*' || ch == '?') {
                if (literal.length() > 0) {
                    regex.append(Pattern.quote(literal.toString()));
                    literal.setLength(0);
                }
                regex.append(ch == '*' ? ".*" : ".");
            } else {
                literal.append(ch);
            }
        }
        if (literal.length() > 0) {
            regex.append(Pattern.quote(literal.toString()));
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(actual).matches();
    }

    private static boolean contains(String actual, String v) {
        return actual != null && v != null
            && actual.toLowerCase(Locale.ENGLISH).contains(v.toLowerCase(Locale.ENGLISH));
    }

    /** v names an attached file of t: its area-relative path or its full vpath. */
    private boolean attached(Task t, String v) {
        if (v == null) {
            return false;
        }
        for (String f : t.files) {
            if (f.equals(v) || (t.area != null && (t.area + "/" + f).equals(Engine.qualify(server, v)))) {
                return true;
            }
        }
        return false;
    }

    // ---- sorting ----

    private List<Element> sortFields() {
        List<Element> fields = new ArrayList<Element>();
        Element sortby = root.element("sortby");
        if (sortby != null) {
            for (Iterator it = sortby.elementIterator("field"); it.hasNext();) {
                Element f = (Element) it.next();
                if (f.attributeValue("name") != null) {
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private Object taskSortValue(Element field, Task t) {
        String name = field.attributeValue("name");
        if ("custom".equalsIgnoreCase(field.attributeValue("type"))) {
            String value = t.variables.get(name);
            if (value != null || !isTaskField(name)) {
                return customValue(value, field);
            }
        }
        String n = name.toLowerCase(Locale.ENGLISH);
        if ("id".equals(n)) {
            return Integer.valueOf(t.id);
        } else if ("owner".equals(n) || "ownedby".equals(n)) {
            return t.ownerName();
        } else if ("type".equals(n)) {
            return Engine.typeName(t.kind);
        } else if ("description".equals(n)) {
            return t.description;
        } else if ("activationtime".equals(n)) {
            return t.activated;
        } else if ("areavpath".equals(n)) {
            return t.area;
        } else if ("wfid".equals(n) || "workflow".equals(n)) {
            return Integer.valueOf(t.job.id);
        } else if ("wfownedby".equals(n)) {
            return t.job.owner;
        } else if ("needsattention".equals(n)) {
            return t.needsAttention;
        } else if ("name".equals(n)) {
            return t.name;
        } else if ("active".equals(n)) {
            return Boolean.valueOf(t.active);
        } else if ("wfname".equals(n)) {
            return t.job.name;
        }
        return customValue(t.variables.get(name), field);
    }

    private static boolean isTaskField(String name) {
        return "|id|owner|ownedby|type|description|activationtime|areavpath|wfid|workflow|wfownedby|needsattention|name"
            .concat("|active|wfname|").contains("|" + name.toLowerCase(Locale.ENGLISH) + "|");
    }

    private Object jobSortValue(Element field, Job j) {
        String name = field.attributeValue("name");
        String n = name.toLowerCase(Locale.ENGLISH);
        boolean custom = "custom".equalsIgnoreCase(field.attributeValue("type"));
        if (custom && j.variables.containsKey(name)) {
            return customValue(j.variables.get(name), field);
        }
        if ("id".equals(n) || "workflow".equals(n)) {
            return Integer.valueOf(j.id);
        } else if ("owner".equals(n) || "ownedby".equals(n)) {
            return j.owner;
        } else if ("description".equals(n)) {
            return j.description;
        } else if ("creator".equals(n)) {
            return j.creator;
        } else if ("activationtime".equals(n)) {
            return j.activated;
        } else if ("name".equals(n)) {
            return j.name;
        } else if ("active".equals(n)) {
            return Boolean.valueOf(j.active);
        }
        return customValue(j.variables.get(name), field);
    }

    /** A variable as sort value: with datatype="date" the time it names (seconds, or MMddyyyy), else the text. */
    private static Object customValue(String value, Element field) {
        if (value == null || !"date".equalsIgnoreCase(field.attributeValue("datatype"))) {
            return value;
        }
        if (value.length() == 8) {
            SimpleDateFormat old = new SimpleDateFormat("MMddyyyy");
            old.setTimeZone(TimeZone.getTimeZone("GMT"));
            old.setLenient(false);
            try {
                return Long.valueOf(old.parse(value).getTime() / 1000);
            } catch (ParseException e) {
                // not the old format: try a number
            }
        }
        try {
            return Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /** Compares two sort values (nulls first; case-insensitive text unless casesensitive="t"), in the field's order. */
    private static int compareValues(Object a, Object b, Element field) {
        int c;
        if (a == null || b == null) {
            c = a == null ? (b == null ? 0 : -1) : 1;
        } else if (a instanceof String || b instanceof String || a.getClass() != b.getClass()) {
            String caseSensitive = field.attributeValue("casesensitive");
            boolean sensitive = "t".equalsIgnoreCase(caseSensitive) || "true".equalsIgnoreCase(caseSensitive);
            c = sensitive ? a.toString().compareTo(b.toString()) : a.toString().compareToIgnoreCase(b.toString());
        } else {
            c = ((Comparable) a).compareTo(b);
        }
        return "descending".equalsIgnoreCase(field.attributeValue("order")) ? -c : c;
    }
}
