// Stand-in for the SDK (see stubs/ in README.md): an object of the store; its SI_KIND chooses its class. Every field
// is a property: getID SI_ID, getTitle and getName SI_NAME, getKind SI_KIND, getDescription SI_DESCRIPTION,
// getFriendlyName SI_FRIENDLY_NAME, the server state SI_AUTOBOOT, SI_DISABLED and SI_EXPECTED_RUN_STATE, a deployment
// file's content SI_DFO_CONTENT, a group's aliases the bag SI_ALIASES.
package com.crystaldecisions.sdk.occa.infostore.internal;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.plugin.desktop.licensekey.ILicenseKey;
import com.crystaldecisions.sdk.plugin.desktop.server.ExpectedRunState;
import com.crystaldecisions.sdk.plugin.desktop.server.IServer;
import com.crystaldecisions.sdk.plugin.desktop.usergroup.IUserGroup;
import com.crystaldecisions.sdk.plugin.desktop.usergroup.IUserGroupAliases;
import com.crystaldecisions.sdk.properties.IProperties;
import com.crystaldecisions.sdk.properties.internal.PropertyBag;
import com.torvevia.sdk.plugin.desktop.deploymentfile.IDeploymentFile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class InfoObject implements IInfoObject {
    final InfoStore store;
    final PropertyBag props;

    InfoObject(InfoStore store, PropertyBag props) {
        this.store = store;
        this.props = props;
    }

    public static InfoObject of(InfoStore store, PropertyBag props) {
        switch (String.valueOf(props.value("SI_KIND"))) {
            case "Server": return new Server(store, props);
            case "DeploymentFile": return new DeploymentFile(store, props);
            case "LicenseKey": return new LicenseKey(store, props);
            case "UserGroup": return new UserGroup(store, props);
            default: return new InfoObject(store, props);
        }
    }

    public int getID() {
        return Store.id(props);
    }

    public String getTitle() {
        return props.getString("SI_NAME");
    }

    public void setTitle(String title) {
        props.setProperty("SI_NAME", title);
    }

    public String getDescription() {
        return props.getString("SI_DESCRIPTION");
    }

    public void setDescription(String description) {
        props.setProperty("SI_DESCRIPTION", description);
    }

    public String getKind() {
        return props.getString("SI_KIND");
    }

    public IProperties properties() {
        return props;
    }

    public void save() throws SDKException {
        InfoObjects one = new InfoObjects(store);
        one.add(this);
        store.commit(one);
    }

    public static class Server extends InfoObject implements IServer {
        Server(InfoStore store, PropertyBag props) {
            super(store, props);
        }

        private boolean flag(String name) throws SDKException {
            Object value = props.value(name);
            if (!(value instanceof Boolean)) {
                throw new SDKException("Server " + getName() + " has no boolean " + name);
            }
            return (Boolean) value;
        }

        public String getName() {
            return getTitle();
        }

        public String getFriendlyName() {
            return props.getString("SI_FRIENDLY_NAME");
        }

        public boolean getAutoBoot() throws SDKException {
            return flag("SI_AUTOBOOT");
        }

        public void setAutoBoot(boolean autoBoot) {
            props.setProperty("SI_AUTOBOOT", autoBoot);
        }

        public boolean getCurrentDisabledState() throws SDKException {
            return flag("SI_DISABLED");
        }

        public boolean isDisabled() throws SDKException {
            return flag("SI_DISABLED");
        }

        public void setDisabled(boolean disabled) {
            props.setProperty("SI_DISABLED", disabled);
        }

        public ExpectedRunState getExpectedRunState() throws SDKException {
            try {
                return ExpectedRunState.valueOf(props.getString("SI_EXPECTED_RUN_STATE"));
            } catch (RuntimeException e) {
                throw new SDKException("Server " + getName() + " has no expected run state");
            }
        }

        public void setExpectedRunState(ExpectedRunState state) {
            props.setProperty("SI_EXPECTED_RUN_STATE", state.name());
        }
    }

    public static class DeploymentFile extends InfoObject implements IDeploymentFile {
        DeploymentFile(InfoStore store, PropertyBag props) {
            super(store, props);
        }

        public void setDFOContentFromFile(String path) throws SDKException {
            try {
                props.setProperty("SI_DFO_CONTENT", Files.readString(Path.of(path)));
            } catch (IOException e) {
                throw new SDKException("Cannot read " + path + ": " + e.getMessage());
            }
        }
    }

    public static class LicenseKey extends InfoObject implements ILicenseKey {
        LicenseKey(InfoStore store, PropertyBag props) {
            super(store, props);
        }

        public void setLicenseKey(String key) {
            props.setProperty("SI_LICENSE_KEY", key);
        }
    }

    public static class UserGroup extends InfoObject implements IUserGroup {
        UserGroup(InfoStore store, PropertyBag props) {
            super(store, props);
        }

        public IUserGroupAliases getAliases() {
            return (name, disabled) -> {
                if (props.value("SI_ALIASES") == null) {
                    props.setProperty("SI_ALIASES", new PropertyBag());
                }
                PropertyBag aliases = (PropertyBag) props.value("SI_ALIASES");
                PropertyBag alias = new PropertyBag();
                alias.setProperty("SI_NAME", name);
                alias.setProperty("SI_DISABLED", disabled);
                aliases.setProperty("SI_" + (aliases.size() + 1), alias);
            };
        }
    }
}
