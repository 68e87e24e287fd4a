/*
 * Parses lenient HTML into a DOM tree and evaluates a configured XPath expression against it,
 * storing the text content of the result in task variables. performExtract first calls
 * parseDocument, which sends TagSoup SAX events through an identity Transformer into a DOMResult.
 * It then evaluates the expression either as one node or as a node set, depending on nodeList.
 * logResult and printNode are used only for logging when doLog is set. xpathExpression and
 * nodeList must be set before extraction runs.
 */
package com.brinoro.task.tasks.extract.html;

import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.tasks.extract.ExtractTaskBase;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Task for extracting data from html content using xpath.
 * The HTML is parsed using the TagSoup parser.
 */
public class HtmlXPathExtractTask extends ExtractTaskBase
{
   // Parameters
   private String xpathExpression;
   /**
    * When true, each matched node gets its own numbered variable; when false only a single node is
    * read.
    */
   private boolean nodeList;

   /**
    * Parse failures reach the caller as TaskExecuteException from parseDocument before any XPath
    * work; XPath errors are wrapped further down.
    */
   protected void performExtract(final StringBuffer buf)
      throws TaskExecuteException
   {
      if (doLog) {
    	  log("Parsing HTML document...");
      }

      // Parse HTML document to a DOM tree
      Node domNode = parseDocument(buf.toString());

      try {
    	   if (doLog) {
    	      log("Evaluating XPath expression: " + xpathExpression);
    	      if (nodeList) {
    	    	  log(" Assuming node list to be returned");
    	      }
    	   }
    	  // Create XPath evaluator
    	  XPath xpath = XPathFactory.newInstance().newXPath();

    	  // Evaluate the XPath expression
          if (nodeList) {
        	  // Node-set mode: item i is stored under the variable name plus i, so variable "v"
        	  // with three matches sets v0, v1 and v2, and the plain name "v" is not set here.
        	  NodeList list =
                 (NodeList) xpath.evaluate(xpathExpression,
                                           domNode,
                                           XPathConstants.NODESET);
             // An empty but non-null list sets no variable at all; only a null list reaches the
             // branch that sets the plain name to empty.
             if (list != null) {
                int len = list.getLength();
                for (int i=0; i < len; i++) {
		            Node node = list.item(i);
		            String txt = "";
		            if (node  != null) {
		            	txt = node.getTextContent();
		            	if (doLog) {
		            	   logResult("Result, item " + i, node);
		            	}
		            }
		            // A null item still gets its numbered variable, holding empty text, so the
		            // indices stay contiguous.
		            setVariable(getVariableName() + i, txt);
                }
             } else {
            	if (doLog) {
            	   log("No nodes found!");
            	}
                // No matching node was found!
                //Set variable without value
                setVariable(getVariableName(), "");
             }
          }
          else {
             // NODE returns the first matching node in document order, or null when nothing
             // matches.
             Node node =
                (Node) xpath.evaluate(xpathExpression,
                		              domNode,
                		              XPathConstants.NODE);
             // Starts empty so the variable is set even when nothing matches.
             String txt = "";
             if (node  != null) {
            	// getTextContent joins all descendant text without markup, so selecting a table
            	// row yields its cells' text run together.
            	txt = node.getTextContent();
            	if (doLog) {
            	   logResult("Result: ", node);
            	}
             } else {
            	if (doLog) {
            	   log("No value found!");
            	}
             }
             setVariable(getVariableName(), txt);
          }

      } catch(XPathExpressionException e) {
    	 // Uses the exception's own message, else its cause's message, else "<unknown>", because
    	 // the detail may be held only in the cause.
    	 String details = "<unknown>";
    	 if (e.getMessage() != null) {
    		details = e.getMessage();
    	 } else if ((e.getCause() != null) && (e.getCause().getMessage() != null)) {
    		details = e.getCause().getMessage();
    	 }
         throw new TaskExecuteException("Error evaluating XPath expression: " +
        		                        details);
      }
   }

   /**
    * Returns the node the DOMResult was filled with, which is the root of the parsed tree; any
    * failure becomes a TaskExecuteException with a fixed message.
    */
   private static Node parseDocument(String docStr)
      throws TaskExecuteException
   {
      Node node = null;

      try {
         // Use TagSoup parser to create a SAX parser
         XMLReader saxParser =
            XMLReaderFactory.createXMLReader("org.ccil.cowan.tagsoup.Parser");

         // No namespace, to make life easier...
         saxParser.setFeature("http://xml.org/sax/features/namespaces", false);
         // With namespace handling off, elements carry no XHTML namespace, so unprefixed XPath
         // steps such as //div can match them.
         saxParser.setFeature("http://xml.org/sax/features/namespace-prefixes", false);

         // Connect input HTML to SAX source
         Source input =
            new SAXSource(saxParser, new InputSource(new StringReader(docStr)));

         // Translate SAX2 parse events into a DOM tree
         TransformerFactory xFormFactory = TransformerFactory.newInstance();
         // A Transformer created without a stylesheet is an identity transform that copies the SAX
         // events into the DOM unchanged.
         Transformer xFormer = xFormFactory.newTransformer();
         DOMResult output = new DOMResult();
         // The HTML is actually parsed here, as the transform pulls events from the SAX source.
         xFormer.transform(input, output);

         // Get the tree...
         node = output.getNode();

      } catch(SAXException ex) {
         // Raised by createXMLReader or setFeature, for example when the TagSoup parser class
         // cannot be loaded; only the fixed message is passed on.
         throw new TaskExecuteException("TagSoup SAX parser is not available.");
      } catch(TransformerConfigurationException ex) {
         throw new TaskExecuteException("Can't create XML Transformer.");
      } catch(TransformerException ex) {
         throw new TaskExecuteException("Can't transform XML document.");
      }

      return node;
   }

   /**
    * Attribute, text, CDATA and comment nodes log their raw value on one line; elements, documents
    * and any other node types are serialised through printNode.
    */
   private void logResult(String label, Node node) {
      short type = node.getNodeType();
      switch(type) {

         case Node.ATTRIBUTE_NODE:
         case Node.TEXT_NODE:
         case Node.CDATA_SECTION_NODE:
         case Node.COMMENT_NODE:
            // Log value as string
            log("Result: " + node.getNodeValue());
            break;

         default:
        	// Print node
            log("Result: \n" + printNode(node));
            break;
      }
   }

   /**
    * Serialises a node back to indented HTML markup for the log; after a transformer error it
    * returns whatever had been written so far, which may be empty.
    */
   private String printNode(Node node) {
       // Create writer to catch output
       StringWriter outText = new StringWriter();

	   try {
	     Source source = new DOMSource(node);
	     Result result = new StreamResult(outText);

	     TransformerFactory transFact = TransformerFactory.newInstance();
	     Transformer t  = transFact.newTransformer();

	     // The html method writes elements as HTML, for example empty tags like br without XML
	     // self-closing syntax.
	     t.setOutputProperty(OutputKeys.METHOD, "html");
	     t.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
	     t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
	     t.setOutputProperty(OutputKeys.INDENT, "yes");

	     t.transform(source, result);

	   } catch(TransformerConfigurationException e) {
       if (doLog) {
          log("Warning: TransformerConfigurationException: " + e);
       }
	   } catch(TransformerException e) {
       if (doLog) {
          System.out.println("Warning: TransformerException: " + e);
       }
	   }
       return outText.getBuffer().toString();
   }




   /**
    * Getter for xpathExpression
    *
    * @return Returns the xpathExpression.
    */
   public String getXpathExpression()
   {
      return xpathExpression;
   }

   /**
    * Setter for xpathExpression
    *
    * @param xpathExpression The xpathExpression to set.
    */
   public void setXpathExpression(String xpathExpression)
   {
      this.xpathExpression = xpathExpression;
   }

   /**
    * Getter for nodeList
    *
    * @return Returns the nodeList.
    */
   public Boolean isNodeList()
   {
      // Wraps the primitive field into the matching Boolean constant.
      return nodeList ? Boolean.TRUE : Boolean.FALSE;
   }

   /**
    * Setter for nodeList
    *
    * @param nodeList The nodeList to set.
    */
   public void setNodeList(Boolean nodeList)
   {
      // Unboxes the argument, so a null Boolean throws NullPointerException.
      this.nodeList = nodeList.booleanValue();
   }
}
