/*
 * Stand-in for the maker's com.ideit.web Reference, which no registry serves: a reference from one
 * resource of a web to another, typed by how the page refers to it.
 */
package com.ideit.web;

import java.io.Serializable;

public class Reference implements Serializable {

    /** A hyperlink (a, area, link other than a style sheet or icon): leads to another page. */
    public static final byte LINK = 0;
    /** A meta refresh: the page is replaced by the target. */
    public static final byte REDIRECT = 1;
    /** An inlined resource: image, script, style sheet, embedded object, background. */
    public static final byte INLINE = 2;
    /** A frame or inline frame: a page shown inside the page. */
    public static final byte FRAME = 3;

    private final Resource source;
    private final Resource target;
    private final byte type;

    public Reference(Resource source, Resource target, byte type) {
        this.source = source;
        this.target = target;
        this.type = type;
    }

    public Resource getSource() {
        return source;
    }

    public Resource getTarget() {
        return target;
    }

    public byte getType() {
        return type;
    }
}
