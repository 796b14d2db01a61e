/*
 * Keeps headers as two parallel lists in which name i matches value i, so duplicates keep their
 * insertion order and getName and getValue line up by index. Lookups compare names ignoring case,
 * while names() lists the distinct names in first-added order and compares them case-sensitively.
 */
package com.melnetix.webbase.util.http;

import com.melnetix.webbase.util.buf.MessageBytes;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Vector;

/**
 * The headers of a request or response: names (case-insensitive) with one or more values each.
 */
public class MimeHeaders {
    private final ArrayList names = new ArrayList();
    private final ArrayList values = new ArrayList();

    /** Adds a header with this name; the value is set on the returned MessageBytes. */
    public MessageBytes addValue(String name) {
        MessageBytes mb = new MessageBytes();
        names.add(name);
        values.add(mb);
        return mb;
    }

    public void setValue(String name, String value) {
        // Removes every value of the name, in any case, before adding one, so values a and b for
        // Accept become a single value.
        removeHeader(name);
        addValue(name).setString(value);
    }

    public String getHeader(String name) {
        for (int i = 0; i < names.size(); i++) {
            // Returns the first match in insertion order; later duplicates are reached through
            // values(name).
            if (((String) names.get(i)).equalsIgnoreCase(name)) return values.get(i).toString();
        }
        return null;
    }

    public Enumeration values(String name) {
        Vector v = new Vector();
        for (int i = 0; i < names.size(); i++) {
            if (((String) names.get(i)).equalsIgnoreCase(name)) v.addElement(values.get(i).toString());
        }
        return v.elements();
    }

    public Enumeration names() {
        return new Vector(new LinkedHashSet(names)).elements();
    }

    public int size() {
        return names.size();
    }

    public String getName(int i) {
        return (String) names.get(i);
    }

    public String getValue(int i) {
        return values.get(i).toString();
    }

    public void removeHeader(String name) {
        // Walks backward so that removing index i doesn't shift entries still to be checked.
        for (int i = names.size() - 1; i >= 0; i--) {
            if (((String) names.get(i)).equalsIgnoreCase(name)) {
                names.remove(i);
                values.remove(i);
            }
        }
    }

    public void recycle() {
        names.clear();
        values.clear();
    }
}
