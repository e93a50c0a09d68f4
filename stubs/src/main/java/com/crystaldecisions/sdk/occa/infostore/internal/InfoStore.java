// Stand-in for the SDK (see stubs/ in README.md): queries and commits on the session's store file. Query results are
// copies, in SI_ID order. A commit stores each object (same SI_ID: replaced; else added with the next SI_ID) and
// writes the file. A deployment file whose content is not well-formed XML is an error; replacing the content of a
// stored one is stored with a warning that the CMS must restart. The stand-in is no licence server: a commit that
// holds a licence key fails.
package com.crystaldecisions.sdk.occa.infostore.internal;

import com.crystaldecisions.enterprise.ocaframework.idl.OCA.oca_abuse;
import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.internal.EnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.CommitMode;
import com.crystaldecisions.sdk.occa.infostore.ICommitResult;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;
import com.crystaldecisions.sdk.occa.pluginmgr.IPluginMgr;
import com.crystaldecisions.sdk.properties.internal.PropertyBag;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class InfoStore implements IInfoStore {
    static final int RESTART_MESSAGE_ID = 47378;
    static final int RESTART_EXCEPTION_CODE = -2147418110;
    private final EnterpriseSession session;

    public InfoStore(EnterpriseSession session) {
        this.session = session;
    }

    public Store store() throws SDKException {
        return session.store();
    }

    PluginInfo plugin(String name) throws SDKException {
        return store().plugin(name);
    }

    public IInfoObjects query(String query) throws SDKException {
        Query q = new Query(query);
        List<PropertyBag> found = new ArrayList<>();
        for (PropertyBag object : store().objects()) {
            if (q.matches(object)) {
                found.add(object);
            }
        }
        found.sort(Comparator.comparingInt(Store::id));
        InfoObjects result = new InfoObjects(this);
        for (PropertyBag object : found) {
            result.add(InfoObject.of(this, object));
        }
        return result;
    }

    public IInfoObjects newInfoObjectCollection() {
        return new InfoObjects(this);
    }

    public IPluginMgr getPluginMgr() throws SDKException {
        store();
        return this::plugin;
    }

    public void commit(IInfoObjects objects) throws SDKException {
        ICommitResult result = commit(objects, false, CommitMode.STRICT);
        if (result.getFatalException() != null) {
            throw (SDKException) result.getFatalException();
        }
        if (!result.getErrors().isEmpty()) {
            throw ((CommitResultInfo) result.getErrors().get(0)).getException();
        }
    }

    public ICommitResult commit(IInfoObjects objects, boolean flag, CommitMode mode) {
        CommitResult result = new CommitResult();
        try {
            Store store = store();
            List<InfoObject> accepted = new ArrayList<>();
            for (Object o : objects) {
                InfoObject object = (InfoObject) o;
                if (object instanceof InfoObject.LicenseKey) {
                    throw new SDKException("Licence key refused: the stand-in CMS accepts no licence key");
                }
                if (object instanceof InfoObject.DeploymentFile) {
                    String content = object.properties().getString("SI_DFO_CONTENT");
                    if (!wellFormed(content)) {
                        result.errors.add(new CommitResultInfo(new SDKException("Deployment file " + object.getTitle()
                                + ": its content is not well-formed XML"), 0, object.getID()));
                        continue;
                    }
                    PropertyBag stored = store.find(object.getID());
                    if (stored != null && stored.value("SI_DFO_CONTENT") != null) {
                        SDKException e = new SDKException("Deployment file " + object.getTitle() + " replaced: the CMS must be restarted");
                        e.initCause(new oca_abuse(e.getMessage(), RESTART_MESSAGE_ID));
                        result.warnings.add(new CommitResultInfo(e, RESTART_EXCEPTION_CODE, object.getID()));
                    }
                }
                accepted.add(object);
            }
            if (mode == CommitMode.STRICT && !result.errors.isEmpty()) {
                return result;
            }
            for (InfoObject object : accepted) {
                store.put(object.props);
            }
            store.save();
        } catch (SDKException e) {
            result.fatal = e;
        }
        return result;
    }

    private static boolean wellFormed(String content) {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler());
            builder.parse(new InputSource(new StringReader(content)));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
