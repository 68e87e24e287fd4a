/*
 * Stand-in for the maker's com.ideit.html HtmlLinkFinder, which no registry serves: finds the anchor
 * tags (<a>) of an HTML text, in document order, whose text, or the src of an image inside them,
 * contains a given string. Parsing is handed on to jsoup, which mends broken HTML as browsers do.
 */
package com.ideit.html;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Element;

public class HtmlLinkFinder {

    /** Anchors whose text contains name. */
    public static Vector<HTMLTag> findTextLinks(Reader in, String name) throws IOException, HTMLParseException {
        return find(in, name, false);
    }

    /** Anchors holding an image whose src contains name. */
    public static Vector<HTMLTag> findImageLinks(Reader in, String name) throws IOException, HTMLParseException {
        return find(in, name, true);
    }

    private static Vector<HTMLTag> find(Reader in, String name, boolean image) throws IOException {
        StringWriter html = new StringWriter();
        in.transferTo(html);
        Vector<HTMLTag> tags = new Vector<HTMLTag>();
        for (Element a : Jsoup.parse(html.toString()).select("a")) {
            boolean match = image ? a.select("img").stream().anyMatch(img -> img.attr("src").contains(name))
                    : a.text().contains(name);
            if (match) {
                Map<String, String> params = new HashMap<String, String>();
                for (Attribute attr : a.attributes()) {
                    params.put(attr.getKey().toLowerCase(), attr.getValue());
                }
                tags.add(new HTMLTag(params));
            }
        }
        return tags;
    }
}
