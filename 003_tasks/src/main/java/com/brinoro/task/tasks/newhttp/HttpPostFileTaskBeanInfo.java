/*
 * Describes the multipart file-upload POST task: getPropertyDescriptors registers eight parameters
 * and getBeanDescriptor gives the description and RFC 1867 help text. It extends
 * HttpPostTaskBeanInfo but overrides both methods without calling super, so the inherited results
 * are not used for this class.
 */
package com.brinoro.task.tasks.newhttp;

import com.brinoro.task.api.KeyValueVector;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class HttpPostFileTaskBeanInfo extends HttpPostTaskBeanInfo {

  private final static Class beanClass = HttpPostFileTask.class;

  /**
   * Return the properties
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    addTaskParameter(beanClass, "URL", "URL",
                     "URL to send request to",
                     "http://www.hotmail.com");
    // When Content is empty this value is opened as a file path and its bytes become the upload;
    // otherwise it is only the file name sent with the part.
    addTaskParameter(beanClass, "InputFileName", "Form File Name",
                     "Form Input File Name (or path if content unspecified)",
                     "");
    addTaskParameter(beanClass, "InputName", "Form Data Name",
                     "Form Input Name",
                     "");
    // The task splits this value at ';' for the part type and takes everything after charset= as
    // the charset, so this default yields text/plain and ISO-8859-1, the same as the task's own
    // fallbacks.
    addTaskParameter(beanClass, "InputContentType", "Content Type",
                     "Content Type",
                     "text/plain; charset=ISO-8859-1");
    // A type not starting with text, compared case-insensitively, makes the task Base64-decode
    // this content before sending it.
    addTaskParameter(beanClass, "Content", "Content",
                     "Content (Base64 encoded if binary data)",
                     new StringBuffer());
    // Each key/value pair becomes a separate string part placed ahead of the file part.
    addTaskParameter(beanClass, "RequestParameters", "Form Parameters",
                     "Form input Parameters where Key is name of parameter and Value is value of parameter",
                     new KeyValueVector());
    addTaskParameter(beanClass, "ResponseCode", "Response Code",
                     "Comma separated list of valid result codes. Empty value means accept all"
                     + "response codes < 400",
                     "");
    addTaskParameter(beanClass, "ExtractVariables", "Extract Variables",
                     "Comma separated list of variables to extract from content.",
                     "");
    return getBeanProperties();
  }

  /**
   * Return the description
   */
  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor bd = new BeanDescriptor(beanClass);
    bd.setValue("description", "HTTP POST file task");
    bd.setValue("classInfo",
                "This task is used to send HTTP POST requests using  \n"
                + "multipart/form-data to upload file data to a HTTP server.\n\n"
                + "The protocol used follows RFC 1867.\n\n"
                + "File content can be included in the task. If unspecified\n"
                + "the file name must be a path to a file the workers can read.\n\n"
                + "To set proxy, verbose flag and other common parameters\n"
                + "use the HttpInitTask before this task");
    return bd;
  }

}
