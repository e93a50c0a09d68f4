// Stand-in for the SDK (see stubs/ in README.md): one property; a PropertyBag value makes it a container.
package com.crystaldecisions.sdk.properties.internal;

import com.crystaldecisions.sdk.properties.IProperty;

public class Property implements IProperty {
    private final String name;
    private Object value;

    public Property(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public boolean isContainer() {
        return value instanceof PropertyBag;
    }
}
