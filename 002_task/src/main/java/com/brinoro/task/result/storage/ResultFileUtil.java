package com.brinoro.task.result.storage;

import com.brinoro.task.result.SequenceResult;
import com.brinoro.task.result.TaskSummary;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Collection of utility methods for file storage implementation.
 */
final class ResultFileUtil {

    /** Leader of a result */
    static final char RESULT_CHAR = 'R';

    /** Leader of an empty summary */
    static final char EMPTY_SUMMARY_CHAR = 'E';

    /** Leader of a runtime ID */
    static final char RUNTIME_ID_CHAR = 'I';

    /** Separator character */
    static final char SEP_CHAR = ';';

    /**
     * Extracts the runtime ID number of a line of runtime ID data.
     *
     * @param line the data line
     * @return runtime ID numerical representation (index of runtime ID list)
     * @throws StorageException if the line is malformed or the number is
     *                          invalid
     */
    static Integer extractRuntimeNumber(String line) throws StorageException {
        // The number lies between the 2-character "I:" prefix and the first ';'. For example,
        // "I:3;host" gives 3.
        int ix = line.indexOf(SEP_CHAR); // skip type char + :
        if ((ix == -1) || (ix + 1 >= line.length())) {
            throw new StorageException("malformed runtime ID: " + line);
        }
        // If ';' comes before index 2, substring throws StringIndexOutOfBoundsException rather
        // than StorageException.
        String idNumberStr = line.substring(2, ix);
        try {
            Integer idNumber = new Integer(idNumberStr);
            return idNumber;
        }
        catch (NumberFormatException nfe) {
            throw new StorageException("runtime ID number invalid: " + line);
        }
    }

    /**
     * Extracts the runtime ID from a line of runtime ID data.
     *
     * @param line the data line
     * @return runtime ID
     * @throws StorageException if the line is malformed
     */
    static String extractRuntimeID(String line) throws StorageException {
        int ix = line.indexOf(SEP_CHAR); // skip type char + :
        if ((ix == -1) || (ix + 1 >= line.length())) {
            throw new StorageException("malformed runtime ID: " + line);
        }
        // The ID is everything after the first ';', so the ID itself may contain ';'.
        return line.substring(ix + 1);
    }

    /**
     * Creates a line of runtime ID data.
     *
     * @param runtimeNumber  the runtime numerical representation (index of
     *                       runtime ID list)
     * @param runtimeID      the runtime IDentifier
     * @return the data line
     */
    static String createRuntimeLine(Integer runtimeNumber, String runtimeID) {
        // Format is I:<number>;<id>, which extractRuntimeNumber and extractRuntimeID read back.
        return RUNTIME_ID_CHAR + ":" + runtimeNumber
                + SEP_CHAR + runtimeID;
    }

    /**
     * Creates lines of result data to be stored.
     * (One line for the result header, plus one per node of the scheme.)
     * 
     * @param buf            a string buffer to add create the result lines in
     * @param result         the result to create data lines for
     * @param scheme         the summary scheme of the storage
     * @param runtimeNumber  the runtime numerical representation (index of
     *                       runtime ID list)
     * @param depthLimit     the maximum depth for the summary part of the
     *                       result
     * @return number of lines created
     * @throws StorageException if the result has no summary
     */
    static int createResultLines(StringBuilder buf, SequenceResult result,
                                        TaskSummary scheme,
                                        Integer runtimeNumber, int depthLimit)
            throws StorageException {
        // Header format is R:<start>;<stop>;<status>;<runtimeNumber>. parseResultHeader reads the
        // fields in this same order.
        buf.append(RESULT_CHAR).append(':').append(result.getStartTime());
        buf.append(SEP_CHAR).append(result.getStopTime()).append(SEP_CHAR)
           .append(result.getExecutionStatus());
        buf.append(SEP_CHAR).append(runtimeNumber).append('\n');
        TaskSummary summaryRoot = result.getTaskSummary();
        if (summaryRoot == null) {
            throw new StorageException("result without summary");
        }
        int lines = 1;
        // Writes one line per node of the scheme in the order given by iteratorRecursive, with the
        // result's node of the same name. Reading uses the same iterator at the stored depth.
        Map nodes = new IdentityHashMap();
        matchNodes(scheme, summaryRoot, nodes);
        for (Iterator i = scheme.iteratorRecursive(depthLimit);
             i.hasNext(); ) {
            addSummaryString(buf, (TaskSummary) nodes.get(i.next()));
            lines++;
        }
        return lines;
    }

    /**
     * Maps each node of the scheme to the summary node of the same name
     * under the matching parent.
     */
    private static void matchNodes(TaskSummary scheme, TaskSummary summary,
                                   Map nodes) {
        nodes.put(scheme, summary);
        for (Iterator i = scheme.getIterator(); i.hasNext(); ) {
            TaskSummary node = (TaskSummary) i.next();
            TaskSummary match = summary.getTaskSummary(node.getName());
            if (match != null) {
                matchNodes(node, match, nodes);
            }
        }
    }

    /**
     * Skips to the next result header line, parses it and creates the
     * corresponding result without the recursive summary. The cursor of the
     * reader is advanced and left beyond the header.
     *
     * @param in  the reader to read from
     * @param runtimeRef  reference to a runtime ID number (index)
     * @return the result, or <code>null</code> at end of input
     * @throws StorageException
     */
    static SequenceResult parseNextResultHeader(BufferedReader in,
                                        int[] runtimeRef)
            throws StorageException {
        SequenceResult result = null;
        try {
            String line = in.readLine();
            while ((line != null) && result == null) {
                // An empty line here would throw StringIndexOutOfBoundsException. Lines that are
                // not result headers, such as runtime ID lines, are skipped.
                if (line.charAt(0) == RESULT_CHAR) {
                    result = parseResultHeader(line, runtimeRef);
                } else {
                    line = in.readLine();
                }
            }
        }
        catch (IOException ioe) {
            throw new StorageException("could not read result: "
                    + ioe.getMessage());
        }
        return result;
    }

    /**
     * Parses a line of data and creates the corresponding result without the
     * recursive summary.
     *
     * @param line  the line to parse
     * @return the parsed result
     */
    private static SequenceResult parseResultHeader(String line,
                                                   int[] runtimeRef) {
        SequenceResult result = new SequenceResult();
        int ix1 = 2; // after R, :
        int ix2 = line.indexOf(SEP_CHAR, ix1);
        result.setStartTime(Long.parseLong(line.substring(ix1, ix2)));
        ix1 = ix2 + 1;
        ix2 = line.indexOf(SEP_CHAR, ix1);
        result.setStopTime(Long.parseLong(line.substring(ix1, ix2)));
        ix1 = ix2 + 1;
        ix2 = line.indexOf(SEP_CHAR, ix1);
        result.setExecutionStatus(Integer.parseInt(
                line.substring(ix1, ix2)));
        ix1 = ix2 + 1;
        // The runtime number goes back through the array, because SequenceResult does not hold it.
        // The runtime ID has to be set by the caller.
        runtimeRef[0] = Integer.parseInt(line.substring(ix1));
        return result;
    }

    /**
     * Reads summary lines into the nodes of the given summary. If a result
     * header line is encountered before all nodes are read, it is parsed and
     * the corresponding result is returned.
     *
     * @param in         Reader to read from
     * @param summary    Empty summary template to populate
     * @param storedDepth summary depth the results were stored with
     * @param depthLimit summary depth to populate
     * @param runtimeRef the runtime reference
     * @return the result of an encountered header line, or <code>null</code>
     * @throws StorageException if the reading failed
     */
    public static SequenceResult parseResultLines(BufferedReader in,
                                                      TaskSummary summary,
                                                      int storedDepth,
                                                      int depthLimit,
                                                      int[] runtimeRef)
            throws StorageException {
        SequenceResult resultAhead = null;
        String resultLine = null;
        String line = null;
        // Lines of nodes deeper than depthLimit are read but not populated.
        Set populate = Collections.newSetFromMap(new IdentityHashMap());
        for (Iterator i = summary.iteratorRecursive(depthLimit); i.hasNext(); ) {
            populate.add(i.next());
        }
        try {
            for (Iterator i = summary.iteratorRecursive(storedDepth);
                 i.hasNext(); ) {
                line = in.readLine();
                if (line == null) {
                    // premature end of file
                    return null;
                }
                // A header line found among the summary lines means the previous result had fewer
                // lines than the scheme expects. That header is parsed and returned so the caller
                // can continue from it.
                TaskSummary node = (TaskSummary) i.next();
                resultLine = parseSummaryString(line, populate.contains(node)
                        ? node : new TaskSummary());
                if (resultLine != null) {
                    resultAhead = parseResultHeader(resultLine, runtimeRef);
                    return resultAhead;
                }
            }
        }
        catch (IOException ioe) {
            throw new StorageException("could not read result: "
                    + ioe.getMessage());
        }
        return resultAhead;
    }

    // -------------------------------------------------
    // Local methods   
    // -------------------------------------------------

    /**
     * Adds a string representation of a result summary node to the given
     * StringBuilder so it can be written to disk. If the summary node is
     * missing or has no metrics, the empty summary marker with a linebreak
     * is added. The order in which the values are added must match the order
     * in which they are read on restore.
     *
     * @param buf     a StringBuilder to add the summary representation to
     * @param summary the summary to add string representation for, or
     *                <code>null</code>
     */
    private static void addSummaryString(StringBuilder buf,
                                         TaskSummary summary) {
        // A missing node or one without metrics is written as a single 'E' line, so that line
        // positions still match the nodes of the scheme.
        if ((summary == null) || !summary.hasMetrics()) {
            buf.append(EMPTY_SUMMARY_CHAR);
            buf.append('\n');
            return;
        }
        // Eleven fields separated by ';'. parseSummaryString reads them in exactly this order.
        buf.append(summary.getTasksCount());
        buf.append(SEP_CHAR);
        buf.append(summary.getTasksIgnoredCount());
        buf.append(SEP_CHAR);
        buf.append(summary.getTasksTimedoutCount());
        buf.append(SEP_CHAR);
        buf.append(summary.getTasksFailedCount());
        buf.append(SEP_CHAR);
        buf.append(summary.getTasksOkCount());
        buf.append(SEP_CHAR);
        buf.append(summary.getTransactionCount());
        buf.append(SEP_CHAR);
        buf.append(summary.getMinTime());
        buf.append(SEP_CHAR);
        buf.append(summary.getMaxTime());
        buf.append(SEP_CHAR);
        buf.append(summary.getTotalTime());
        buf.append(SEP_CHAR);
        buf.append(summary.getBytesRead());
        buf.append(SEP_CHAR);
        buf.append(summary.getBytesWritten());
        buf.append('\n');
    }

    /**
     * Parses a line of summary data and adds statistics to the given summary.
     * If the line does not contain summary data but identifies a result
     * beginning, the line is returned for further processing. If the line
     * identifies a summary node for which no metrics are available, the
     * summary is not populated.
     *
     * @param line    the line with summary data to parse
     * @param summary the summary to populate with statistics
     * @return the result line to parse next, if a new result was encountered
     * @throws StorageException if a runtime ID line is encountered
     */
    private static String parseSummaryString(String line, 
                                             TaskSummary summary)
            throws StorageException {
        // An empty line leaves the node unpopulated but still uses up one node position.
        if ((line == null) || ((line.length() == 0))) {
            return null;
        }
        switch (line.charAt(0)) {
            case ResultFileUtil.RESULT_CHAR:
                // begin of a result, no summary data
                return line;
            case ResultFileUtil.EMPTY_SUMMARY_CHAR:
                return null;
            case ResultFileUtil.RUNTIME_ID_CHAR:
                throw new StorageException("malformed storage: unexpected line: "
                        + line);
            default:
                int ix1 = 0;
                int ix2 = line.indexOf(ResultFileUtil.SEP_CHAR, ix1);
                summary.setTasksCount(Integer.parseInt(line.substring(ix1, ix2)));
                ix1 = ix2 + 1;
                ix2 = line.indexOf(ResultFileUtil.SEP_CHAR, ix1);
                summary.setTasksIgnoredCount(Integer.parseInt(line.substring(ix1, ix2)));
                ix1 = ix2 + 1;
                ix2 = line.indexOf(ResultFileUtil.SEP_CHAR, ix1);
                summary.setTasksTimedoutCount(Integer.parseInt(line.substring(ix1, ix2)));
                ix1 = ix2 + 1;
                ix2 = line.indexOf(ResultFileUtil.SEP_CHAR, ix1);
                summary.setTasksFailedCount(Integer.parseInt(line.substring(ix1, ix2)));
                ix1 = ix2 + 1;
                ix2 = line.indexOf(ResultFileUtil.SEP_CHAR, ix1);
                summary.setTasksOkCount(Integer.parseInt(line.substring(ix1, ix2)));
                ix1 = ix2 + 1;
                ix2 = line.indexOf(ResultFileUtil.SEP_CHAR, ix1);
                summary.setTransactionCount(Integer.parseInt(line.substring(ix1, ix2)));
                ix1 = ix2 + 1;
                ix2 = line.indexOf(ResultFileUtil.SEP_CHAR, ix1);
                summary.setMinTime(Long.parseLong(line.substring(ix1, ix2)));
                ix1 = ix2 + 1;
                ix2 = line.indexOf(ResultFileUtil.SEP_CHAR, ix1);
                summary.setMaxTime(Long.parseLong(line.substring(ix1, ix2)));
                ix1 = ix2 + 1;
                ix2 = line.indexOf(ResultFileUtil.SEP_CHAR, ix1);
                summary.setTotalTime(Long.parseLong(line.substring(ix1, ix2)));
                ix1 = ix2 + 1;
                ix2 = line.indexOf(ResultFileUtil.SEP_CHAR, ix1);
                summary.setBytesRead(Long.parseLong(line.substring(ix1, ix2)));
                ix1 = ix2 + 1;
                summary.setBytesWritten(Long.parseLong(line.substring(ix1)));
                return null;
        }
    }
}
