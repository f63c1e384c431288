/*
 * Parses the whole text once in the constructor and indexes each direct child element of the root
 * by its k attribute. Each getter looks an entry up, checks its tag (s, b or l) and only then
 * reads its text.
 */
package com.obbetia.framework.skysdk.util;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import org.xml.sax.InputSource;

/**
 * Reads the XML text of SkyDataComposer. A key that is missing, or that holds another kind of
 * value, reads as null. Text that is not such XML throws from the constructor.
 */
public class SkyDataDecomposer {
	private final Map<String, Element> entries = new HashMap<String, Element>();

	public SkyDataDecomposer(String text) {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(text))).getDocumentElement();
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					// A later element with the same key replaces the earlier one in the map, which
					// is why the last pair with a key wins.
					entries.put(((Element) n).getAttribute("k"), (Element) n);
				}
			}
		} catch (Exception e) {
			// Any parser or reader failure is rethrown as IllegalArgumentException, with the cause
			// kept.
			throw new IllegalArgumentException("not key-value data: " + e.getMessage(), e);
		}
	}

	private Element entry(String key, String type) {
		Element e = entries.get(key);
		// A key stored under another tag, such as a byte entry read through getStringValue, gives
		// null rather than its text.
		return e != null && e.getTagName().equals(type) ? e : null;
	}

	public String getStringValue(String key) {
		Element e = entry(key, "s");
		return e == null ? null : e.getTextContent();
	}

	public byte[] getBytesValue(String key) {
		Element e = entry(key, "b");
		// java.util.Base64 throws IllegalArgumentException for text that is not valid Base64.
		return e == null ? null : Base64.decode(e.getTextContent());
	}

	public List<String> getStringListValue(String key) {
		Element e = entry(key, "l");
		if (e == null) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		// Only element children count, so text between items is skipped. An empty item gives an
		// empty string.
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				list.add(n.getTextContent());
			}
		}
		return list;
	}
}
