// Stand-in for the SDK (see stubs/ in README.md).
package com.torvevia.sdk.plugin.desktop.deploymentfile;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;

public interface IDeploymentFile extends IInfoObject {
    void setDFOContentFromFile(String path) throws SDKException;
}
