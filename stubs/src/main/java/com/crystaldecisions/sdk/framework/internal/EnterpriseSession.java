// Stand-in for the SDK (see stubs/ in README.md): a logon to the CMS whose data is the XML file named by the
// system property cms.store.
package com.crystaldecisions.sdk.framework.internal;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.internal.InfoStore;
import com.crystaldecisions.sdk.occa.infostore.internal.Store;

public class EnterpriseSession implements IEnterpriseSession {
    private final String storePath;
    private final String cmsName;
    private boolean loggedOn = true;

    private EnterpriseSession(String storePath, String cmsName) {
        this.storePath = storePath;
        this.cmsName = cmsName;
    }

    /** cms is host[:port]; the host and the port must be the store's. */
    public static IEnterpriseSession logon(String user, String password, String cms, String authentication) throws SDKException {
        String path = System.getProperty("cms.store");
        Store store;
        try {
            store = Store.load(path);
        } catch (SDKException e) {
            throw new SDKException.OCAFramework("CMS " + cms + " cannot be reached: " + e.getMessage());
        }
        String[] hostPort = cms.split(":", 2);
        if (!hostPort[0].equalsIgnoreCase(store.getName()) || (hostPort.length > 1 && !hostPort[1].equals(store.getPort()))) {
            throw new SDKException.OCAFramework("CMS " + cms + " cannot be reached");
        }
        if (!store.hasUser(user, password, authentication)) {
            throw new SDKException("FWB 00008", "Logon refused: wrong user name, password or authentication");
        }
        return new EnterpriseSession(path, store.getName() + ":" + store.getPort());
    }

    public String getCMSName() {
        return cmsName;
    }

    public Object getService(String name) throws SDKException {
        return getService("", name);
    }

    public Object getService(String server, String name) throws SDKException {
        store();
        if (!"InfoStore".equals(name)) {
            throw new SDKException("Unknown service: " + name);
        }
        return new InfoStore(this);
    }

    public void logoff() {
        loggedOn = false;
    }

    /** The store as it is now; a logged-off session has none. */
    public Store store() throws SDKException {
        if (!loggedOn) {
            throw new SDKException("The session is logged off");
        }
        return Store.load(storePath);
    }
}
