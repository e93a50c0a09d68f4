// Stand-in for the SDK (see stubs/ in README.md).
package com.crystaldecisions.sdk.plugin.desktop.server;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;

/** The state getters throw when the server object lacks the property. */
public interface IServer extends IInfoObject {
    String getName();

    String getFriendlyName();

    boolean getAutoBoot() throws SDKException;

    void setAutoBoot(boolean autoBoot);

    boolean getCurrentDisabledState() throws SDKException;

    boolean isDisabled() throws SDKException;

    void setDisabled(boolean disabled);

    ExpectedRunState getExpectedRunState() throws SDKException;

    void setExpectedRunState(ExpectedRunState state);
}
