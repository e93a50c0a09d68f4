// Stand-in for the SDK (see stubs/ in README.md): properties in their order, found by name in any case.
package com.crystaldecisions.sdk.properties.internal;

import com.crystaldecisions.sdk.properties.IProperties;
import com.crystaldecisions.sdk.properties.IProperty;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keys each property by its upper-cased name, so lookups and updates ignore case while Property
 * keeps the name as first given; setProperty replaces an existing value in place, keeping its
 * position.
 */
public class PropertyBag implements IProperties {
    private final Map<String, Property> properties = new LinkedHashMap<>();

    public Object value(String name) {
        Property property = properties.get(name.toUpperCase());
        return property == null ? null : property.getValue();
    }

    public Collection<Property> all() {
        return properties.values();
    }

    public String getString(String name) {
        Object value = value(name);
        return value == null ? null : value.toString();
    }

    public Set<Integer> keySet() {
        Set<Integer> ids = new LinkedHashSet<>();
        for (Property property : properties.values()) {
            ids.add(PropertyIDs.nameToId(property.getName()));
        }
        return ids;
    }

    public IProperty getProperty(String name) {
        return properties.get(name.toUpperCase());
    }

    public IProperty get(String name) {
        return getProperty(name);
    }

    public IProperties getProperties(String name) {
        return (IProperties) value(name);
    }

    public void setProperty(String name, Object value) {
        Property property = properties.get(name.toUpperCase());
        if (property == null) {
            properties.put(name.toUpperCase(), new Property(name, value));
        } else {
            property.setValue(value);
        }
    }

    public void add(String name, Object value, int flags) {
        setProperty(name, value);
    }

    public int size() {
        return properties.size();
    }
}
