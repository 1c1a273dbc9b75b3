/*
 * A SAX handler that collects the alphabet's name attribute and the text of each letter element,
 * in document order. startElement opens a buffer for a letter, characters fills it, and endElement
 * stores the trimmed text and clears the buffer.
 */
package com.dravinix.reference.trial.xml;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads an alphabet of res/raw: &lt;alphabet name="..."&gt;&lt;letter&gt;A&lt;/letter&gt;...&lt;/alphabet&gt;
 */
public class AlphabetXmlHandler extends DefaultHandler {
	private String alphabet;
	private List<String> letters = new ArrayList<String>();
	private StringBuilder text;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if ("alphabet".equals(qName)) {
			alphabet = attributes.getValue("name");
		} else if ("letter".equals(qName)) {
			text = new StringBuilder();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// The buffer is null outside a letter, so whitespace between elements is dropped.
		if (text != null) {
			// A parser may split one text node across several calls, so the text is appended
			// rather than assigned.
			text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if ("letter".equals(qName)) {
			letters.add(text.toString().trim());
			text = null;
		}
	}

	public String getAlphabet() {
		return alphabet;
	}

	public List<String> getLetters() {
		return letters;
	}
}
