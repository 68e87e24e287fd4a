package com.brinoro.task.api;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * A list of key-value pairs. This is to be used in place of a Hashtable when the user needs
 * to add multiple values for the same key.
 *
 */
public class KeyValueVector implements java.io.Serializable, Cloneable {

    private static final int INITIAL_CAPACITY = 4;

    private ArrayList keyValues;

    /**
     * Constructs an empty KeyValueVector with the initial storage capacity
     * (four key-value pairs.)
     *
     * @see #size
     * @see #indexOfKey
     * @see #elements()
     * @see #keys()
     * @see #clone()
     */
    public KeyValueVector() {
        this(INITIAL_CAPACITY);
    }

    /**
     * Constructs an KeyValueVector with the specified capacity.
     * The capacity is specified for greater efficiency in
     * allocating and freeing resources for the KeyValueVector.
     *
     * @param initialCapacity the initial number of key-value pairs to make room for
     * @see #size
     * @see #indexOfKey
     * @see #elements()
     * @see #keys()
     * @see #clone()
     */
    public KeyValueVector(int initialCapacity) {
        keyValues = new ArrayList(initialCapacity);
    }

    /**
     * Returns the number of key-value pairs in the KeyValueVector.
     *
     * @return the number of key-value pairs
     * @see java.util.ArrayList#size()
     */
    public int size() {
        return keyValues.size();
    }

    /**
     * Returns true if this KeyValueVector contains no key-value pairs.
     *
     * @return true if the list of key-value pairs contains no items
     * @see java.util.ArrayList#isEmpty()
     */
    public boolean isEmpty() {
        return keyValues.size() == 0;
    }

    /**
     * Returns an enumeration of this list of keys.
     *
     * @return An enumeration of this list of keys.
     */
    public synchronized Enumeration keys() {
        return new KeyValueVectorEnumerator(keyValues, true);
    }

    /**
     * Returns an enumeration of this list of values.
     *
     * @return An enumeration of this list of values.
     */
    public synchronized Enumeration elements() {
        return new KeyValueVectorEnumerator(keyValues, false);
    }

    /**
     * Returns the position of the first occurrence of key in this KeyValueVector.
     * Returns -1 if the key is not found.
     *
     * @param key the desired key
     * @return the position of the key in the KeyValueVector
     * @see java.util.ArrayList#indexOf(Object)
     */
    public int indexOfKey(Object key) {
        return findIndexOfKey(key);
    }

    /**
     * Returns the key at the specified index.
     *
     * @return the key at the specified index.
     * @see java.util.ArrayList#get(int)
     */
    public Object keyAt(int index) {
        return getElementAt(index, true);
    }

    /**
     * Returns the value at the specified index.
     *
     * @return the value at the specified index.
     * @see java.util.ArrayList#get(int)
     */
    public Object valueAt(int index) {
        return getElementAt(index, false);
    }

    /**
     * Sets the key at the specified index.
     *
     * @param key   the object to set the key at the index to
     * @param index the position in the KeyValueVector.
     */
    public void setKeyAt(Object key, int index) {
        setElementAt(key, index, true);
    }

    /**
     * Sets the value at the specified index.
     *
     * @param value the object to set the value at the index to
     * @param index the position in the KeyValueVector.
     */
    public void setValueAt(Object value, int index) {
        setElementAt(value, index, false);
    }

    /**
     * Removes the key-value pair at the specified index.
     *
     * @param index the position in the KeyValueVector.
     * @see java.util.ArrayList#remove(int)
     */
    public void removeKeyValueAt(int index) {
        keyValues.remove(index);
    }

    /**
     * Inserts the specified key-value pair at the specified index,
     * shifting the pairs at and after that index upwards.
     *
     * @param key   the key
     * @param value the value
     * @param index the position in the KeyValueVector.
     * @see java.util.ArrayList#add(int, Object)
     */
    public final synchronized void insertKeyValueAt(Object key, Object value, int index) {
        insertElementAt(key, value, index);
    }

    /**
     * Adds the specified key-value pair to the end of the KeyValueVector.
     *
     * @param key   the key
     * @param value the value
     * @see java.util.ArrayList#add(Object)
     */
    public final synchronized void addKeyValue(Object key, Object value) {
        addElement(key, value);
    }

    /**
     * Removes the first key-value pair with the specified key from the KeyValueVector.
     * Returns true if a pair was removed.
     *
     * @param key the key
     * @return true if the object was removed; false if it was not found
     */
    public boolean removeKey(Object key) {
        int i = findIndexOfKey(key);
        if (i >= 0) {
            keyValues.remove(i);
            return true;
        }
        return false;
    }


    /**
     * Removes all key-value pairs from the KeyValueVector.
     *
     * @see java.util.ArrayList#clear()
     */
    public final synchronized void removeAllElements() {
        keyValues.clear();
    }

    /**
     * Returns a clone of the KeyValueVector.
     *
     * @return a clone of the KeyValueVector
     */
    public synchronized Object clone() {
        // The new vector is sized to hold exactly count entries. Fresh entries are created, but
        // the key and value objects are shared with this vector.
        int count = keyValues.size();
        KeyValueVector v = new KeyValueVector(count);
        for (int i = 0; i < count; i++) {
            Object key = keyAt(i);
            Object value = valueAt(i);
            v.addKeyValue(key, value);
        }
        return v;
    }

    /**
     * Returns a string representation of this KeyValueVector.  The string
     * is formatted as a List of key-value pairs.
     *
     * @return a string representation of this KeyValueVector; useful for
     * debugging
     */
    public synchronized String toString() {
        // For an empty vector max is -1, so the loop is skipped and the result is "{}". A null key
        // or value throws NullPointerException in toString().
        int max = size() - 1;
        StringBuffer buf = new StringBuffer();
        Enumeration k = keys();
        Enumeration e = elements();

        buf.append("{");

        for (int i = 0; i <= max; i++) {
            String s1 = k.nextElement().toString();
            String s2 = e.nextElement().toString();
            buf.append(s1).append('=').append(s2);
            if (i < max) {
                buf.append(", ");
            }
        }
        buf.append("}");
        return buf.toString();
    }

    private int findIndexOfKey(Object key) {
        // Lookup works through entry equality, which compares keys only, so the null value in this
        // probe entry does not matter. A stored entry with a null key throws NullPointerException
        // when compared.
        KeyValueVectorEntry tmp = new KeyValueVectorEntry(key, null);
        return keyValues.indexOf(tmp);
    }

    private Object getElementAt(int index, boolean getKey) {
        KeyValueVectorEntry tmp = (KeyValueVectorEntry) keyValues.get(index);
        return getKey ? tmp.key : tmp.value;
    }

    private void setElementAt(Object obj, int index, boolean setKey) {
        KeyValueVectorEntry elt = (KeyValueVectorEntry) keyValues.get(index);
        if (setKey) {
            elt.setKey(obj);
        } else {
            elt.setValue(obj);
        }
    }

    private void insertElementAt(Object key, Object value, int index) {
        keyValues.add(index, new KeyValueVectorEntry(key, value));
    }

    private void addElement(Object key, Object value) {
        keyValues.add(new KeyValueVectorEntry(key, value));
    }

    /**
     * Entries are mutable and shared by index access; setKeyAt changes which key a later
     * indexOfKey call will find.
     */
    class KeyValueVectorEntry implements java.io.Serializable {

        Object key;

        Object value;
        /**
         * Constructor method to construct a key-value pair.
         *
         * @param key   the name
         * @param value the value
         */
        KeyValueVectorEntry(Object key, Object value) {
            this.key = key;
            this.value = value;
        }

        public void setKey(Object key) {
            this.key = key;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        /**
         * Entries are equal when their keys are equal; values are not compared.
         */
        public boolean equals(Object anObject) {
            if (this == anObject) {
                return true;
            }
            if (anObject == null) {
                return false;
            }
            if (anObject instanceof KeyValueVectorEntry) {
                KeyValueVectorEntry anotherKeyValueVectorEntry = (KeyValueVectorEntry) anObject;
                // Calls equals on the stored entry's key, so a null stored key throws here. A null
                // probe key simply does not match.
                return anotherKeyValueVectorEntry.key.equals(key);
            }
            return false;
        }
    }

    /**
     * The enumerator reads the live list rather than a snapshot. Removals during enumeration can
     * skip entries, and hasMoreElements is not synchronized.
     */
    class KeyValueVectorEnumerator implements Enumeration {
        boolean keys;
        int count;
        ArrayList arrayList;

        KeyValueVectorEnumerator(ArrayList arrayList, boolean keys) {
            this.arrayList = arrayList;
            count = 0;
            this.keys = keys;
        }

        public boolean hasMoreElements() {
            return count < arrayList.size();
        }

        public Object nextElement() {
            // This locks the ArrayList itself, not the KeyValueVector, so it does not exclude the
            // vector's synchronized methods.
            synchronized (arrayList) {
                if (count < arrayList.size()) {
                    KeyValueVectorEntry e = (KeyValueVectorEntry) arrayList.get(count++);
                    return (keys) ? e.key : e.value;
                }
            }
            throw new NoSuchElementException("KeyValueVectorEnumerator");
        }
    }
}
