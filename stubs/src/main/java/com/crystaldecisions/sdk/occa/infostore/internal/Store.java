// Stand-in for the SDK (see stubs/ in README.md): the CMS's data, one XML file (stubs/cms.xml is a sample):
// <cms name port> holding <user name password auth>, <plugin progid kind> with the properties that seed its new
// objects, and <object> elements; a <property name type> is string (default), integer, double, boolean,
// date (yyyy-MM-dd) or bag (nested properties).
package com.crystaldecisions.sdk.occa.infostore.internal;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.properties.internal.Property;
import com.crystaldecisions.sdk.properties.internal.PropertyBag;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import java.io.File;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Store {
    private final File file;
    private final Document doc;
    private final List<PropertyBag> objects = new ArrayList<>();

    private Store(File file) throws Exception {
        this.file = file;
        doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        for (Element object : children(doc.getDocumentElement(), "object")) {
            objects.add(parse(object));
        }
    }

    public static Store load(String path) throws SDKException {
        if (path == null) {
            throw new SDKException("No CMS store: the system property cms.store is not set");
        }
        try {
            return new Store(new File(path));
        } catch (Exception e) {
            throw new SDKException("Cannot read the CMS store " + path + ": " + e.getMessage());
        }
    }

    public String getName() {
        return doc.getDocumentElement().getAttribute("name");
    }

    public String getPort() {
        return doc.getDocumentElement().getAttribute("port");
    }

    public boolean hasUser(String user, String password, String authentication) {
        for (Element u : children(doc.getDocumentElement(), "user")) {
            if (u.getAttribute("name").equalsIgnoreCase(user) && u.getAttribute("password").equals(password)
                    && u.getAttribute("auth").equalsIgnoreCase(authentication)) {
                return true;
            }
        }
        return false;
    }

    /** the plugin of that progid or kind */
    public PluginInfo plugin(String name) throws SDKException {
        for (Element p : children(doc.getDocumentElement(), "plugin")) {
            if (name.equals(p.getAttribute("progid")) || name.equals(p.getAttribute("kind"))) {
                return new PluginInfo(p);
            }
        }
        throw new SDKException("Unknown plugin: " + name);
    }

    public List<PropertyBag> objects() {
        return objects;
    }

    public static int id(PropertyBag object) {
        Object id = object.value("SI_ID");
        return id instanceof Integer ? (Integer) id : 0;
    }

    public PropertyBag find(int id) {
        for (PropertyBag object : objects) {
            if (id != 0 && id(object) == id) {
                return object;
            }
        }
        return null;
    }

    /** Replaces the object of the same SI_ID, or adds it with the next SI_ID and, if it has none, a new SI_CUID. */
    public void put(PropertyBag object) {
        PropertyBag stored = find(id(object));
        if (stored != null) {
            objects.set(objects.indexOf(stored), object);
            return;
        }
        int max = 0;
        for (PropertyBag o : objects) {
            max = Math.max(max, id(o));
        }
        object.setProperty("SI_ID", max + 1);
        if (object.value("SI_CUID") == null) {
            object.setProperty("SI_CUID", UUID.randomUUID().toString());
        }
        objects.add(object);
    }

    public void save() throws SDKException {
        Element root = doc.getDocumentElement();
        for (Element object : children(root, "object")) {
            root.removeChild(object);
        }
        for (PropertyBag object : objects) {
            Element e = doc.createElement("object");
            write(e, object);
            root.appendChild(e);
        }
        strip(root);
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.transform(new DOMSource(doc), new StreamResult(file));
        } catch (Exception e) {
            throw new SDKException("Cannot write the CMS store " + file + ": " + e.getMessage());
        }
    }

    /** The <property> children of an element, read anew on each call. */
    public static PropertyBag parse(Element parent) {
        PropertyBag bag = new PropertyBag();
        for (Element p : children(parent, "property")) {
            String text = p.getTextContent().trim();
            Object value;
            switch (p.getAttribute("type")) {
                case "integer": value = Integer.valueOf(text); break;
                case "double": value = Double.valueOf(text); break;
                case "boolean": value = Boolean.valueOf(text); break;
                case "date": value = Date.from(LocalDate.parse(text).atStartOfDay(ZoneId.systemDefault()).toInstant()); break;
                case "bag": value = parse(p); break;
                default: value = p.getTextContent();
            }
            bag.setProperty(p.getAttribute("name"), value);
        }
        return bag;
    }

    private void write(Element parent, PropertyBag bag) {
        for (Property p : bag.all()) {
            Element e = doc.createElement("property");
            e.setAttribute("name", p.getName());
            Object v = p.getValue();
            String type = v instanceof Integer ? "integer" : v instanceof Double ? "double" : v instanceof Boolean ? "boolean"
                    : v instanceof Date ? "date" : v instanceof PropertyBag ? "bag" : null;
            if (type != null) {
                e.setAttribute("type", type);
            }
            if (v instanceof PropertyBag) {
                write(e, (PropertyBag) v);
            } else {
                e.setTextContent(v instanceof Date ? new SimpleDateFormat("yyyy-MM-dd").format(v) : String.valueOf(v));
            }
            parent.appendChild(e);
        }
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(name)) {
                list.add((Element) n);
            }
        }
        return list;
    }

    /** Drops the blank text between elements, so that the written file is indented once. */
    private static void strip(Node node) {
        for (Node n = node.getFirstChild(); n != null; ) {
            Node next = n.getNextSibling();
            if (n.getNodeType() == Node.TEXT_NODE && n.getTextContent().isBlank() && node.getChildNodes().getLength() > 1) {
                node.removeChild(n);
            } else if (n instanceof Element) {
                strip(n);
            }
            n = next;
        }
    }
}
