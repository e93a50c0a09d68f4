// Stand-in for the SDK (see stubs/ in README.md): reads a BIAR file, which for the stand-in is an XML file of <object>
// elements as in the store (001_setup/sample.biar). Each parameter's value replaces ${name} in the file. An object
// whose SI_CUID is stored takes that object's SI_ID, so that the commit updates it; the others are new.
package com.torvevia.sdk.biar.internal;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.internal.InfoObject;
import com.crystaldecisions.sdk.occa.infostore.internal.InfoObjects;
import com.crystaldecisions.sdk.occa.infostore.internal.InfoStore;
import com.crystaldecisions.sdk.occa.infostore.internal.Store;
import com.crystaldecisions.sdk.properties.internal.PropertyBag;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

public class BiarEngine {
    private final IEnterpriseSession session;

    public BiarEngine(IEnterpriseSession session) {
        this.session = session;
    }

    /** filter and options are not used by the stand-in. */
    public ImportResult importFromXML(String path, Object filter, Map<?, ?> params, long options) throws SDKException {
        InfoStore store = (InfoStore) session.getService("InfoStore");
        List<PropertyBag> stored = store.store().objects();
        InfoObjects objects = new InfoObjects(store);
        try {
            String text = Files.readString(Path.of(path));
            if (params != null) {
                for (Map.Entry<?, ?> param : params.entrySet()) {
                    text = text.replace("${" + param.getKey() + "}", String.valueOf(param.getValue()));
                }
            }
            NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(text))).getElementsByTagName("object");
            for (int i = 0; i < list.getLength(); i++) {
                PropertyBag object = Store.parse((Element) list.item(i));
                object.setProperty("SI_ID", 0);
                for (PropertyBag s : stored) {
                    if (s.value("SI_CUID") != null && s.value("SI_CUID").equals(object.value("SI_CUID"))) {
                        object.setProperty("SI_ID", Store.id(s));
                    }
                }
                objects.add(InfoObject.of(store, object));
            }
        } catch (Exception e) {
            throw new SDKException("Cannot read the BIAR file " + path + ": " + e.getMessage());
        }
        return new ImportResult(objects);
    }

    public static class ImportResult {
        private final IInfoObjects objects;

        ImportResult(IInfoObjects objects) {
            this.objects = objects;
        }

        public IInfoObjects getInfoObjects() {
            return objects;
        }
    }
}
