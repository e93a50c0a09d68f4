// Stand-in for the SDK (see stubs/ in README.md).
package com.crystaldecisions.sdk.framework;

import com.crystaldecisions.sdk.exception.SDKException;

public interface ISessionMgr {
    IEnterpriseSession logon(String user, String password, String cms, String authentication) throws SDKException;
}
