// Stand-in for the SDK (see stubs/ in README.md).
package com.crystaldecisions.sdk.occa.infostore;

/** STRICT stores nothing when an object has an error; LENIENT stores the others. */
public enum CommitMode {
    STRICT, LENIENT
}
