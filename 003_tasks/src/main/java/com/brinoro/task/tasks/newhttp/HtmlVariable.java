package com.brinoro.task.tasks.newhttp;

public class HtmlVariable {
	String name;
	String htmlName;

	/**
	 * @param name
	 *            name of the Keyword variable
	 * @param htmlName
	 *            name found in the HTML document
	 */
	public HtmlVariable(String name, String htmlName) {
		this.name = name;
		// A null htmlName falls back to name, so getHtmlName returns name when no separate HTML
		// name is given.
		if (htmlName == null) htmlName = name;
		this.htmlName = htmlName;
	}

	public HtmlVariable(String name) {
		this(name, name);
	}

	public String getName() {
		return name;
	}

	public String getHtmlName() {
		return htmlName;
	}

}
