// Stand-in for the SDK (see stubs/ in README.md): a <plugin> of the store; its properties seed each new object.
package com.crystaldecisions.sdk.occa.infostore.internal;

import com.crystaldecisions.sdk.occa.pluginmgr.IPluginInfo;
import com.crystaldecisions.sdk.properties.internal.PropertyBag;
import org.w3c.dom.Element;

public class PluginInfo implements IPluginInfo {
    private final Element plugin;

    PluginInfo(Element plugin) {
        this.plugin = plugin;
    }

    InfoObject newObject(InfoStore store) {
        PropertyBag properties = Store.parse(plugin);
        properties.setProperty("SI_KIND", plugin.getAttribute("kind"));
        properties.setProperty("SI_PROGID", plugin.getAttribute("progid"));
        return InfoObject.of(store, properties);
    }
}
