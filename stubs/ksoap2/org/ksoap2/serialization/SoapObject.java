/*
 * Stand-in for ksoap2's SoapObject (not served by any registry here): an element in a namespace
 * with named properties, in the order they were added.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    final String namespace;
    final String name;
    final List<String> propertyNames = new ArrayList<>();
    final List<Object> propertyValues = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    public Object getProperty(int index) {
        return propertyValues.get(index);
    }
}
