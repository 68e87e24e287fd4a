/*
 * Stand-in for the maker's com.ideit.web WebConstraint, which no registry serves: which references a
 * crawl follows (and a web tree shows), and over which URL protocols.
 */
package com.ideit.web;

public interface WebConstraint {

    boolean allow(Reference reference);

    boolean allowProtocol(String protocol);
}
