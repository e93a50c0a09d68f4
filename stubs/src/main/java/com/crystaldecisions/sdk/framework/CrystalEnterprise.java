// Stand-in for the SDK (see stubs/ in README.md): hands out the session manager.
package com.crystaldecisions.sdk.framework;

import com.crystaldecisions.sdk.framework.internal.EnterpriseSession;

public class CrystalEnterprise {
    public static ISessionMgr getSessionMgr() {
        return EnterpriseSession::logon;
    }
}
