package com.brinoro.task.result;

/**
 * Used as type of custom data in the <code>TaskResult</code>.
 */
public interface CustomData {
	/**
	 * Used when no charset is known and as the fallback when decoding with a named charset fails.
	 */
	public static final String DEFAULT_CHARSET="ISO-8859-1";
	
	/**
	 * Get the mime type of data result
	 * @return mime type of data result
	 */
	public String getMimeType();

	/**
	 * Get the charset encoding of data result
	 * @return charset encoding of data result
	 */
	public String getCharset();
}
