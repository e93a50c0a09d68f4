// Stand-in for the SDK (see stubs/ in README.md): a property name gets the next id when first seen.
package com.crystaldecisions.sdk.properties.internal;

import java.util.ArrayList;
import java.util.List;

public class PropertyIDs {
    private static final List<String> names = new ArrayList<>();

    public static synchronized int nameToId(String name) {
        int id = names.indexOf(name);
        if (id < 0) {
            names.add(name);
            id = names.size() - 1;
        }
        return id;
    }

    public static synchronized String idToName(int id) {
        return names.get(id);
    }
}
