/*
 * Turns a dot-separated path such as store.book[2].title into a queue of steps and walks parsed
 * JSON with it, returning the text of the value reached. Each step is a name, a name with an
 * integer index, or a function (count(), random(), keys()) that acts on the value produced so far.
 * apply routes an object root to the object walker and an array root to the array walker, which
 * hands over once it reaches an object. The step queue is only read through fresh iterators, so
 * one JsonPath can be applied repeatedly.
 */
package com.brinoro.task.tasks.extract.json;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonPath {
	
	/**
	 * Shared by all instances and used only by random().
	 */
	private static Random random = new Random();
	private Queue<PathElement> pathElements;
	
	static enum PathElemntType {Object, Array, Function};
	
	public JsonPath(String path) throws JSONException {
		this.pathElements = parse(path);
	}
	
	public String apply(String jsonString) throws JSONException {
		JSONTokener tokener = new JSONTokener(jsonString);
		Object obj = tokener.nextValue();
		if (obj instanceof JSONObject) {
			return apply((JSONObject) obj);
		} else if (obj instanceof JSONArray) { // root is an array
			return apply((JSONArray) obj);
		}
		// A root that is neither an object nor an array, such as a bare number, is rejected.
		throw new JSONException("Can not parse: " + jsonString);
	}
	
	private String apply(JSONObject json) throws JSONException {
		return apply(json, null, pathElements.iterator());
	}
	
	private String apply(JSONArray arr) throws JSONException {
		return apply(arr, null, pathElements.iterator());
	}
	
	/**
	 * An array root must begin with an indexed step, whose name part is ignored, as in [1].title,
	 * or with a function. A plain name step fails in the default branch. Only an object result, or
	 * an array after a function, continues the walk. Any other value ends it, and its text is
	 * returned even if steps remain.
	 */
	private String apply(JSONArray arr, Object ret, Iterator<PathElement> it) throws JSONException {
		PathElement element = it.next();
		switch(element.getElementType()) {
			case Array : {
				ret = arr.get(element.getIndex());
				if(ret instanceof JSONObject) {
					return apply((JSONObject) ret, ret, it);
				}
				break;
				}
			case Function : {  
				ret = evalFunction(element, arr);
				if(ret instanceof JSONObject) {
					return apply((JSONObject) ret, ret, it);
				}
				if(ret instanceof JSONArray) {
					return apply((JSONArray) ret, ret, it);
				}
				break;
			}
			default:
				throw new JSONException("root object is not an array");
			}	
		return ret.toString();
	}
	
	private String apply(JSONObject json, Object ret, Iterator<PathElement> it) throws JSONException {
		JSONObject currJSON = json;
		
		// currJSON moves only when a step yields an object. A non-object value stays in ret for a
		// following function, while later name steps still look up in the last object reached.
		while(it.hasNext()) {
			PathElement element = it.next();
			switch(element.getElementType()) {
			case Object:{ 
				// JSONObject.get throws JSONException for a missing key, so an absent name ends
				// the walk with an error.
				ret = currJSON.get(element.getName());
				if(ret instanceof JSONObject) {
					currJSON = (JSONObject) ret;
				}
				break;
				}
			case Array:{
				ret = currJSON.get(element.getName());
				if(ret instanceof JSONArray) {
					JSONArray arr = (JSONArray) ret;
					ret = arr.get(element.getIndex());
					if(ret instanceof JSONObject) {
						currJSON = (JSONObject) ret;
					}
				} else {
					throw new JSONException(element.getName() + " is not an array");
				}
				break;
				}
			case Function: { 
				// The function receives the previous step's value, not currJSON. For
				// store.book.count() that value is the book array, which gives 4.
				ret = evalFunction(element, ret);
				if(ret instanceof JSONObject) {
					currJSON = (JSONObject) ret;
				}
				if(ret instanceof JSONArray) {
					JSONArray arr = (JSONArray) ret;
					// Function steps keep index 0, so an array returned here is replaced by its
					// first element.
					ret = arr.get(element.getIndex());
					if(ret instanceof JSONObject) {
						currJSON = (JSONObject) ret;
					}
				}
				break;
				}
			}
		}
		return ret.toString();
	}

	/**
	 * Dispatches on the function name's prefix. count() returns the size of an array or object.
	 * random() needs a non-empty one and returns an element, or for an object the value under a
	 * randomly chosen key. keys() returns an object's keys joined by commas.
	 */
	private Object evalFunction(PathElement element, Object obj) throws JSONException {
		String fknName = element.getName();
		if(fknName.startsWith("count")) {
			int lenght = getLength(obj);
			if(lenght < 0){
				throw new JSONException("Can not apply count() function to object: " + obj);				
			}
			return lenght;
		} else if(fknName.startsWith("random")) {
			int length = getLength(obj);
			if(length <= 0){
				throw new JSONException("Can not apply random() function to object: " + obj);				
			}
			// An empty array or object is rejected above, since nextInt needs a
			// positive bound.
			int randomIndex = random.nextInt(length);
			if(obj instanceof JSONArray) {
				return ((JSONArray) obj).get(randomIndex);				
			} else if(obj instanceof JSONObject) {
				String[] names = JSONObject.getNames(((JSONObject) obj));
				return (((JSONObject) obj).get(names[randomIndex]));				
			} else {
				throw new JSONException("Can not apply count() function to object: " + obj);				
			}
		} else if(fknName.startsWith("keys")) {
			if(obj instanceof JSONObject){
				return getKeys((JSONObject) obj);
			} else {
				throw new JSONException("Can not apply keys() function to object: " + obj);				
			}
		} else {
			throw new JSONException("Unknown function: " + fknName);
		}
	}

	/**
	 * Returns -1 for anything that is not an array or an object, and both count() and random()
	 * reject that.
	 */
	private int getLength(Object obj) {
		if(obj instanceof JSONArray) {
			return ((JSONArray) obj).length();
		} else if(obj instanceof JSONObject) {
			return ((JSONObject) obj).length();
		}
		return -1; // unknown objects
	}
	
	/**
	 * Keys are joined by bare commas in the order object.keys() yields them, so {"a":1} gives a.
	 */
	private String getKeys(JSONObject object) {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
	    for(Iterator keys = object.keys(); keys.hasNext(); ) {
	        Object o = keys.next();
	        if(first) {
	        	first = false;
	        } else {
	        	sb.append(',');
	        }
	        sb.append(o);
	    }
		return sb.toString();
	}

	private Queue<PathElement> parse(String path) throws JSONException {
		Queue<PathElement> q = new LinkedList<PathElement>();
		List<String> pathElements = split(path, "\\.", "\"");
		for(String element : pathElements) {
			q.add(new PathElement(element));
		}
		return q;
	}
	
	class PathElement {
		
		private PathElemntType elementType;
		private String name;
		private int index;
		
		PathElement(String name) throws JSONException {
			// A step is indexed only if it contains both brackets. Otherwise a trailing () makes
			// it a function, and anything else is a plain name.
			if(name.indexOf('[') >= 0 && name.indexOf(']') > 0) {
				elementType = PathElemntType.Array;
				parseArray(name);
			} else if(name.endsWith("()")) {
				elementType = PathElemntType.Function;
				this.name = name;				
			} else {
				elementType = PathElemntType.Object;
				this.name = name;				
			}
		}

		public PathElemntType getElementType() {
			return elementType;
		}
		
		public String getName() {
			return name;
		}

		public int getIndex() {
			return index;
		}
		
		/**
		 * For book[2], the name becomes book and the text between [ and the next ] is parsed. A
		 * non-integer such as book[x] throws JSONException.
		 */
		private void parseArray(String name) throws JSONException {
			int leftBr = name.indexOf('[');
			if(leftBr < 0) {
				throw new JSONException("Invalid Path Array syntax: " + name);				
			}
			int rightBr = name.indexOf(']', leftBr);
			this.name = name.substring(0, leftBr);
			String indexStr = name.substring(leftBr + 1, rightBr);
			try {
				index = Integer.parseInt(indexStr);				
			} catch (NumberFormatException nfe) {
				throw new JSONException("Invalid Path Array syntax: " + name);								
			}
		}

	}
	
    /**
     * Picks the parser from the first non-blank character and indents by two spaces. Any other
     * start, and any exception such as one from an empty string or invalid JSON, returns the fixed
     * placeholder instead.
     */
    public static String prettyPrint(String jsonStr) {
    	try {
    		String s;
			switch(jsonStr.trim().charAt(0)) {
			case '(':
			case '[':
				JSONArray jsonArray = new JSONArray(jsonStr);
				s = jsonArray.toString(2);
				break;
			case '{':
				JSONObject jsonObject = new JSONObject(jsonStr);
				return jsonObject.toString(2);
			default:
				throw new JSONException("Can't format JSON experssion");
				
			}
			return s;
		} catch (Exception e) {
			return "<can't format JSON expression>";
		}
	}
	
    /**
     * A null string or separator gives an empty list, and a null escape falls back to
     * String.split. Otherwise each match is either a quoted run, taken as group 1, or a run of
     * non-separator characters at the start or after a separator. For example, store."a.b".c with
     * separator \. and escape " gives [store, a.b, c]. The separator is spliced into both a
     * lookbehind and a character class, so it must be valid in both.
     */
    public static List<String> split(String string, String separator, String escape) {
    	List<String> result = new ArrayList<String>();
    	if(string == null || separator == null) {
    		return result; // return empty list
    	}
    	if(escape == null) {
    		result = Arrays.asList(string.split(separator));
    	} else {
	        StringBuilder sb = new StringBuilder();
	        sb.append("\\s*");     // Arbitrary number of whitespaces
	        sb.append(escape);     // the start of the escape delimiter
	        sb.append("(.*?)");    // The Stuff between the escape delimiters    (group 1)
	        sb.append(escape);     // the end of the escape delimiter
	        sb.append("\\s*");     // Arbitrary number of whitespaces
	        sb.append("|");                   // ...or
	        sb.append("(?<=^|");              // Start at the beginning of a token (?<=^) or
	        sb.append(separator);             // after a separator (?<=,)
	        sb.append(")");   
	        sb.append("[^");                  // Start a character class
	        sb.append(separator);             // A character class that excludes the separator (e.g. [^,]
	        sb.append("]*");                  // Close the character class and repeat to catch all
	
	        String regEx = sb.toString();
	        Pattern p = Pattern.compile(regEx);
	
	        Matcher m = p.matcher(string);
	        while (m.find()) {
	            // if data between escape...
	            result.add(m.group(1) != null 
	               // ...then add the data between escape
	               ? m.group(1) 
	               // otherwise add the match
	               : m.group());
	        }
    	}
    	return result;
    }	
}
