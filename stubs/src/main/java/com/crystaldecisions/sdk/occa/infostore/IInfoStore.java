// Stand-in for the SDK (see stubs/ in README.md).
package com.crystaldecisions.sdk.occa.infostore;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.pluginmgr.IPluginMgr;

public interface IInfoStore {
    IInfoObjects query(String query) throws SDKException;

    /** Stores the objects; the first error or the fatal exception is thrown. */
    void commit(IInfoObjects objects) throws SDKException;

    ICommitResult commit(IInfoObjects objects, boolean flag, CommitMode mode);

    IInfoObjects newInfoObjectCollection();

    IPluginMgr getPluginMgr() throws SDKException;
}
