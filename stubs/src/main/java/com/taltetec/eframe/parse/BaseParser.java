/*
 * Stand-in (stubs/): eframe's BaseParser, which turns a reply text into the object that
 * RequestListener.onSuccess receives.
 */
package com.taltetec.eframe.parse;

public abstract class BaseParser {

	public abstract Object parseJSON(String jsonText);

	public abstract Object parseXml(String xmlText);
}
