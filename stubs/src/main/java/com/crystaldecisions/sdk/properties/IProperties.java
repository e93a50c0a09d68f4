// Stand-in for the SDK (see stubs/ in README.md): an object's properties; names in any case.
package com.crystaldecisions.sdk.properties;

import java.util.Set;

public interface IProperties {
    String getString(String name);

    /** The property ids; PropertyIDs.idToName gives their names. */
    Set<Integer> keySet();

    /** null when absent */
    IProperty getProperty(String name);

    IProperty get(String name);

    /** the bag held by that property */
    IProperties getProperties(String name);

    void setProperty(String name, Object value);

    void add(String name, Object value, int flags);

    int size();
}
