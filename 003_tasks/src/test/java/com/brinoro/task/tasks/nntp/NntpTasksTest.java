/*
 * Fills a news server on a free port with two groups and three articles dated by month. It then
 * runs connect, group listing, two article listings, disconnect, and a connect to a closed port in
 * one scenario. The assertions check that the since value filters groups by creation date and
 * articles by posting date and group. They also check that an unknown group gives an empty list
 * rather than a failure.
 */
package com.brinoro.task.tasks.nntp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brinoro.task.tasks.ScenarioRun;

import java.net.ServerSocket;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

import stubs.net.NntpStubServer;

/** The NNTP tasks against the stand-in news server on 127.0.0.1. */
public class NntpTasksTest {
    private static final String P = "com.brinoro.task.tasks.nntp.";

    @Test
    public void listGroupsAndArticles() throws Exception {
        int closed;
        // Binding port 0 and closing the socket at once gives a port with no listener, so the
        // final connect is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        try (NntpStubServer news = new NntpStubServer(0)) {
            news.addGroup("local.test", date(2020, 1));
            news.addGroup("local.news", date(2024, 1));
            news.addArticle("local.test", "<old@stub>", date(2020, 6), "old");
            news.addArticle("local.test", "<new@stub>", date(2024, 6), "new");
            news.addArticle("local.news", "<other@stub>", date(2024, 7), "other");
            // With since 230101 the group created in 2020 is left out and the one from 2024 is
            // listed. Of local.test's two articles only the 2024 one passes.
            ScenarioRun run = new ScenarioRun()
                .task(P + "NntpConnectTask", "nntpHost", "127.0.0.1", "nntpPort", "" + news.getPort())
                .task(P + "NntpListGroupsTask", "since", "230101")
                .task(P + "NntpListArticlesTask", "groups", "local.test", "since", "230101")
                .task(P + "NntpListArticlesTask", "groups", "no.such.group", "since", "230101")
                .task(P + "NntpDisconnectTask")
                .task(P + "NntpConnectTask", "nntpHost", "127.0.0.1", "nntpPort", "" + closed)
                .run();
            for (int i = 0; i < 5; i++) assertEquals(ScenarioRun.log(), 1, run.status(i));
            String groups = run.result(1).getStringData().toString();
            assertTrue(groups, groups.contains("local.news") && !groups.contains("local.test"));
            String articles = run.result(2).getStringData().toString();
            assertTrue(articles, articles.contains("<new@stub>"));
            // <other@stub> is recent enough, but it belongs to local.news, which was not asked
            // for.
            assertFalse(articles, articles.contains("<old@stub>") || articles.contains("<other@stub>"));
            // An unknown group has no new articles (NEWNEWS answers an empty list).
            assertTrue(ScenarioRun.log().contains("No of articles found: 0"));
            // The connect to the closed port is the only task here that must fail.
            assertEquals(3, run.status(5));
        }
    }

    private static Date date(int year, int month) {
        // GregorianCalendar counts months from zero, hence month - 1; each date is the first of
        // the month at midnight local time.
        return new GregorianCalendar(year, month - 1, 1).getTime();
    }
}
