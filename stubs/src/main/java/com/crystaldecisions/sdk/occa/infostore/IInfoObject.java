// Stand-in for the SDK (see stubs/ in README.md).
package com.crystaldecisions.sdk.occa.infostore;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.properties.IProperties;

public interface IInfoObject {
    int getID();

    String getTitle();

    void setTitle(String title);

    String getDescription();

    void setDescription(String description);

    String getKind();

    IProperties properties();

    /** commits this object alone */
    void save() throws SDKException;
}
