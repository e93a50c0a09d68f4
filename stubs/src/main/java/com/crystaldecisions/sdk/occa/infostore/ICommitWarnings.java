// Stand-in for the SDK (see stubs/ in README.md).
package com.crystaldecisions.sdk.occa.infostore;

import java.util.List;

/** ICommitWarning elements */
public interface ICommitWarnings extends List<Object> {
}
