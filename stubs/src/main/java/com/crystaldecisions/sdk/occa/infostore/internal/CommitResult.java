// Stand-in for the SDK (see stubs/ in README.md): what a commit did; the stand-in renames nothing.
package com.crystaldecisions.sdk.occa.infostore.internal;

import com.crystaldecisions.sdk.occa.infostore.ICommitErrors;
import com.crystaldecisions.sdk.occa.infostore.ICommitResult;
import com.crystaldecisions.sdk.occa.infostore.ICommitWarnings;

import java.util.ArrayList;
import java.util.List;

class CommitResult implements ICommitResult {
    Exception fatal;
    final Results errors = new Results();
    final Results warnings = new Results();

    static class Results extends ArrayList<Object> implements ICommitErrors, ICommitWarnings {
    }

    public Exception getFatalException() {
        return fatal;
    }

    public ICommitErrors getErrors() {
        return errors;
    }

    public ICommitWarnings getWarnings() {
        return warnings;
    }

    public List<Object> getRenameResults() {
        return new ArrayList<>();
    }
}
