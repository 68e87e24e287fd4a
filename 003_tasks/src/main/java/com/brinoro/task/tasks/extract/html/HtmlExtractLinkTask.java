/*
 * Parses the previous result text as HTML and looks for anchors whose link text, or with
 * searchImage an image inside the anchor, matches linkName. The href of the first match, trimmed,
 * is stored in the configured variable. HtmlLinkFinder does the tag matching, and performExtract
 * only picks the result and reports it. Both setters should be applied before extraction, since
 * performExtract reads both fields.
 */
package com.brinoro.task.tasks.extract.html;

import com.ideit.html.HTMLParseException;
import com.ideit.html.HTMLTag;
import com.ideit.html.HtmlLinkFinder;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.tasks.extract.ExtractTaskBase;

import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

/**
 * Task that extracts links from HTML or XHTML content.
 */
public final class HtmlExtractLinkTask extends ExtractTaskBase {

    /**
     * Passed unchanged to HtmlLinkFinder as the match string; how it matches is decided there.
     */
    private String linkName;
    /**
     * Selects findImageLinks instead of findTextLinks; false unless set.
     */
    private boolean searchImage;

    protected void performExtract(final StringBuffer buf)
            throws TaskExecuteException {
        StringReader rdr = new StringReader(buf.toString());
        Vector hrefs = null;
        try {
            if (searchImage) {
                hrefs = HtmlLinkFinder.findImageLinks(rdr, linkName);
            } else {
                hrefs = HtmlLinkFinder.findTextLinks(rdr, linkName);
            }
        } catch (IOException ioe) {
            error("failed to extract link due to IO failure", ioe);
        } catch (HTMLParseException e) {
            error("failed to extract link due to HTML parse failure", e);
        }

        // An empty vector means no tag matched, and this is reported through extractGaveNoResults
        // instead of setting the variable.
        if (hrefs.size() == 0) {
            extractGaveNoResults();
        } else {
            // get first
            if (hrefs.size() > 1) {
                if (doLog) {
                    log("Found " + hrefs.size() + "  hits using first");
                }
            } else {
                if (doLog) {
                    log("Found one hit:");
                }
            }
            // Only the first tag is used even when several match; if /link1 and /link2 both match
            // "Text", /link1 is stored.
            HTMLTag tag = (HTMLTag)hrefs.elementAt(0);
            String hrefVal = tag.getParam("href");
            // A matched tag without an href attribute stores null; otherwise surrounding
            // whitespace is removed.
            setVariable(getVariableName(), (hrefVal != null) ? hrefVal.trim() : hrefVal);
        }
    }

    public void setSearchImage(final Boolean searchImage) {
        // Unboxes the argument, so passing a null Boolean throws NullPointerException.
        this.searchImage = searchImage.booleanValue();
    }

    public Boolean getSearchImage() {
        return this.searchImage ? Boolean.TRUE : Boolean.FALSE;
    }

    public void setLinkName(final String name) {
        linkName = name;
    }

    public String getLinkName() {
        return linkName;
    }
}
