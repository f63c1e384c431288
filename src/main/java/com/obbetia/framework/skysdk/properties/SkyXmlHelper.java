package com.obbetia.framework.skysdk.properties;

import com.obbetia.framework.skysdk.logger.SkyLogger;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public class SkyXmlHelper {
	/**
	 * Parses the XML file at path; when it cannot be read, logs and returns an empty document, so
	 * that the callers' own empty-file branch keeps the defaults.
	 */
	public static Document createDocFromFile(String path) {
		DocumentBuilder builder;
		try {
			builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
		try {
			return builder.parse(new File(path));
		} catch (Exception e) {
			SkyLogger.e("SkyXmlHelper", "cannot read " + path + ": " + e);
			return builder.newDocument();
		}
	}
}
