// Stand-in for the SDK (see stubs/ in README.md).
package com.crystaldecisions.sdk.occa.infostore;

public interface ICommitWarning {
    String getCMSMessage();
}
