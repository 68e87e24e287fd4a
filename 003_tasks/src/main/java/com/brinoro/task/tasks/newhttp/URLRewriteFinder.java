/*
 * Locates values that follow a given marker text in an HTML or URL string, and extracts, replaces
 * or collects them. The instance keeps the scanned text, the marker and a cursor. setSearchParams
 * resets all three, and each find call moves the cursor past the value it returned, so repeated
 * calls walk successive occurrences. A value runs from just after the marker to the first
 * terminator character, taken from a system property or a built-in set. findVariables runs three
 * lookups in order: hidden input fields, then marker text inside tags (or a looser free-text
 * scan), then name/src pairs in img tags; each later step looks only for names still missing.
 */
package com.brinoro.task.tasks.newhttp;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class URLRewriteFinder
{
    /**
     * Scan cursor where the next search starts. After a successful find it holds the exclusive end
     * of the value just found; after a failed find it holds the body length.
     */
    int index;
    String body;
    String preIDPattern;
    /**
     * Cached terminator set, filled on first use and kept for the life of this instance, so a
     * later change to the system property has no effect on it.
     */
    private String sessionIdTerminatorCharacters = null;

    /**
     * System property whose value, if set, replaces the default terminator set; each character in
     * it ends a value.
     */
    final public static String SESION_ID_TERM_PROPERTY =
                                       "brinoro.urlRewriteTerminators";

    public URLRewriteFinder() {
    }

    public URLRewriteFinder(String body, String preIDPattern)
    {
        setSearchParams(body, preIDPattern);
    }

    /**
     * Also rewinds the cursor, so the next find starts at the beginning of the new body.
     * findVariables calls this too, which overwrites any body and marker the caller set before.
     */
    public void setSearchParams(String body, String preIDPattern)
    {
        this.body = body;
        this.preIDPattern = preIDPattern;
        index = 0;
    }

    // Get the next session ID from the URL, or null if it can not be found
    public String getNextSessionID()
    {
        // The returned index and the cursor are both set by the scan, so the substring spans
        // exactly the value; e.g. body "/p?sid=AB12&x=1" with marker "sid=" gives 7 and 11,
        // returning "AB12".
        int i = indexOfNextSessionID();

        if (i == -1)
        {
            return null;
        }

        return body.substring(i, index);
    }

    public Hashtable findVariables(String body, Vector variables)
    {
        return findVariables(body, variables, false);
    }

    /**
     * The result maps each variable's getName() to the first non-empty value found, and names
     * without a value are absent. The form lookup runs first, and its values are never
     * overwritten.
     */
    public Hashtable findVariables(String body, List variables, boolean freeTextSearch) {
        Hashtable keyValues = doFindVariablesInForm(body, variables);
        // Next try to find variables written in URL/Link pattern "key=value".
        for (Iterator iter = variables.iterator(); iter.hasNext();)
        {
            String varValue = null;
            HtmlVariable var = (HtmlVariable) iter.next();
            String varKey = var.getName();

            // Only variables that the form lookup missed are searched here.
            if ((varValue = (String) keyValues.get(varKey)) == null) {
                // Free-text mode takes the first non-empty name = value pair found anywhere and
                // skips the tag-scoped search.
                if (freeTextSearch) {
                    varValue = findValueOfVariable(body, var.getHtmlName());

                    if (varValue != null) {
                        keyValues.put(varKey, varValue);
                    }

                    continue;
                }
                // Search for "<var>=" inside a tag.
                setSearchParams(body, var.getHtmlName()+"=");

                // finds variable in url: ?var=var_value
                int i = indexOfNextSessionIDInWebPage();
                // Later occurrences are scanned until one has a non-empty value; setting i to -1
                // ends the loop, so the earliest non-empty hit wins.
                while (i >= 0) {
                    varValue = body.substring(i, index);
                    // skip empty values, e.g. ?var1=&var2=value
                    if (varValue != null && varValue.length()>0) {
                        keyValues.put(varKey, varValue);
                        i = -1;
                    } else {
                        i = indexOfNextSessionIDInWebPage();
                    }
                }
            }
        }

        // Collect variables not yet found.
        List variablesNotFound = new ArrayList();
        for (Iterator iter = variables.iterator(); iter.hasNext();)
        {
            HtmlVariable var = (HtmlVariable) iter.next();
            String varKey = var.getName();
            String varValue = (String)keyValues.get(varKey);
            if (varValue == null) {
                variablesNotFound.add(var);
            }
        }

        // find variables in sources e.g. <img src=src-value>.
        if (variablesNotFound.size() > 0) {
            // The img step writes into the same map and adds only names that are still missing.
            doFindVariablesInImgTags(body, variablesNotFound, keyValues);
        }

        return keyValues;
    }

    public Hashtable findVariablesInForm(String body, Vector variables)
    {
        return doFindVariablesInForm(body, variables);
    }

    public String getNextSessionIDInWebPage()
    {
        String variableName;
        // An occurrence counts only when it sits inside an open tag; the hidden-field fallback
        // below runs when none does.
        int i = indexOfNextSessionIDInWebPage();
        if (i >= 0)
        {
            return body.substring(i, index);
        }
        else
        {
            // Fall back to the value of a hidden form field with the variable's name.
            int equalsIndex = preIDPattern.indexOf("=");

            // The marker must contain '=' after its first character; e.g. marker "sid=" gives the
            // field name "sid", and that name's hidden input value is returned, or null.
            if (equalsIndex > 0)
            {
                variableName = preIDPattern.substring(0, equalsIndex);
                Vector tmpVec = new Vector(1);
                tmpVec.addElement(new HtmlVariable(variableName));

                Hashtable retHash = doFindVariablesInForm(body, tmpVec);

                return (String) retHash.get(variableName);
            }
        }

        return null;
    }

    /**
     * gets the characters that terminate the URL session string
     */
    private String getSessionIdTerminatorCharacters()
    {
        if (sessionIdTerminatorCharacters == null)
        {
            // read from property
            sessionIdTerminatorCharacters = System.getProperty(SESION_ID_TERM_PROPERTY);

            // The default stops a value at whitespace, quotes, '>' and the URL separators ';', '&'
            // and '?', which is the end of an attribute, a tag or a query parameter.
            if (sessionIdTerminatorCharacters == null)
            {
                // default: > ; & ? " ' [space] [tab] [newline] [carriage return]
               sessionIdTerminatorCharacters = ">;&?\"' \t\n\r";
            }
        }
        return sessionIdTerminatorCharacters;
    }

    // replace the session IDs with a new session ID
    public String replaceSessionID(String newSessionID)
    {
        // Rewinds the cursor so every occurrence in the body is replaced, whatever earlier find
        // calls did.
        index = 0;

        StringBuffer ans = new StringBuffer();
        int oldIndex = 0;
        int restIndex = 0;

        // Each pass copies the text from the end of the previous value up to the new value's
        // start, which keeps the marker, then appends the replacement; e.g. body "/p?sid=AB&q=1",
        // marker "sid=" and new value "ZZ" give "/p?sid=ZZ" and then the tail "&q=1".
        for(int indexStart = indexOfNextSessionID(); indexStart != -1;
        indexStart = indexOfNextSessionID()){
            ans.append(body.substring(oldIndex, indexStart))
            .append(newSessionID);
            restIndex = index;
            oldIndex = index;
        }
        // restIndex stays at the end of the last replaced value, because the final failed search
        // moves only index to the body length. If nothing matched it is 0, and the whole body is
        // copied unchanged.
        ans.append(body.substring(restIndex, body.length()));
        return ans.toString();
    }

    /**
     * Returns the start of the value after the next marker, or -1, and leaves the cursor at the
     * value's exclusive end for callers to cut the substring. A marker directly followed by a
     * terminator gives an empty value, with start equal to the cursor.
     */
    private int indexOfNextSessionID()
    {
        int indexSessionID = body.indexOf(preIDPattern, index);

        if (indexSessionID == -1)
        {
            index = body.length();
            return -1;
        }
        indexSessionID += preIDPattern.length();
        index = indexSessionID;
        while (index < body.length()
               && getSessionIdTerminatorCharacters().indexOf(body.charAt(index))==-1) {
            index++;
        }
        return indexSessionID;
    }

    /**
     * Same contract as indexOfNextSessionID, but an occurrence counts only when the text scanned
     * before it has a '<' after its last '>'. Example: body x=1 <a href="/p?x=2"> with marker
     * "x=": the occurrence at 0 has nothing before it and is rejected; the one at 16 follows an
     * unclosed "<a", so the value starts at 18, ends at the quote at 19, and is "2".
     */
    private int indexOfNextSessionIDInWebPage()
    {
        int indexSessionID = body.indexOf(preIDPattern, index);

        // A body with no '<' at all cannot hold a tag, so the search gives up at once.
        if (((indexSessionID == -1) | (body.lastIndexOf('<') == -1))) {
            index = body.length();
            return -1;
        }

        // The pattern must be inside a tag: after an open mark not yet closed
        String subStr = body.substring(index, indexSessionID);
        // When the window has neither '<' nor '>', both indexes are -1 and the candidate is
        // rejected too. Each retry moves the cursor just past the candidate it examined, so the
        // window for any later candidate starts there.
        while(subStr.lastIndexOf('<') <= subStr.lastIndexOf('>')) {
            indexSessionID = body.indexOf(preIDPattern, indexSessionID+1);
            if (indexSessionID == -1) {
                index = body.length();
                return -1;
            }
            subStr = body.substring(index, indexSessionID);
            index = indexSessionID + 1;
        }

        indexSessionID += preIDPattern.length();
        index = indexSessionID;

        while (index < body.length()
               && getSessionIdTerminatorCharacters().indexOf(body.charAt(index))==-1)
        {
            index++;
        }

        return indexSessionID;
    }

    /**
     * Returns the first non-empty value of a name = value pair at any occurrence of the name, or
     * null. Each occurrence is parsed in a window reaching at most 256 characters past the name,
     * so a quoted value whose closing quote lies beyond it is not returned, and the search moves
     * one character on to the next occurrence.
     */
    private String findValueOfVariable(String body, String variable) {
        String varValue;
        int upperLimit = body.length() - 1;
        int index = 0;
        while (index < upperLimit) {
            index = body.indexOf(variable, index);
            if (index < 0) {
                return null;
            }
            // Limit the search to 256 characters after the variable.
            int endIndex = index + variable.length() + 256;
            if (endIndex > body.length()) {
                endIndex = body.length();
            }
            // The window starts at the occurrence itself, so getVariableValue finds the name at
            // offset 0.
            String subBody = body.substring(index, endIndex);
            varValue = getVariableValue(variable, subBody);
            if (varValue != null && varValue.length() > 0) {
                return varValue;
            }
            index++;
        }
        return null;
    }

    /**
     * Parses the name, optional whitespace, '=', optional whitespace, then a value; any other
     * character between the name and '=' yields null. For example, id = "a b" returns a b, and
     * id=abc&x stops at the terminator '&' and returns abc.
     */
    private String getVariableValue(String name, String body) {
        int start, stop, i;
        int n = name.length();
        int lenBody = body.length();
        stop = -1;
        // var name
        start = body.indexOf(name);
        if (start == -1)
            return null;
        // value
        i = start+n;
        // while next is [whitespace]* =
        for (;i<lenBody;i++) {
            char c = body.charAt(i);
            if (c == '=') {
                break;
            }
            if (!Character.isWhitespace(c)) {
                return null;
            }
        }
        // Move index beyond '='.
        i++;
        // [whitespace]*
        if (Character.isWhitespace(body.charAt(i)))
        {
            do
            {
             i++;
            } while (Character.isWhitespace(body.charAt(i)));

        }
        // first value char: double quote, single quote or unquoted
        char c = body.charAt(i);
        if (c == '"') {
            start=i+1;
            stop = body.indexOf('"', start);
        } else if (c == '\'') {
            start=i+1;
            stop = body.indexOf('\'', start);
        } else {
            start=i;
            // unquoted value ends at a terminator character or the end of the body
            while (i < lenBody) {
                c = body.charAt(i);

                if (getSessionIdTerminatorCharacters().indexOf(c)>=0) {
                    break;
                }
                i++;
            }
            stop=i;
        }
        // stop stays -1 only for a quoted value with no closing quote in the body.
        if (stop != -1) 
        {
            return body.substring(start, stop);
        }
        return null;
    }

    // Returns hashtable of values, one value for each variable that was found.
    public Hashtable doFindVariablesInForm(String body, List variables)
    {
        // Walks input tags in order, each running from its "<input" to the next '>'. For each
        // variable still without a value, a matching hidden field in the tag supplies one, so the
        // first matching tag wins. Returns as soon as every variable has a value, which for an
        // empty list happens at the first input tag.
        Hashtable keyValues = new Hashtable();
        int i1;
        int i2;

        // n is the last valid index; the loop stops once a tag's closing '>' reaches it.
        int n = body.length() -1;
        i2 = -1;
        do // while (i2 < n)
        {
            i1 = findInputTagPos(body,i2,n);
            if (i1 == -1)
            {
                return keyValues;
            }
            // i2 is also where the next tag search starts, so scanning resumes at this tag's
            // closing '>'.
            i2 = body.indexOf(">", i1);
            if (i2 == -1)
            {
                return keyValues;
            }

            if (i2 > i1)
            {
                // Found tag; now check if the tag contains any variables of interest
                String tag = body.substring(i1,i2+1);

                boolean allFound = true;

                for (Iterator iter = variables.iterator(); iter.hasNext();)
                {
                    boolean found = false;

                    HtmlVariable var = (HtmlVariable) iter.next();
                    String varKey = var.getName();
                    String varValue = (String)keyValues.get(varKey);

                    if (varValue == null)
                    {
                        varValue = findHiddenValue(tag, var.getHtmlName());

                        if (varValue != null)
                        {
                            keyValues.put(varKey, varValue);
                            found = true;
                        }
                    }
                    else
                    {
                        found = true;
                    }

                    if (!found)
                    {
                        allFound = false;
                    }
                }

                // Quit check if all variables have been found.
                // This might be a problem if we search for several times for the
                // same variable, and only get a value for the first occurance.
                if (allFound)
                {
                        return keyValues;
                }
            }

         } while (i2<n);

        return keyValues;
    }


    private int findInputTagPos(String body, int i1, int n)
    {
        return findTagPos(body, i1, n, "input");
    }

    /**
        Returns the position of the next "<tagC" (ignoring case) from i1,
        skipping html comments, or -1 if none is found.
    */
    private int findTagPos(String body, int i1, int n, String tagC)
    {
        // Returns -1 once i1 reaches n or the tag name would run past n. A start of -1 from
        // callers works because String.indexOf treats a negative start as 0.
        boolean inHtmlComment = false;
        int idLen = tagC.length();

        while (true)
        {
            // Check comment end mark.
            if (inHtmlComment) {
                i1 = body.indexOf("-->", i1);
                if (i1 == -1) { return -1; }
                i1 += 3;
                inHtmlComment = false;
            }

            // *** Find next non-comment tag.
            if (i1>=n) { return -1; }

            i1 = body.indexOf("<", i1);

            if (i1 == -1 || (i1+idLen) > n)
            {
                return -1;
            }

            // Compare in string "<tagIgnoreCase".
            String inputTag = body.substring(i1+1, i1+idLen+1);

            // Only the characters right after '<' are compared, as many as the tag name has; e.g.
            // for "img", "<IMG src=..." matches.
            if (inputTag.equalsIgnoreCase(tagC))
            {
                return i1;
            }
            // If those characters hold the comment opener "!--", the next pass jumps past the
            // following "-->", so tags inside comments are not returned.
            int i2 = inputTag.indexOf("!--");
            if (!inHtmlComment && i2 != -1) {
                i1 += 3;
                inHtmlComment = true;
            } else {
                i1++;
            }
        }
    }

    // Force to be hidden and to have attribute name=varName and value=?, e.g.
    // <input type="hidden" name="id" value="sid">
    private String findHiddenValue(String tag, String varName)
    {
        // The lowercased copy makes the "hidden" check and attribute lookup case-insensitive,
        // while values are cut from the original tag so their case is kept. The NAME value must
        // equal varName exactly, and the VALUE text is returned trimmed.
        String tagValue;
        String lcTag = tag.toLowerCase();

        if (lcTag.indexOf("hidden") > 0)
        {
            String tagName = getParamValue("NAME", tag, lcTag);
            tagValue = getParamValue("VALUE", tag, lcTag);

            if ((tagName != null) && tagName.equals(varName  ))
            {
                if (tagValue != null)
                {
                    return tagValue.trim();
                }
            }
        }
        return null;
    }



    // Returns hashtable of values, one value for each variable that was found.
    public Hashtable doFindVariablesInImgTags(String body, List variables, Hashtable keyValues)
    {
        // Same scan as doFindVariablesInForm, but over img tags, reading NAME and SRC with no
        // hidden requirement. Values go into the given map, so the caller's map is changed and
        // returned; a null map is replaced by a new one.
        int i1;
        int i2;

        if (keyValues == null)
        {
            keyValues = new Hashtable();
        }

        int n = body.length() -1;
        i2 = -1;

        do // while (i2 < n)
        {
            i1 = findImgTagPos(body, i2,n);
            if (i1 == -1)
            {
                return keyValues;
            }
            i2 = body.indexOf(">", i1);
            if (i2 == -1)
            {
                return keyValues;
            }

            if (i2 > i1)
            {
                // Found tag; now check if the tag contains any variables of interest
                String tag = body.substring(i1,i2+1);

                boolean allFound = true;

                for (Iterator iter = variables.iterator(); iter.hasNext();)
                {
                    boolean found = false;

                    HtmlVariable var = (HtmlVariable) iter.next();
                    String varKey = var.getName();
                    String varValue = (String)keyValues.get(varKey);

                    if (varValue == null)
                    {
                        varValue = findImgSrcValue(tag, var.getHtmlName());
                        if (varValue != null)
                        {
                            keyValues.put(varKey, varValue);
                            found = true;
                        }
                    }
                    else
                    {
                        found = true;
                    }

                    if (!found)
                    {
                        allFound = false;
                    }
                }

                // Quit check if all variables have been found.
                // This might be a problem if we search for several times for the
                // same variable, and only get a value for the first occurance.
                if (allFound)
                {
                        return keyValues;
                }
            }
       } while (i2<n);
       return keyValues;
    }

    /**
     * Returns the trimmed SRC value when the tag's NAME equals varName exactly; e.g. <img
     * name="logo" src=" /a.gif "> searched for "logo" gives "/a.gif".
     */
    private String findImgSrcValue(String tag, String varName)
    {
        String tagValue;
        String lcTag = tag.toLowerCase();
        String tagName = getParamValue("NAME", tag, lcTag);
        tagValue = getParamValue("SRC", tag, lcTag);

        if ((tagName != null) && tagName.equals(varName))
        {
            if (tagValue != null)
            {
                return tagValue.trim();
            }
        }
        return null;
    }

    private int findImgTagPos(String body, int i1, int n)
    {
        return findTagPos(body, i1, n, "img");
    }

    /**
     * Finds the attribute by the first case-insensitive occurrence of its name anywhere in the
     * tag, then takes the first '=' after it. A quoted value ends at the matching quote, and an
     * unquoted one ends at the next space or, failing that, at '>'. Returns null when the name,
     * the '=' or the closing mark is missing.
     */
    private String getParamValue(String name, String tag, String lcTag)
    {
        int start, stop, i;
        int n = name.length();
        stop = -1;
        int index = lcTag.indexOf(name.toLowerCase());
        if (index == -1) return null;

        // value
        i = index+n;

        i = tag.indexOf('=',i);

        if (i == -1) return null;

        // Move index beyond '='.
        i++;

        // [whitespace]*
        if (Character.isWhitespace(tag.charAt(i)))
        {
            do
            {
                i++;
            } while (Character.isWhitespace(tag.charAt(i)));
        }

        // first value char: double quote, single quote or unquoted
        char c = tag.charAt(i);

        if (c == '"')
        {
            start=i+1;
            stop = tag.indexOf('"', start);
        }
        else if (c == '\'')
        {
            start=i+1;
            stop = tag.indexOf('\'', start);
        }
        else
        {
            start=i;
            stop = tag.indexOf(' ', start);
            if (stop == -1)
            {
                stop = tag.indexOf('>',start);
            }
        }

        if (stop != -1)
        {

            return tag.substring(start, stop);
        }
        return null;
    }

    /**
     * Reads the file named by the first argument and prints the first value found after the marker
     * given as the second argument.
     */
    public static void main(String args[]) {
        if(args.length != 2) {
            System.out.println("USAGE: java classname < file> <variable>");
        } else {
            BufferedReader rdr = null;
            StringBuffer buffer = null;
            try {
                rdr = new BufferedReader(new FileReader(args[0]));
                String line = null;
                buffer = new StringBuffer();

                while ((line = rdr.readLine()) != null)
                {
                    buffer.append(line);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // Lines are joined without separators when read, so line breaks never act as
            // terminators here.
            URLRewriteFinder finder = new URLRewriteFinder(buffer.toString(), args[1]);

            {
                String sessionID = finder.getNextSessionIDInWebPage();
                System.out.println("SessionID="+sessionID);
            }
        }
    }
}
