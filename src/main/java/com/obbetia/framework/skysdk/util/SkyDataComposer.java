package com.obbetia.framework.skysdk.util;

import java.util.List;

/**
 * Writes key-value pairs as XML text that SkyDataDecomposer reads back: strings as
 * &lt;s k="key"&gt;, byte arrays as Base64 in &lt;b&gt;, string lists as &lt;l&gt; holding one
 * &lt;i&gt; per item. A later pair with the same key wins when read.
 */
public class SkyDataComposer {
	private final StringBuilder body = new StringBuilder();

	public void addValue(String key, String value) {
		append("s", key, escape(value));
	}

	public void addValue(String key, byte[] value) {
		append("b", key, Base64.encodeToString(value));
	}

	public void addValue(String key, List<String> value) {
		StringBuilder items = new StringBuilder();
		for (String item : value) {
			items.append("<i>").append(escape(item)).append("</i>");
		}
		append("l", key, items.toString());
	}

	private void append(String type, String key, String content) {
		body.append('<').append(type).append(" k=\"").append(escape(key)).append("\">").append(content)
				.append("</").append(type).append('>');
	}

	/**
	 * Escapes markup characters and the white space that an XML parser would otherwise normalise.
	 */
	private static String escape(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\r': sb.append("&#13;"); break;
			case '\n': sb.append("&#10;"); break;
			case '\t': sb.append("&#9;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return "<data>" + body + "</data>";
	}
}
