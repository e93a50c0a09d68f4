// Stand-in for the SDK (see stubs/ in README.md).
package com.crystaldecisions.sdk.occa.infostore;

/** An object the CMS renamed on commit; the stand-in renames none. */
public interface IRenameRecord {
    int getID();

    String getCUID();

    String getOldName();

    String getNewName();
}
