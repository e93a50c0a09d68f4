// Stand-in for the SDK (see stubs/ in README.md).
package com.torvevia.sdk.biar;

import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.torvevia.sdk.biar.internal.BiarEngine;

public class BiarEngineFactory {
    public static BiarEngineFactory newInstance() {
        return new BiarEngineFactory();
    }

    public BiarEngine makeBiarEngine(IEnterpriseSession session) {
        return new BiarEngine(session);
    }
}
