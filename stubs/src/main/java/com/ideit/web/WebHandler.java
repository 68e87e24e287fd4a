/*
 * Stand-in for the maker's com.ideit.web WebHandler, which no registry serves: holds a Web and crawls
 * it with a pool of worker threads. A crawl job parses its origin's content (HTMLParser) and fetches,
 * once each, the resources that the references allowed by its constraint lead to, over the JDK's URL
 * connections; fetched HTML pages (frames) are parsed in turn. Each resource ends DONE or FAILED, with
 * its MIME type, size and HTTP status. The web tree shows the references from the origin on.
 */
package com.ideit.web;

import com.ideit.job.JobController;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import javax.swing.tree.DefaultMutableTreeNode;

public class WebHandler {

    private final int numThreads;
    private final Web web = new Web();
    private ExecutorService pool;
    private int pending;

    public WebHandler(int numThreads) {
        this.numThreads = Math.max(1, numThreads);
    }

    public Web getWeb() {
        return web;
    }

    public void setOrigin(Resource origin) {
        web.setOrigin(origin);
    }

    public Resource getOrigin() {
        return web.getOrigin();
    }

    public void start() {
        pool = Executors.newFixedThreadPool(numThreads);
    }

    /** Stops the workers, also those still fetching. */
    public void kill() {
        if (pool != null) {
            pool.shutdownNow();
        }
    }

    /** A controller that runs the job, at the given thread priority, on this handler's workers. */
    public JobController install(final URLCrawlJob job, int priority, final URLCrawlConfig config)
            throws WebException {
        if (pool == null) {
            throw new WebException("web handler not started");
        }
        return new JobController(new Runnable() {
            public void run() {
                Resource origin = web.add(job.origin);
                origin.setState(Resource.DONE);
                follow(origin, job.content, 1, job, config);
                synchronized (WebHandler.this) {
                    while (pending > 0) {
                        try {
                            WebHandler.this.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }
        }, priority);
    }

    /**
     * The tree of resources referred to from origin through references the constraint allows, down to
     * depth levels (-1: all). Unique: each resource once, under the first page referring to it;
     * otherwise under every page, cutting only cycles.
     */
    public WebTree allocateWebTree(Resource origin, WebConstraint constraint, int depth, boolean unique) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(origin);
        Set<Resource> seen = new HashSet<Resource>();
        seen.add(origin);
        addChildren(root, constraint, depth, unique ? seen : null);
        return new WebTree(root);
    }

    private void addChildren(DefaultMutableTreeNode node, WebConstraint constraint, int depth, Set<Resource> seen) {
        if (depth == 0) {
            return;
        }
        for (Reference ref : ((Resource) node.getUserObject()).getReferences()) {
            Resource target = ref.getTarget();
            if (constraint.allow(ref) && (seen == null ? !Arrays.asList(node.getUserObjectPath()).contains(target)
                    : seen.add(target))) {
                DefaultMutableTreeNode child = new DefaultMutableTreeNode(target);
                node.add(child);
                addChildren(child, constraint, depth - 1, seen);
            }
        }
    }

    /** Adds the page's allowed references and has their new targets fetched. */
    private void follow(Resource page, String html, int level, URLCrawlJob job, URLCrawlConfig config) {
        ParseResult parsed;
        try {
            parsed = new HTMLParser().parse(page.getUrl(), new StringReader(html));
        } catch (IOException e) {
            throw new IllegalStateException(e); // a StringReader does not fail
        }
        for (TypedUrl url : parsed.getUrls()) {
            int next = url.getType() == Reference.LINK ? level + 1 : level;
            Resource target = new Resource(url.getUrl());
            if (next > job.depth || !config.constraint.allowProtocol(url.getUrl().getProtocol())
                    || !config.constraint.allow(new Reference(page, target, url.getType()))) {
                continue;
            }
            Resource known = web.add(target);
            page.addReference(new Reference(page, known, url.getType()));
            if (known == target) {
                fetchLater(known, next, job, config);
            }
        }
    }

    private synchronized void fetchLater(final Resource resource, final int level, final URLCrawlJob job,
            final URLCrawlConfig config) {
        try {
            pool.execute(new Runnable() {
                public void run() {
                    fetch(resource, level, job, config);
                }
            });
            pending++;
        } catch (RejectedExecutionException e) {
            resource.fail(new WebException("crawl stopped"));
        }
    }

    private void fetch(Resource resource, int level, URLCrawlJob job, URLCrawlConfig config) {
        resource.setState(Resource.LOADING);
        try {
            URLConnection conn = resource.getUrl().openConnection();
            conn.setRequestProperty("User-Agent", config.userAgent);
            if (conn instanceof HttpURLConnection) {
                HttpURLConnection http = (HttpURLConnection) conn;
                int code = http.getResponseCode();
                if (config.storeHttpMeta) {
                    resource.getHttpMetaData().setHttpResponseCode(code);
                }
                if (code >= 400) {
                    http.disconnect();
                    throw new WebException(WebException.HTTP, code + " " + http.getResponseMessage());
                }
            }
            String type = conn.getContentType();
            resource.setMimeType(type == null ? MimeTypes.getType(MimeTypes.UNKNOWN) : type.split(";")[0].trim());
            byte[] body;
            try (InputStream in = conn.getInputStream()) {
                body = in.readAllBytes();
            }
            if (config.storeMeta) {
                resource.getMetaData().setContentLength(body.length);
            }
            resource.setState(Resource.DONE);
            if (MimeTypes.getType(MimeTypes.HTML).equalsIgnoreCase(resource.getMimeType())) {
                follow(resource, decode(body, type), level, job, config);
            }
        } catch (WebException e) {
            resource.fail(e);
        } catch (IOException e) {
            resource.fail(new WebException(WebException.IO, e.toString()));
        } finally {
            synchronized (this) {
                pending--;
                notifyAll();
            }
        }
    }

    /** The text of a body in the charset its Content-Type names, ISO-8859-1 if none. */
    private static String decode(byte[] body, String type) {
        int ix = type.toLowerCase().indexOf("charset=");
        try {
            return new String(body, ix < 0 ? "ISO-8859-1" : type.substring(ix + 8).split(";")[0].replace("\"", "").trim());
        } catch (UnsupportedEncodingException e) {
            return new String(body, StandardCharsets.ISO_8859_1);
        }
    }
}
