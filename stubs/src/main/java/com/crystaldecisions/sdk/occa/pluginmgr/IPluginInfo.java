// Stand-in for the SDK (see stubs/ in README.md).
package com.crystaldecisions.sdk.occa.pluginmgr;

/** A plugin of the CMS, which IInfoObjects.add makes new objects from. */
public interface IPluginInfo {
}
