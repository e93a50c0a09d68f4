// Stand-in for the SDK (see stubs/ in README.md).
package com.crystaldecisions.sdk.occa.infostore;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.pluginmgr.IPluginInfo;

import java.util.List;

public interface IInfoObjects extends List<Object> {
    /** a new object of the plugin of that kind */
    IInfoObject add(String kind) throws SDKException;

    IInfoObject add(IPluginInfo plugin) throws SDKException;

    int getResultSize();
}
