// Stand-in for the SDK (see stubs/ in README.md).
package com.crystaldecisions.sdk.occa.infostore;

import java.util.List;

public interface ICommitResult {
    Exception getFatalException();

    ICommitErrors getErrors();

    ICommitWarnings getWarnings();

    List<Object> getRenameResults();
}
