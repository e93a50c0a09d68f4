// Stand-in for the SDK (see stubs/ in README.md).
package com.crystaldecisions.sdk.properties;

public interface IProperty {
    Object getValue();

    void setValue(Object value);

    boolean isContainer();
}
