package com.brinoro.task.result.storage;

import com.brinoro.task.result.SequenceResult;
import com.brinoro.task.result.TaskSummary;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * File-based implementation that stores the summary scheme as an XML document,
 * followed by the result data in a raw line format.
 */
public final class ResultStorageFileImpl implements ResultStorage {

  /** Encoding to use */
  private static final String ENCODING = "8859_1";

  /** Encoding to use in style information for XML documents */
  private static final String XML_STYLE_ENCODING = "ISO-8859-1";

  /**
   * These marker comments end the XML part. initFromFile looks for a line ending with
   * DATA_BEGIN_COMMENT.
   */
  static final String END_XML_COMMENT = 
      "<!-- Result data in raw format follows below. -->";

  static final String DATA_BEGIN_COMMENT = "<!-- Data: -->";

  /**
   * Upper limit in bytes on the XML scheme header. It stops a file without a data marker from
   * being read into memory without bound.
   */
  static final int SCHEME_MAX_SIZE = 8388608; // 8MB

  /** True if the storage has been initialized */
  private boolean initialized;

  /** The database file */
  private File file;

  /** Monitor for synchronization of writes to the database file */
  private Object fileLock;

  /** Output stream to the storage */
  private PrintWriter fileOut;
 
  /**  
   * Template-representation of the summary that defines the scheme for this 
   * storage. All results stored must have summaries with exactly the
   * structure of this summary.
   */
  private TaskSummary scheme;

  /** Depth limit set for saved results */
  private int depthLimit;

  /**
   * Size of scheme in bytes. Used to jump to begin of data when creating
   * iterators.
   */
  private long schemeSize;

  /** Maps runtime IDs to their index numbers */
  private HashMap ridNumMap;

  /** List of runtime IDs, the index is the runtime ID number */
  private List numRidList;

  /**
   * Opens a new or initializes an existing storage.
   *
   * @param file the result storage file
   * @throws StorageException if the given file cannot be accessed or is read
   *                          as being malformed, the initialization of
   *                          the scheme failed
   */
  public ResultStorageFileImpl(File file) throws StorageException {
    this.file = file;
    this.fileLock = new Object();
    this.ridNumMap = new HashMap();
    this.numRidList = Collections.synchronizedList(new ArrayList());
    this.initialized = false;
    this.scheme = null;
    this.schemeSize = -1;
    this.fileOut = null;
    initFromFile();
  }

  /**
   * Closes the current storage instance.
   * Closes a possible current output stream and resets fields. No further
   * operations should be made on this instance after closing.
   */
  public synchronized void close() {
    if (fileOut != null) {
      fileOut.close();
    }
    initialized = false;
    scheme = null;
    schemeSize = -1;
    fileOut = null;
  }

  /**
   * Initializes this storage with the storage file configuration and opens
   * a communication channel to the file.
   *
   * @throws StorageException if the data file is not available or not
   *          compliant in format
   */
  private void initFromFile() throws StorageException {
    if (!file.exists()) {
      return; // created on createStorage
    }
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    PrintWriter tmpWriter = createWriter(bos);
    FileInputStream fis = null;
    boolean dataCommentFound = false;
    try {
      fis = new FileInputStream(file);
      BufferedReader in = createReader(fis);
      // Read scheme:
      String line = in.readLine();
      while ((line != null) && !dataCommentFound) {
        dataCommentFound = line.endsWith(DATA_BEGIN_COMMENT);
        // Each line is written back with '\n' so that bos.size() matches the header's byte length
        // in the file. This holds with the 8859_1 single-byte encoding and '\n' line ends; '\r\n'
        // files would give the wrong offset.
        tmpWriter.print(line + '\n');
        tmpWriter.flush();
        if (bos.size() > SCHEME_MAX_SIZE) {
          throw new StorageException("malformed storage file: "
                  + "end of scheme not found "
                  + "(checked " + bos.size() + " bytes)");
        }
        line = in.readLine();
      }
      tmpWriter.close();
      if (!dataCommentFound) {
        throw new StorageException("malformed storage file: " + file);
      }
      ByteArrayInputStream bais =
              new ByteArrayInputStream(bos.toByteArray());
      SAXBuilder parser = new SAXBuilder();
      // Do not resolve external entities or DTDs
      parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      Document doc = parser.build(bais);
      scheme = SummarySchemeDOMAdapter.getSummaryScheme(doc);
      // Byte offset of the first data line. createIterator skips this many characters, which works
      // because the encoding is one byte per character.
      schemeSize = bos.size();
      // Depth limit
      depthLimit = SummarySchemeDOMAdapter.getDepthLimit(doc);
      // Read runtime IDs
      while (line != null) {
        if ((line != null) && (line.length() > 0)
                && (line.charAt(0) == ResultFileUtil.RUNTIME_ID_CHAR)) {
          processRuntimeID(line);
        }
        line = in.readLine();
      }
      fis.close();
      fis = null;
      // Opens in append mode, so new results follow the existing data.
      fileOut = createWriter(
              new FileOutputStream(file.getPath(), true));
      initialized = true;
    }
    catch (JDOMException je) {
      scheme = null;
      schemeSize = -1;
      fileOut = null;
      throw new StorageException("file contains malformed data: file=" 
              + file + ": " + je.getMessage());
    }
    catch (IOException ioe) {
      scheme = null;
      schemeSize = -1;
      fileOut = null;
      throw new StorageException("failed to access storage file: " 
              + ioe.getMessage());
    }
    finally {
      if (fis != null) {
        try { fis.close(); } catch (IOException ignored) { }
      }
    }
  }

  private void processRuntimeID(String line) throws StorageException {
    Integer idNumber = ResultFileUtil.extractRuntimeNumber(line);
    if (idNumber.intValue() != numRidList.size()) {
      throw new StorageException("unexpected runtime ID: expected "
              + numRidList.size() + ", found " + idNumber);
    }
    String runtimeID = ResultFileUtil.extractRuntimeID(line);
    numRidList.add(runtimeID);
    ridNumMap.put(runtimeID, idNumber);
  }

  private StorageIterator createIterator(int summaryDepth, 
                                         long beginDate, long endDate)
          throws StorageException {
    if (!initialized) {
      throw new StorageException("not initialized, no scheme");
    }
    int depth = 0;
    if (summaryDepth == SEQ_ONLY) {
      depth = summaryDepth; // no nodes
    } else {
      // A request is never deeper than the depth the results were stored with.
      depth = Math.min(summaryDepth, depthLimit);
    }
    StorageIteratorFileImpl iterator = null;
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(file);
      BufferedReader in = createReader(fis);
      // Jump to beginning of data
      long toSkip = schemeSize;
      // skip may return less than asked, so it is repeated until the whole header is passed.
      while( (toSkip -= in.skip(toSkip)) != 0 ) {
      }
      iterator = new StorageIteratorFileImpl( 
            in, fileLock, numRidList, scheme, depthLimit, depth,
            beginDate, endDate);
      return iterator;
    }
    catch (IOException ioe) {
      if( fis != null ) { 
        try { fis.close(); } catch (IOException ignored) { }
      }
      throw new StorageException("could not create iterator: "
              + ioe.getMessage());
    }
  }

  /**
   * Creates a writer for the specified encoding.
   *
   * @param ostream out stream to write to
   * @return a writer of the format {@link #ENCODING}
   * @throws StorageException
   */
  private static PrintWriter createWriter(OutputStream ostream)
          throws StorageException {
    OutputStreamWriter osw = null;
    try {
      osw = new OutputStreamWriter(ostream, ENCODING);
    }
    catch (UnsupportedEncodingException uee) {
      throw new StorageException("cannot create writer: encoding '"
                  + ENCODING + "' is required, but is not available "
                  + "on this platform");
    }
    return new PrintWriter(osw);
  }

  /**
   * Creates a reader for the specified encoding.
   *
   * @param istream source stream to read from
   * @return a reader of the format {@link #ENCODING}
   * @throws StorageException
   */
  private static BufferedReader createReader(InputStream istream)
          throws StorageException {
    InputStreamReader isr = null;
    try {
      isr = new InputStreamReader(istream, ENCODING);
    }
    catch (UnsupportedEncodingException uee) {
      throw new StorageException("cannot create writer: encoding '"
                  + ENCODING + "' is required, but is not available "
                  + "on this platform");
    }
    return new BufferedReader(isr);
  }

  /**
   * Initializes this storage; sets the scheme and makes this instance
   * ready for storing results. The storage becomes initialized over
   * successful calls of this method or of the constructor. The scheme is
   * written as an XML document, followed by marker comments after which
   * the result data is appended.
   */
  public synchronized void createStorage( TaskSummary scheme, 
                                          TaskSummarySpec tsSpecNotSupported,
                                          int depthLimit)
          throws StorageException {
    if (initialized) {
      throw new StorageException("already initialized");
    }
    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(file);
      Document doc = SummarySchemeDOMAdapter.getDocument(scheme, depthLimit);
      Format format = Format.getPrettyFormat();
      format.setEncoding(XML_STYLE_ENCODING);
      format.setLineSeparator("\n");
      XMLOutputter xmlOutputter = new XMLOutputter(format);
      xmlOutputter.output(doc, fos);
      PrintWriter pw = createWriter(fos);
      pw.print(END_XML_COMMENT + '\n');
      pw.print(DATA_BEGIN_COMMENT + '\n');
      pw.flush();
      pw.close();
      fos = null;
      this.scheme = scheme;
      this.depthLimit = depthLimit;
      // The size is taken after the writer is closed, so it includes both marker lines.
      this.schemeSize = file.length();
      if (schemeSize > SCHEME_MAX_SIZE) {
        String errMsg = "scheme is too large: size=" + schemeSize + " bytes, "
                + "allowed=" + SCHEME_MAX_SIZE + " bytes";
        this.scheme = null;
        this.schemeSize = -1;
        throw new StorageException(errMsg);
      }
      fos = new FileOutputStream(file.getPath(), true);
      fileOut = createWriter(fos);
      initialized = true;
      return;
    }
    catch (IOException ioe) {
      if (fos != null) {
        try { fos.close(); } catch (IOException ignored) { }
      }
      throw new StorageException("failed to write scheme: "
              + ioe.getMessage());
    }
  }

  /**
   * Closes and deletes this storage file.
   */
  public synchronized void destroyStorage() throws StorageException {
    if (!initialized) {
      return;
    }
    close();
    if (file.exists()) {
      boolean ok = file.delete();
      if (!ok) {
        throw new StorageException("destroy failed");
      }
    }
  }

  /**
   * Returns a copy of the scheme, or <code>null</code> if no scheme is set.
   */
  public synchronized TaskSummary getScheme() {
    if (scheme != null) {
      return (TaskSummary) scheme.clone();
    } else {
      return null;
    }
  }

  public int getDepthLimit() {
    return depthLimit;
  }

  public synchronized void store(SequenceResult result) throws StorageException {
    if (!initialized) {
      throw new StorageException("not initialized, no scheme");
    }
    StringBuilder buf = new StringBuilder();
    String runtimeID = result.getRuntimeID();
    if (runtimeID == null) {
      throw new StorageException("runtime ID in result is null");
    }
    Integer runtimeNumber = (Integer) ridNumMap.get(runtimeID);
    boolean newRuntimeID = false;
    if (runtimeNumber == null) {
      newRuntimeID = true;
      numRidList.add(runtimeID);
      runtimeNumber = new Integer(numRidList.size() - 1);
      ridNumMap.put(runtimeID, runtimeNumber);
      buf.append(ResultFileUtil.createRuntimeLine(runtimeNumber, runtimeID));
      buf.append('\n');
    }

    try { 
      ResultFileUtil.createResultLines(buf, result, scheme, runtimeNumber,
                                       depthLimit); 
    }
    catch (StorageException pending) { 
      if( newRuntimeID ) { 
        // If building the lines fails, the new ID is taken out again so that the in-memory
        // numbering stays in step with the file.
        numRidList.remove(numRidList.size() - 1);
        ridNumMap.remove(runtimeID);
      } 
      throw pending; 
    }
    synchronized (fileLock) {
      fileOut.print(buf.toString());
      // PrintWriter does not throw on I/O errors, so checkError is the only way to find a failed
      // write.
      if (fileOut.checkError()) {
        throw new StorageException("could not store result: I/O error");
      }
    }
  }

  public StorageIterator listAll(int summaryDepth) throws StorageException {
    return createIterator( summaryDepth, Long.MIN_VALUE, Long.MAX_VALUE );
  }

  public StorageIterator listResults(int summaryDepth, long beginDate, 
                                     long endDate)
          throws StorageException {
    if (beginDate > endDate) {
      throw new IllegalArgumentException("illegal interval: "
              + "beginDate=" + beginDate + ", endDate=" + endDate);
    }
    return createIterator( summaryDepth, beginDate, endDate );
  }
}
