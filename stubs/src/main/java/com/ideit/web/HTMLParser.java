/*
 * Stand-in for the maker's com.ideit.web HTMLParser, which no registry serves: finds the URLs a page
 * refers to and how (see Reference), resolved against the page's URL or its <base>. Parsing is handed
 * on to jsoup, which reads any text as HTML and reports what it had to mend as errors. Fragments
 * (#...) are dropped, so a resource has one URL.
 */
package com.ideit.web;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.ParseError;
import org.jsoup.parser.Parser;

public class HTMLParser {

    private static final Pattern REFRESH_URL = Pattern.compile("(?i)url\\s*=\\s*['\"]?([^'\"]+)");

    public ParseResult parse(URL url, Reader in) throws IOException {
        StringWriter html = new StringWriter();
        in.transferTo(html);
        Parser parser = Parser.htmlParser().setTrackErrors(100);
        Document doc = Jsoup.parse(html.toString(), url.toString(), parser);
        ParseResult result = new ParseResult();
        for (ParseError e : parser.getErrors()) {
            result.errors.add(e.toString());
        }
        for (Element e : doc.getAllElements()) {
            switch (e.normalName()) {
                case "a":
                case "area":
                    add(result, e, e.attr("href"), Reference.LINK);
                    break;
                case "frame":
                case "iframe":
                    add(result, e, e.attr("src"), Reference.FRAME);
                    break;
                case "link":
                    boolean inline = e.attr("rel").toLowerCase().matches(".*\\b(stylesheet|icon)\\b.*");
                    add(result, e, e.attr("href"), inline ? Reference.INLINE : Reference.LINK);
                    break;
                case "meta":
                    Matcher m = REFRESH_URL.matcher(e.attr("content"));
                    if (e.attr("http-equiv").equalsIgnoreCase("refresh") && m.find()) {
                        add(result, e, m.group(1), Reference.REDIRECT);
                    }
                    break;
                default:
                    add(result, e, e.attr("src"), Reference.INLINE);
            }
            add(result, e, e.attr("background"), Reference.INLINE);
        }
        return result;
    }

    /** Adds the URL of an attribute value, resolved against the element's base URI. */
    private static void add(ParseResult result, Element e, String value, byte type) {
        String url = value.trim().replaceFirst("#.*", "");
        if (url.isEmpty()) {
            return;
        }
        try {
            result.urls.add(new TypedUrl(new URL(new URL(e.baseUri()), url), type));
        } catch (MalformedURLException ex) {
            result.errors.add("<" + e.normalName() + ">: " + ex.getMessage());
        }
    }
}
