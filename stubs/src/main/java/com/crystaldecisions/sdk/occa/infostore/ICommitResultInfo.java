// Stand-in for the SDK (see stubs/ in README.md).
package com.crystaldecisions.sdk.occa.infostore;

import java.util.List;

public interface ICommitResultInfo {
    String getCMSMessage();

    String getErrorCodeString();

    int getExceptionCode();

    List<Integer> getIDs();
}
