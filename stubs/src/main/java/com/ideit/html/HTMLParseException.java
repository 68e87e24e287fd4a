/*
 * Stand-in for the maker's com.ideit.html HTMLParseException, which no registry serves: HTML that
 * cannot be read as a document. The lenient parser under HtmlLinkFinder (jsoup) reads any text, so
 * this stand-in never throws it.
 */
package com.ideit.html;

public class HTMLParseException extends Exception {
}
