/*
 * Stand-in for the maker's com.ideit.web URLCrawlJob, which no registry serves: a crawl from an
 * origin whose HTML content has been fetched already, down to depth levels of pages. The origin is
 * level 1; a hyperlink leads one level down, the other references belong to the page's own level.
 */
package com.ideit.web;

public class URLCrawlJob {

    final Resource origin;
    final short depth;
    final String content;

    public URLCrawlJob(Resource origin, short depth, String content) {
        this.origin = origin;
        this.depth = depth;
        this.content = content;
    }
}
