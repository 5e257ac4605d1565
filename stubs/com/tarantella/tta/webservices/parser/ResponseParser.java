/*
 * Stand-in for the SGD web-services client (no registry serves it): parses a response XML with
 * the JDK's DOM parser; null when it is not XML.
 */
package com.tarantella.tta.webservices.parser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ResponseParser {

	public IResponse parse(String xml) {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
			return name -> {
				NodeList nodes = doc.getElementsByTagName(name);
				String[] texts = new String[Math.max(1, nodes.getLength())];
				for (int i = 0; i < nodes.getLength(); i++) {
					texts[i] = nodes.item(i).getTextContent();
				}
				return texts;
			};
		} catch (Exception e) {
			return null;
		}
	}
}
