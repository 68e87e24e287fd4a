/*
 * Runs an XPath expression over the XML text that an extract step hands in, and stores the result
 * in the task's output variable. performExtract passes the whole buffer, the configured expression
 * and the optional namespace pairs to XPathUtil.selectObject. It then branches on the shape of the
 * result: a list of nodes is joined with commas, a single node gives its trimmed text, and any
 * other value gives its toString(). A null result or an empty list is reported as no results.
 */
package com.brinoro.task.tasks.extract.xml;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.tasks.extract.ExtractTaskBase;

import java.util.List;

import org.dom4j.Node;

/**
 * Task used extract information using XPATH from an xml document.
 */
public final
class XmlXPathExtractTask extends ExtractTaskBase
{
    private String xpathExpression;
    /**
     * Prefix-to-URI pairs for the expression, or null. XPathUtil adds them after the prefixes
     * declared on the root element.
     */
    private KeyValueVector xPathNameSpaces;

    @Override
    protected void performExtract(StringBuffer buf)
        throws TaskExecuteException
    {
        try
        {
            // The buffer is parsed again on every call, so nothing is cached between executions.
            Object obj = XPathUtil.selectObject(
                buf.toString(),
                xpathExpression,
                xPathNameSpaces);

            if (obj != null)
            {
                // A node-set result arrives as a List.
                if (obj instanceof List)
                {
                    if (((List)obj).size() > 0)
                    {
                        if (doLog)
                        {
                            log("Extract returned several nodes:");
                        }

                        StringBuffer val = new StringBuffer();
                        boolean first = true;

                        for (Object nObj : (List)obj)
                        {
                            // A list entry that is not a Node throws ClassCastException, which the
                            // Throwable handler below turns into an error.
                            Node node = (Node)nObj;

                            if (doLog)
                            {
                                log(nodeToString(node));
                            }

                            // A comma goes before each value except the first. For example, nodes
                            // with text " 1 " and "2" give "1,2", with no spaces.
                            if (!first)
                            {
                                val.append(',');
                            }
                            val.append(node.getStringValue().trim());
                            first = false;
                        }
                        setVariable(getVariableName(), val.toString());
                    }
                    else
                    {
                        // An empty node-set is handled the same way as a null result.
                        extractGaveNoResults();
                    }
                }
                else if (obj instanceof Node)
                {
                    Node node = (Node)obj;
                    if (doLog)
                    {
                        log("Extract returned node:\n" + nodeToString(node));
                    }
                    // The node's text is trimmed, just as each list entry is.
                    setVariable(getVariableName(), node.getStringValue().trim());
                }
                else
                {
                    if (doLog)
                    {
                        log("Extract returned: " + obj.toString());
                    }
                    // Other results, such as strings, numbers or booleans from XPath functions,
                    // are stored untrimmed through toString().
                    setVariable(getVariableName(), obj.toString());
                }
            }
            else
            {
                extractGaveNoResults();
            }
        }
        catch (Throwable th)
        {
            // Every failure ends up here, including parse errors from selectObject.
            th.printStackTrace();
            error("Extract failed: ", th);
        }
    }
 
    private String nodeToString(Node node)
    {
        StringBuffer buf = new StringBuffer();

        buf.append(" Node Type: ").append(node.getNodeTypeName()).append('\n');
        buf.append(" Node path: ").append(node.getUniquePath()).append('\n');
        buf.append(" Node String Value: ").append(node.getStringValue()).append('\n');
        
        return buf.toString();
    }

    //
    // Bean Properties
    //

    public void setXpathExpression(String s)
    {
        xpathExpression = s;
    }

    public String getXpathExpression()
    {
        return xpathExpression;
    }

    public KeyValueVector getXPathNameSpaces()
    {
        return xPathNameSpaces;
    }

    public void setXPathNameSpaces(KeyValueVector xPathNameSpaces)
    {
        this.xPathNameSpaces = xPathNameSpaces;
    }
}
