// Stand-in for the SDK (see stubs/ in README.md): a collection of objects of one info store.
package com.crystaldecisions.sdk.occa.infostore.internal;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.pluginmgr.IPluginInfo;

import java.util.ArrayList;

public class InfoObjects extends ArrayList<Object> implements IInfoObjects {
    private final InfoStore store;

    public InfoObjects(InfoStore store) {
        this.store = store;
    }

    public IInfoObject add(String kind) throws SDKException {
        return add(store.plugin(kind));
    }

    public IInfoObject add(IPluginInfo plugin) {
        InfoObject object = ((PluginInfo) plugin).newObject(store);
        add(object);
        return object;
    }

    public int getResultSize() {
        return size();
    }
}
