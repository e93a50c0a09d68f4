// Stand-in for the SDK (see stubs/ in README.md).
package com.crystaldecisions.sdk.occa.infostore;

import java.util.List;

/** ICommitResultInfo elements */
public interface ICommitErrors extends List<Object> {
}
