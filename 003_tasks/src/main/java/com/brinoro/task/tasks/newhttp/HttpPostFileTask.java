package com.brinoro.task.tasks.newhttp;

import com.ideit.util.Base64;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.FilePartSource;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.PartSource;
import org.apache.commons.httpclient.methods.multipart.StringPart;

/**
 * Task that posts content using the multipart
 * POST protocol. Used typically in HTML file
 * uploads (RFC 1867 protocol).
 *
 */
public final class HttpPostFileTask extends HttpPostTask {
  private static final String DEFAULT_CHARSET = "ISO-8859-1";
  private static final String DEFAULT_CONTENT_TYPE = "text/plain";

  private String inputName;
  private String inputFileName;
  private String inputContentType;
  private String content;


  /**
   * Builds the multipart body. The file part comes from the inline content when it is set, and
   * otherwise from the file at inputFileName.
   */
  protected HttpMethod createHttpMethod(String url, HttpContext cntx,
                                        TaskRuntime runtime,
                                        TaskResultHandler resultHandler)
          throws IOException {
    PostMethod method = createPostMethod(url);
    List<Part> parts = new ArrayList<Part>();

    // Optional post parameters in nvp format
    NameValuePair nvp[] = params2NameValuePairArray();
    for (NameValuePair aNvp : nvp) {
      // Transfer encoding is left out of each part.
      parts.add(new StringPartNoTransferEncoding(aNvp.getName(), aNvp.getValue(),
                                                 DEFAULT_CHARSET));
    }

    // File part. Either specified in the content parameter
    // or this is the file path from which the content is read
    // (hmm, the latter may be dangerous on a shared/mixed environment)
    if (content != null && content.length() != 0) {
      // Uses the platform default charset.
      byte[] contentBytes = content.getBytes();
      // An unset inputContentType counts as text/plain. Any type that does not start with "text" is treated
      // as Base64 and decoded.
      if (!getContentType().toLowerCase().startsWith("text")) {
        // Assume binary content, Decode Base 64
        contentBytes = Base64.decode(contentBytes);
      }
      // In the inline case inputFileName is only the file name shown in the part.
      PartSource baps = new ByteArrayPartSource(getInputFileName(),
                                                contentBytes);
      FilePart filePart = new FilePartNoTransferEncoding(inputName, baps,
              getContentType(),
              getCharset());
      parts.add(filePart);
    } else if (inputFileName != null && inputFileName.length() > 0) {
      // The file is read from the local path when the part is written, so the file has to exist on
      // the worker.
      PartSource baps = new FilePartSource(new File(inputFileName));
      FilePart filePart = new FilePartNoTransferEncoding(inputName, baps,
              getContentType(),
              getCharset());
      parts.add(filePart);
    }

    // When no parameters and no file are given, the multipart body has zero parts.
    Part parts2[] = new Part[parts.size()];
    parts2 = parts.toArray(parts2);
    method.setRequestEntity(
            new MultipartRequestEntity(parts2, method.getParams()));

    return method;
  }


  public String getInputName() {
    return inputName;
  }

  public void setInputName(String inputName) {
    this.inputName = inputName;
  }

  public String getInputFileName() {
    return inputFileName;
  }

  public void setInputFileName(String inputFileName) {
    this.inputFileName = inputFileName;
  }

  public String getInputContentType() {
    return inputContentType;
  }

  public void setInputContentType(String inputContentType) {
    this.inputContentType = inputContentType;
  }

  public StringBuffer getContent() {
    // Clone the data
    StringBuffer sb = new StringBuffer(content);
    return sb;
  }

  public void setContent(StringBuffer newContent) {
    // Clone the data
    this.content = newContent.toString();
  }

  /**
   * MIME type without parameters, e.g. "text/plain; charset=ISO-8859-1" gives "text/plain";
   * text/plain when unset.
   */
  private String getContentType() {
    if (inputContentType != null && inputContentType.length() > 0) {
      int ix = inputContentType.indexOf(';');
      if (ix == -1) {
        return inputContentType;
      } else {
        return inputContentType.substring(0, ix);
      }
    } else {
      return DEFAULT_CONTENT_TYPE;
    }
  }

  /**
   * Everything after "charset=", e.g. "text/plain; charset=UTF-8" gives "UTF-8"; anything that
   * follows the charset is kept as well.
   */
  private String getCharset() {
    if (inputContentType != null && inputContentType.length() > 0) {
      int ix = inputContentType.indexOf("charset=");
      if (ix == -1) {
        return DEFAULT_CHARSET;
      } else {
        return inputContentType.substring(ix + 8);
      }
    } else {
      return DEFAULT_CHARSET;
    }
  }

  /**
   * Returns no transfer encoding, so that header is left out of the part.
   */
  class StringPartNoTransferEncoding extends StringPart {
    public StringPartNoTransferEncoding(String name, String value,
                                        String charset) {
      super(name, value, charset);
    }

    // Must override to stop the default content transfer encoding header and data
    public String getTransferEncoding() {
      return null;
    }
  }

  class FilePartNoTransferEncoding extends FilePart {
    public FilePartNoTransferEncoding(String name, PartSource partSource, String contentType, String charset) {
      super(name, partSource, contentType, charset);
    }

    // Must override to stop the default content transfer encoding header and data
    public String getTransferEncoding() {
      return null;
    }
  }
}
