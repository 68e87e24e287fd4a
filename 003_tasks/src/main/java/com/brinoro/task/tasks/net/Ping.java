/*
 * Measures ICMP round-trip times by launching the platform's ping program and parsing its standard
 * output, rather than sending packets itself. In doPing, ping builds the command line for the
 * detected operating system. exec reads the output line by line, skipping the first line, and
 * parseResultLine extracts one time in milliseconds from each reply line into the results list.
 * packageReceived, getRoundTripTime and getRoundTripTimes then read that list, which each ping
 * call replaces. Debug output goes to the TaskRuntime log when one is given and otherwise to
 * standard output; main offers a command-line run and a parser self-test.
 */
package com.brinoro.task.tasks.net;

import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskRuntime;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * This class implements a ping (ICMP) command by executing a native
 * ping program.
 */

public class Ping
{

    /**
     * Full paths are used where ping lives in a known place; other systems rely on the search path
     * through DEFAULT_PROGRAM.
     */
    private final static String SOLARIS_PROGRAM = "/usr/sbin/ping";
    private final static String LINUX_PROGRAM = "/bin/ping";
    private final static String DEFAULT_PROGRAM = "ping";

    /**
     * OS_NOTSET marks the cached value as not yet detected; getOS replaces it on its first call.
     */
    private final static int OS_NOTSET = -1;
    private final static int OS_UNKNOWN = 0;
    private final static int OS_SOLARIS = 1;
    private final static int OS_LINUX = 2;
    private final static int OS_WINDOWS = 3;

    /**
     * Static cache shared by all instances; parseTest overwrites it to exercise each parsing
     * branch.
     */
    private static int os = OS_NOTSET;

    /**
     * One entry per parsed reply, in milliseconds; its size is the count of received packets.
     */
    private ArrayList<Float> results; // list<Float>
    private TaskRuntime runtime;

    public Ping()
    {
        this(null);
    }

    public Ping(TaskRuntime runtime)
    {
        this.runtime = runtime;
        // Initialised here too, so packageReceived returns 0 before any ping call.
        results = new ArrayList<Float>();
    }

    public void ping(String host, int count) throws IOException
    {
        // A fresh list for each call, so the results reflect only the latest run.
        results = new ArrayList<Float>();
        doPing(host, count);
    }

    public int packageReceived()
    {
        // Counts replies whose time could be parsed, not raw output lines.
        return results.size();
    }

    public float getRoundTripTime()
    {
        Float[] timeArr = getRoundTripTimes();
        int size = timeArr.length;
        float total = 0.0f;
        for (int i = 0; i < size; i++)
        {
            total += timeArr[i].floatValue();
        }

        // Arithmetic mean; for example, times 120, 1 and 118 give 239 / 3 ≈ 79.67. With no
        // results, size is 0 and 0f / 0 yields NaN.
        return total / size;
    }

    public Float[] getRoundTripTimes()
    {
        Float[] tmpArr = new Float[results.size()];
        return results.toArray(tmpArr);
    }

    private void doPing(String host, int count) throws IOException
    {
        String[] argv;
        switch (getOS())
        {
        case OS_SOLARIS:
            // Solaris takes the count as the last positional argument instead of a -c option.
            argv = new String[]{SOLARIS_PROGRAM,
                                "-s", "-I", "1",
                                 host, "56",String.valueOf(count)};
            break;
        case OS_LINUX:
            argv = new String[]{LINUX_PROGRAM, "-c", String.valueOf(count), host};
            break;
        case OS_WINDOWS:
            // The Windows program takes the packet count with -n.
            argv = new String[]{DEFAULT_PROGRAM, "-n", String.valueOf(count), host};
            break;
        default:
            // Unknown systems get the Linux-style -c option, with the program found on the search
            // path.
            argv = new String[]{DEFAULT_PROGRAM, "-c", String.valueOf(count), host};
        }
        exec(argv);
    }

    // FIXME, do we want to separate sending from reading (we will
    // probably blcok for a long period of time when reading the reply.
    private int exec(String[] command) throws IOException
    {
        debug("Execute: ", command);
        // The array form runs the program directly without a shell, so the host stays a single
        // argument whatever it contains.
        Process process = Runtime.getRuntime().exec(command);

        BufferedReader reader =
            new BufferedReader(new InputStreamReader(process.getInputStream()));

        String line;
        int i = 0;
        while ((line = reader.readLine()) != null)
        {
            // The first output line is treated as a header, and every later line as a candidate
            // result line.
            if (i == 0)
            {
                parseHeaderLine(line);
            }
            else
            {
                parseResultLine(line);
            }
            i++;
        }

        try
        {
            // Waits for the process to exit after its output is drained; the exit status is not
            // examined, so success is judged only by the parsed replies.
            process.waitFor();
        }
        catch (InterruptedException ex)
        {
            // ignore!
        }
        // Number of output lines read, header included.
        return i;
    }


    private void parseHeaderLine(String line) throws IOException
    {
        // We may want to parse the header, however it's (currently)
        // not useful for requesting server information
    }

    private void parseResultLine(String line) throws IOException
    {
        debug("Parse result line: {0}", line);
        // get time info.
        if (line.indexOf("ttl") < 0 &&
            line.indexOf("TTL") < 0  &&
            line.indexOf("icmp_seq") < 0)
        {
            // Lines without ttl, TTL or icmp_seq are skipped, for example Windows summary lines
            // such as 'minimum = 0ms, ...'.
            debug(" (ignored, not a result line)");
            return;
        }
        // 'time=' and 'time<' are both five characters long, so adding 5 lands on the number; for
        // example, 'time=120ms TTL=128' yields '120ms TTL=128'.
        int timeIndex = line.indexOf("time=");

        if (timeIndex < 0)
        {
            timeIndex = line.indexOf("time<");
        }

        if (timeIndex > 0)
        {
            timeIndex += 5;
        }
        else
        {
            // No English marker was found. On Windows the last '=' is taken as the TTL's, and the
            // search goes left from it for the time's '<' or '='.
            if (getOS() == OS_WINDOWS)
            {
                timeIndex = line.lastIndexOf('=');
                if (timeIndex > 1)
                {
                    // time specified, e.g. "time=12ms"
                    int eqIndex = line.lastIndexOf('=', timeIndex-1);
                    // '<' is preferred over '='. In '... octets=32 temps<10 ms TTL=128' this
                    // yields '10 ms TTL=128'; in '... byte=32 tid=118ms TTL=49' the '=' before 118
                    // is used.
                    int ltIndex = line.lastIndexOf('<', timeIndex-1);
                    if (ltIndex > 0)
                    {
                        // time specified, e.g. "time<1ms"
                        timeIndex = ltIndex + 1;
                    }
                    else if (eqIndex > 0)
                    {
                        timeIndex = eqIndex + 1;
                    }
                }
            }
            else
            {
                timeIndex = line.lastIndexOf('=');
                // 'icmp_seq' is 8 characters long, so this tests whether the last '=' directly
                // follows that word; any other last '=' is taken as the start of the time.
                if (timeIndex > 0 && line.startsWith("icmp_seq", timeIndex - 8))
                {
                    // the last '=' belongs to the sequence number, no time given
                    timeIndex = -1;
                }
                else if (timeIndex > 0)
                {
                    timeIndex += 1;
                }
            }
        }

        if (timeIndex < 0)
        {
            debug(" (ignored, time info. not found)");
            return;
        }

        // Separates the number from its unit: after trimming, the text up to the first space is
        // parsed, so '179.882 msec' gives '179.882' and leaves 'msec' as the unit.
        String tmpStr = line.substring(timeIndex).trim();
        String timeStr = tmpStr;
        int spaceIndex = tmpStr.indexOf(' ');
        if (spaceIndex > 0)
        {
            timeStr = tmpStr.substring(0, spaceIndex);
        }
        timeStr = timeStr.trim();

        float msec;
        if (getOS() == OS_WINDOWS)
        {
            try
            {
                // Windows times are taken as milliseconds; parseFloat drops a trailing 'ms'.
                msec = parseFloat(timeStr);
            }
            catch (NumberFormatException ex)
            {
                throw new IOException("Can't parse ping result line: " + line);
            }

        }
        else
        {
            float time;
            try
            {
                time = parseFloat(timeStr);
            }
            catch (NumberFormatException ex)
            {
                throw new IOException("Can't parse ping result line: " + line);
            }

            msec = time;
            if (spaceIndex > 0)
            {
                String unitStr = tmpStr.substring(spaceIndex + 1);
                // Only a 'usec' unit is converted, so 'time=76 usec' gives 0.076 ms; any other
                // unit, such as 'ms' or 'msec', is used as is.
                if (unitStr.startsWith("usec"))
                {
                    msec = time / 1000.0f;
                }
            }
        }

        Float fTime = msec;

        debug("Parsed time {0} (ms): ", fTime);

        results.add(fTime);
    }

    private float parseFloat(String str) throws NumberFormatException
    {
        // Keeps the leading run of digits, ',' and '.'. For example, '120ms' gives '120', and
        // '200.' stays '200.', which Float.parseFloat reads as 200. An empty run makes
        // Float.parseFloat throw NumberFormatException, which the callers turn into IOException.
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < str.length(); i++)
        {
            char c = str.charAt(i);
            if (Character.isDigit(c) || c == ',' || c == '.')
            {
                // part of number
                buf.append(c);
            }
            else
            {
                break;
            }
        }
        return Float.parseFloat(buf.toString());
    }

    protected static int getOS()
    {
        // Detection runs once; later calls return the cached constant.
        if (os != OS_NOTSET) return os;

        // Initialize OS type variable
        String name = System.getProperty("os.name");
        // 'linux', 'solaris' and 'sunos' match in any case, while the Windows test needs the exact
        // prefix 'Windows'; any other name becomes OS_UNKNOWN.
        if (name.equalsIgnoreCase("linux"))
        {
            os = OS_LINUX;
        }
        else if (name.equalsIgnoreCase("solaris") || name.equalsIgnoreCase("sunos"))
        {
            os = OS_SOLARIS;
        }
        else if (name.startsWith("Windows"))
        {
            os = OS_WINDOWS;
        }
        else
        {
            os = OS_UNKNOWN;
        }

        return os;
    }


    private void debug(String msg)
    {
        if (runtime != null)
        {
            runtime.log(TaskLog.LOG_DEBUG, msg);
        }
        else
        {
            System.out.println(msg);
        }
    }

    private void debug(String msg, Object o)
    {
        if (runtime != null)
        {
            runtime.log(TaskLog.LOG_DEBUG, msg, o);
        }
        else
        {
            // Without a runtime the message is formatted here, so placeholders such as {0} in msg
            // are filled from o.
            System.out.println(java.text.MessageFormat.format(msg, o));
        }
    }

    private void debug(String msg, String[] parts)
    {
        // Unlike the other overloads, this one prints nothing without a runtime, and it builds the
        // joined string only when debug logging is enabled.
        if (runtime != null && runtime.getLogLevel() <= TaskLog.LOG_DEBUG)
        {
            StringBuffer buf = new StringBuffer();
            buf.append(msg);

            for (String part : parts)
            {
                buf.append(part);
                buf.append(' ');
            }
            debug(buf.toString());
        }
    }


    private static void parseTest() throws Exception
    {
        // Test parsing of result lines
        Ping p = new Ping();

        // Windows
        os = Ping.OS_WINDOWS;
        // p has no runtime, so each parsed time or skip reason is printed to standard output; the
        // results accumulate in p's list.
        p.parseResultLine("Reply from 216.239.39.100: bytes=32 time=120ms TTL=128");
        p.parseResultLine("Reply from 127.0.0.1: bytes=32 time<1ms TTL=128");
        p.parseResultLine("Svar fr\u00c2n 216.239.51.101: byte=32 tid=118ms TTL=49");
        p.parseResultLine("R\u00c8ponse de 203.0.113.195 : octets=32 temps<10 ms TTL=128");
        p.parseResultLine("R\u00c8ponse de 203.0.113.195 : octets=1024 temps=10 ms TTL=128");
        p.parseResultLine("minimum = 0ms, maximum = 16ms, moyenne = 4ms");

        // Linux
        os = Ping.OS_LINUX;
        p.parseResultLine("64 bytes from www.google.com (216.239.33.101): icmp_seq=3 ttl=48 time=179.882 msec");
        p.parseResultLine("64 bytes from localhost (127.0.0.1): icmp_seq=2 ttl=255 time=76 usec");

        // Solaris
        os = Ping.OS_SOLARIS;
        p.parseResultLine("64 bytes from www.google.com (216.239.53.101): icmp_seq=3. time=200. ms");
        p.parseResultLine("64 bytes from localhost (127.0.0.1): icmp_seq=1. time=0. ms");
    }

    /**
     * For testing...
     */
    public static void main(String[] args) throws Exception
    {
        // '-test' runs the parser self-test instead of pinging.
        if (args.length == 1 &&
            args[0].equals("-test"))
        {
            parseTest();
            return;
        }
        else if (args.length == 0 ||
                 args.length > 2)
        {
            System.out.println("usage: java Ping <host> [<count>]");
            return;
        }

        int count = 4;
        String host = "localhost";
        switch (args.length)
        {
        // No break: case 2 falls through to case 1, so host is set for both argument counts.
        case 2:
            count = Integer.parseInt(args[1]);
        case 1:
            host = args[0];
        }

        Ping p = new Ping();
        System.out.println("Pinging " + args[0] + " " + count + " times...");
        // Returns only after the native program has finished and its output has been parsed.
        p.ping(host, count);
        System.out.println("Packets received: " + p.packageReceived());
        System.out.println("Round trim avg: " + p.getRoundTripTime() + " ms");
    }
}
