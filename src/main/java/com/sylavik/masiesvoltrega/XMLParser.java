/*
 * Fetches text over HTTP GET, parses it into a DOM document and reads single tag values from its
 * elements. Failures never escape as exceptions. A failed fetch yields "", and parsing that gives
 * an empty document, so callers see no items.
 */
package com.sylavik.masiesvoltrega;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLParser {

	/**
	 * Fetches the XML at url; the body comes back decoded as ISO-8859-1, as the lists expect.
	 */
	public String getXmlFromUrl(String url) {
		// Stays "" when the request throws IOException.
		String xml = "";
		try {
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
			xml = new String(EntityUtils.toByteArray(response.getEntity()), "ISO-8859-1");
		} catch (IOException e) {
			Log.e("XMLParser", "Error: " + e.getMessage());
		}
		return xml;
	}

	/**
	 * Parses the XML into a DOM document; an empty document when it can't be read.
	 */
	public Document getDomElement(String xml) {
		DocumentBuilder db;
		try {
			db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			// A parser that cannot be configured is a setup failure, so it is rethrown unchecked
			// rather than turned into an empty document.
			throw new IllegalStateException(e);
		}
		try {
			return db.parse(new InputSource(new StringReader(xml)));
		} catch (SAXException | IOException e) {
			Log.e("XMLParser", "Error: " + e.getMessage());
			// The empty document has no root element, so any tag search on it finds zero nodes.
			return db.newDocument();
		}
	}

	/**
	 * Text of the element's first child with that tag, or "" when it has none.
	 */
	public String getValue(Element item, String str) {
		NodeList n = item.getElementsByTagName(str);
		// getElementsByTagName searches all descendants, not only direct children. getTextContent
		// joins the text of any nested nodes.
		return n.getLength() == 0 ? "" : n.item(0).getTextContent();
	}
}
