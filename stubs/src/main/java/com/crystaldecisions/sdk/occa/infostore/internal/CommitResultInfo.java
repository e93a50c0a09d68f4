// Stand-in for the SDK (see stubs/ in README.md): one error or warning of a commit.
package com.crystaldecisions.sdk.occa.infostore.internal;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.infostore.ICommitResultInfo;
import com.crystaldecisions.sdk.occa.infostore.ICommitWarning;

import java.util.List;

public class CommitResultInfo implements ICommitResultInfo, ICommitWarning {
    private final SDKException exception;
    private final int exceptionCode;
    private final List<Integer> ids;

    CommitResultInfo(SDKException exception, int exceptionCode, int id) {
        this.exception = exception;
        this.exceptionCode = exceptionCode;
        this.ids = List.of(id);
    }

    public SDKException getException() {
        return exception;
    }

    public String getCMSMessage() {
        return exception.getMessage();
    }

    public String getErrorCodeString() {
        return exception.getErrorCodeString();
    }

    public int getExceptionCode() {
        return exceptionCode;
    }

    public List<Integer> getIDs() {
        return ids;
    }
}
