// Stand-in for the SDK (see stubs/ in README.md).
package com.crystaldecisions.sdk.framework;

import com.crystaldecisions.sdk.exception.SDKException;

public interface IEnterpriseSession {
    String getCMSName();

    Object getService(String name) throws SDKException;

    Object getService(String server, String name) throws SDKException;

    void logoff();
}
