// Stand-in for the SDK (see stubs/ in README.md).
package com.crystaldecisions.sdk.occa.pluginmgr;

import com.crystaldecisions.sdk.exception.SDKException;

public interface IPluginMgr {
    IPluginInfo getPluginInfo(String progID) throws SDKException;
}
