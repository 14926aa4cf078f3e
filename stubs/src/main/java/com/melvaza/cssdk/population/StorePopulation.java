/*
 * Stand-in for the content server's client SDK (in-process stand-in): StorePopulation, fills the store from
 * populate.xml at web-app start.
 */
package com.melvaza.cssdk.population;

import com.melvaza.cssdk.access.impl.AccessHooks;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.filesys.impl.FileSysHooks;
import com.melvaza.cssdk.impl.Server;
import com.melvaza.cssdk.workflow.impl.WorkflowHooks;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
 * Fills the store from a population file at web-app start: replaces every <code>${name}</code> in
 * attribute values and text by the value of the variable lookup table (unknown names stay as written), then hands
 * each child of &lt;population&gt;, in document order, to the part of the server that owns it (users, groups,
 * databases and roles to access, stores and associations between files to the file system, jobs to workflow). Those
 * parts create only what is missing, so populating twice changes nothing.
 */
public class StorePopulation {
    private static final Log LOGGER = LogFactory.getLog(StorePopulation.class);
    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)\\}");

    private final CSClient client;
    private Properties variables = new Properties();

    /** Client whose identity performs the population (may be null: then a system client is used). */
    public StorePopulation(CSClient client) {
        this.client = client;
    }

    /** Values for ${name} references in the population file. */
    public void setVariableLookupTable(Properties variables) {
        this.variables = variables == null ? new Properties() : variables;
    }

    /**
     * Reads the XML file and creates missing users, groups, branches, workareas, dirs, files, ACLs; existing objects
     * are kept.
     */
    public void populate(String populationXmlPath) throws org.dom4j.DocumentException, CSException {
        Document doc = new SAXReader().read(new File(populationXmlPath));
        Element root = doc.getRootElement();
        if (!"population".equals(root.getName())) {
            throw new DocumentException(populationXmlPath + ": root element is <" + root.getName()
                + ">, expected <population>");
        }
        substitute(root);
        CSClientImpl performer = client instanceof CSClientImpl ? (CSClientImpl) client
            : Server.getDefault().newSystemClient();
        for (Iterator it = root.elementIterator(); it.hasNext();) {
            Element child = (Element) it.next();
            String name = child.getName();
            if ("user".equals(name) || "group".equals(name) || "database".equals(name) || "role".equals(name)) {
                AccessHooks.populate(performer, child);
            } else if ("store".equals(name)) {
                FileSysHooks.populate(performer, child);
            } else if ("association".equals(name)) {
                FileSysHooks.populateAssociation(performer, child);
            } else if ("job".equals(name)) {
                WorkflowHooks.populate(performer, child);
            } else {
                LOGGER.warn(populationXmlPath + ": unknown population element <" + name + "> skipped");
            }
        }
        LOGGER.info("population " + populationXmlPath + " done as " + performer.getUserName());
    }

    /** Replaces ${name} in the attribute values and text of element and all its descendants. */
    private void substitute(Element element) {
        for (Iterator it = element.attributeIterator(); it.hasNext();) {
            Attribute attr = (Attribute) it.next();
            attr.setValue(expand(attr.getValue()));
        }
        List content = element.content();
        for (int i = 0; i < content.size(); i++) {
            Node node = (Node) content.get(i);
            if (node instanceof Element) {
                substitute((Element) node);
            } else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
                node.setText(expand(node.getText()));
            }
        }
    }

    /** Text with each ${name} whose name the lookup table knows replaced by its value. */
    private String expand(String text) {
        if (text == null || text.indexOf("${") < 0) {
            return text;
        }
        Matcher m = VARIABLE.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String value = variables.getProperty(m.group(1));
            m.appendReplacement(out, Matcher.quoteReplacement(value != null ? value : m.group(0)));
        }
        m.appendTail(out);
        return out.toString();
    }
}
