/* Stand-in news server (NNTP, RFC 977/3977) for the NNTP tasks' tests and manual runs, since no served
 * package gives one: keeps newsgroups and articles in memory and answers LIST, NEWGROUPS, NEWNEWS (wildmats
 * and distributions), GROUP, ARTICLE and QUIT on 127.0.0.1; posting is not allowed.
 * Run: java stubs.net.NntpStubServer [port]   (default 119, which needs root; starts with two sample groups). */
package stubs.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

public class NntpStubServer extends StubServer {
    private record Article(String group, String id, long posted, String body) {}

    private final Map<String, Long> groups = new TreeMap<>();
    private final List<Article> articles = new ArrayList<>();

    public NntpStubServer(int port) throws IOException {
        super(port, false);
    }

    public synchronized void addGroup(String name, Date created) {
        groups.put(name, created.getTime());
    }

    /** Articles are numbered 1, 2, ... within their group in the order they are added. */
    public synchronized void addArticle(String group, String messageId, Date posted, String body) {
        articles.add(new Article(group, messageId, posted.getTime(), body));
    }

    protected void serve(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
        PrintWriter out = new PrintWriter(socket.getOutputStream(), false, StandardCharsets.ISO_8859_1);
        List<Article> current = null;
        send(out, "201 NntpStubServer ready, posting not allowed");
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+");
            List<String> lines = new ArrayList<>();
            String reply;
            synchronized (this) {
                try {
                    switch (w[0].toUpperCase()) {
                    case "QUIT":
                        send(out, "205 closing connection");
                        return;
                    case "LIST":
                        for (String g : groups.keySet()) lines.add(active(g));
                        reply = "215 list of newsgroups follows";
                        break;
                    case "NEWGROUPS":
                        long since = since(w, 1);
                        for (String g : groups.keySet())
                            if (groups.get(g) > since && inDistributions(g, w)) lines.add(active(g));
                        reply = "231 list of new newsgroups follows";
                        break;
                    case "NEWNEWS":
                        since = since(w, 2);
                        for (Article a : articles)
                            if (a.posted > since && wildmat(a.group, w[1]) && inDistributions(a.group, w)) lines.add(a.id);
                        reply = "230 list of new articles follows";
                        break;
                    case "GROUP":
                        if (!groups.containsKey(w[1])) {
                            send(out, "411 no such newsgroup");
                            continue;
                        }
                        current = inGroup(w[1]);
                        send(out, "211 " + current.size() + " " + (current.isEmpty() ? 0 : 1) + " " + current.size() + " " + w[1]);
                        continue;
                    case "ARTICLE":
                        Article a = null;
                        int n = 0;
                        // An ARTICLE with no argument throws here and gets 501, whereas a news
                        // server returns its current article (or 420 when there is none); this
                        // stub keeps no current article number.
                        if (w[1].startsWith("<")) {
                            for (Article b : articles) if (b.id.equals(w[1])) a = b;
                        } else if (current == null) {
                            send(out, "412 no newsgroup selected");
                            continue;
                        } else if ((n = Integer.parseInt(w[1])) >= 1 && n <= current.size()) {
                            a = current.get(n - 1);
                        }
                        if (a == null) {
                            // RFC 3977 answers 423 for an article number not in the group and
                            // keeps 430 for an unknown message-id; this stub sends 430 for both.
                            send(out, "430 no such article");
                            continue;
                        }
                        lines.add("Message-ID: " + a.id);
                        lines.add("Newsgroups: " + a.group);
                        lines.add("Date: " + DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(a.posted).atZone(ZoneOffset.UTC)));
                        lines.add("");
                        for (String b : a.body.split("\r?\n")) lines.add(b.startsWith(".") ? "." + b : b);
                        reply = "220 " + n + " " + a.id + " article follows";
                        break;
                    default:
                        // Every other command, such as HEAD, BODY, STAT, NEXT, LAST, HELP or POST,
                        // gets 500 in this stub, while a news server answers them, POST with 440
                        // when posting is not allowed.
                        send(out, "500 command not recognized");
                        continue;
                    }
                } catch (ParseException | RuntimeException e) {
                    send(out, "501 syntax error");
                    continue;
                }
            }
            lines.add(0, reply);
            lines.add(".");
            send(out, String.join("\r\n", lines));
        }
    }

    private static void send(PrintWriter out, String text) {
        out.print(text + "\r\n");
        out.flush();
    }

    private List<Article> inGroup(String group) {
        List<Article> list = new ArrayList<>();
        for (Article a : articles) if (a.group.equals(group)) list.add(a);
        return list;
    }

    /** An active file line: name, highest and lowest article number, posting status. */
    private String active(String group) {
        int count = inGroup(group).size();
        return group + " " + count + " 1 n";
    }

    /** Date (yymmdd or yyyymmdd) and time (hhmmss) at w[i], w[i+1]; local time unless GMT follows. */
    private static long since(String[] w, int i) throws ParseException {
        SimpleDateFormat f = new SimpleDateFormat(w[i].length() == 8 ? "yyyyMMdd HHmmss" : "yyMMdd HHmmss");
        if (w.length > i + 2 && w[i + 2].equalsIgnoreCase("GMT")) f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.parse(w[i] + " " + w[i + 1]).getTime();
    }

    /** With a "<dist,...>" argument, only groups whose first name part is one of the distributions. */
    private static boolean inDistributions(String group, String[] w) {
        String last = w[w.length - 1];
        if (!last.startsWith("<")) return true;
        return Arrays.asList(last.substring(1, last.length() - 1).split(",")).contains(group.split("\\.")[0]);
    }

    /** Wildmat list: the last pattern that matches decides, a leading ! negates it. */
    private static boolean wildmat(String group, String patterns) {
        boolean match = false;
        for (String p : patterns.split(",")) {
            boolean negate = p.startsWith("!");
            String glob = negate ? p.substring(1) : p;
            if (group.matches("\\Q" + glob.replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q") + "\\E")) match = !negate;
        }
        return match;
    }

    public static void main(String[] args) throws Exception {
        NntpStubServer server = new NntpStubServer(args.length > 0 ? Integer.parseInt(args[0]) : 119);
        server.addGroup("stub.test", new Date());
        server.addGroup("stub.misc", new Date());
        server.addArticle("stub.test", "<1@stub.local>", new Date(), "Hello from the NNTP stand-in.");
        runForever(server, "NNTP");
    }
}
