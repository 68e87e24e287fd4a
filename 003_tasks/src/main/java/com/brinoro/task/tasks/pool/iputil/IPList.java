package com.brinoro.task.tasks.pool.iputil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * List of IP addresses.
 */
public class IPList {

    /**
     * Addresses are held as text so that filter can match them with regular expressions.
     */
    private final List<String> list = new ArrayList<String>();

    /**
     * Package visible constructor.
     */
     IPList() {

    }

    /**
     * Returns number of IP addresses in this list.
     *
     * @return number of IP addresses in this list.
     */
    public int size() {
        return list.size();
    }

    /**
     * Get iterator over IP addresses in this list.
     *
     * @return an iterator over the ip addresses in the list.
     */
    public Iterator<String> iterator() {
        return list.iterator();
    }

    /**
     * Shuffle list to randomly permutate entries.
     */
    public void shuffle() {
        Collections.shuffle(list);
    }

    /**
     * Removes all entries matching given exclude pattern.
     *
     * @param excludePattern exclude pattern in regex notation.
     */
    public void filter(String excludePattern) {
        for (Iterator<String> it = list.iterator(); it.hasNext(); ) {
            String entry = it.next();
            // The exclude pattern must match the whole address string; "10\\..*" drops every
            // 10.x.x.x entry.
            if (entry.matches(excludePattern)) {
                it.remove();
            }
        }
    }

    /**
     * Adds the given IP address to the list
     *
     * @param addr to add to the list
     */
    void addIPAddress(InetAddress addr) {
        // Stores the textual form of the address, which never triggers a reverse lookup.
        list.add(addr.getHostAddress());
    }

    /**
     * returns string representation of list suitable for debugging.
     *
     * @return String containing ip addresses in list.
     */
    @Override
    public String toString() {
        return list.toString();
    }
}
