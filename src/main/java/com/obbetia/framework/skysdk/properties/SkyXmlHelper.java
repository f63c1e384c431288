package com.obbetia.framework.skysdk.properties;

import com.obbetia.framework.skysdk.logger.SkyLogger;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class SkyXmlHelper {
	/**
	 * Parses the XML file at path; returns null, after logging, when it cannot be read.
	 */
	public static Document createDocFromFile(String path) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
		} catch (Exception e) {
			SkyLogger.e("SkyXmlHelper", "cannot read " + path + ": " + e);
			return null;
		}
	}
}
