/*
 * Stand-in for the maker's com.ideit.web URLCrawlConfig, which no registry serves: how a crawl runs,
 * its constraint and the properties crawl.storeMeta and crawl.storeHttpMeta (record sizes and HTTP
 * status codes, "true"/"false") and crawl.userAgent (the User-Agent header sent).
 */
package com.ideit.web;

import java.util.Properties;

public class URLCrawlConfig {

    final WebConstraint constraint;
    final boolean storeMeta;
    final boolean storeHttpMeta;
    final String userAgent;

    public URLCrawlConfig(WebConstraint constraint, Properties props) {
        this.constraint = constraint;
        storeMeta = Boolean.parseBoolean(props.getProperty("crawl.storeMeta"));
        storeHttpMeta = Boolean.parseBoolean(props.getProperty("crawl.storeHttpMeta"));
        userAgent = props.getProperty("crawl.userAgent");
    }
}
