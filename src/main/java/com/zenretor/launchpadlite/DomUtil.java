package com.zenretor.launchpadlite;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Parses the XML of a database export into a DOM document.
 */
public class DomUtil {

	/**
	 * Throws SAXException when the stream is not well-formed XML, such as an export file holding
	 * plain text.
	 */
	public static Document load(InputStream inStream) throws ParserConfigurationException, SAXException, IOException {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inStream);
	}
}
