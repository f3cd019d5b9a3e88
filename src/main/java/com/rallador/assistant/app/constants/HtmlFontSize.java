/*
 * Three font-size levels for HTML content, from 0 to 2.
 */
package com.rallador.assistant.app.constants;

public class HtmlFontSize {

	
	public static final int FONT_SMALL = 0;
	
	public static final int FONT_MEDIUM = 1;
	
	public static final int FONT_LARGE = 2;
	
}
