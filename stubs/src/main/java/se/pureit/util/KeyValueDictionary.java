/*
 * Stand-in for the maker's se.pureit.util.KeyValueDictionary, which no registry serves: a
 * Dictionary that keeps its entries in insertion order, so rows can be read by index.
 */
package se.pureit.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Enumeration;

public class KeyValueDictionary extends Dictionary<Object, Object> implements Cloneable {

    private ArrayList<Object> keys;
    private ArrayList<Object> values;

    public KeyValueDictionary() {
        this(10);
    }

    public KeyValueDictionary(int capacity) {
        keys = new ArrayList<Object>(capacity);
        values = new ArrayList<Object>(capacity);
    }

    public int size() {
        return keys.size();
    }

    public boolean isEmpty() {
        return keys.isEmpty();
    }

    public Enumeration<Object> keys() {
        return Collections.enumeration(keys);
    }

    public Enumeration<Object> elements() {
        return Collections.enumeration(values);
    }

    public Object get(Object key) {
        int i = keys.indexOf(key);
        return i < 0 ? null : values.get(i);
    }

    /** Replaces the value of a present key in its place; a new key goes last. */
    public Object put(Object key, Object value) {
        int i = keys.indexOf(key);
        if (i >= 0)
            return values.set(i, value);
        keys.add(key);
        values.add(value);
        return null;
    }

    public Object remove(Object key) {
        int i = keys.indexOf(key);
        if (i < 0)
            return null;
        keys.remove(i);
        return values.remove(i);
    }

    public Object getKeyAt(int index) {
        return keys.get(index);
    }

    public Object getValueAt(int index) {
        return values.get(index);
    }

    /** Renames a key, keeping its value and its place. */
    public void changeKey(Object oldKey, Object newKey) {
        int i = keys.indexOf(oldKey);
        if (i >= 0)
            keys.set(i, newKey);
    }

    @SuppressWarnings("unchecked")
    public Object clone() {
        try {
            KeyValueDictionary d = (KeyValueDictionary) super.clone();
            d.keys = (ArrayList<Object>) keys.clone();
            d.values = (ArrayList<Object>) values.clone();
            return d;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }
}
