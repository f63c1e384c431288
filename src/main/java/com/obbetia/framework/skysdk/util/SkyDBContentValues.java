/*
 * Column-to-string map for database rows, with a toString that renders entries as comma-separated
 * column='value' pairs.
 */
package com.obbetia.framework.skysdk.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SkyDBContentValues {
	private HashMap<String, String> values = null;

	public SkyDBContentValues() {
		values = new HashMap<String, String>();
	}

	public void put(String column, String value) {
		values.put(column, value);
	}

	public String get(String column) {
		return values.get(column);
	}
	/**
	 * Live key view of the map, so removing a column from this set removes its value too.
	 */
	public Set<String> getColumns() {
		return values.keySet();
	}
	
	/**
	 * Iteration follows HashMap order, not insertion order: col1="1111" and col2=null can print as
	 * "col2=null,col1='1111'". Null values appear unquoted as null.
	 */
	public String toString() {
		String str = "";
		boolean first = true;
		for (Map.Entry<String, String> item : values.entrySet()) {
			if (first)
				first = false;
			else
				str += ",";
			str += item.getKey();
			str += "=";
			if (item.getValue() != null) {
				str += "'";
				str += item.getValue();
				str += "'";
			} else
				str += item.getValue();
		}
		return str;
	}

	public static void main(String[] args) {
		SkyDBContentValues values = new SkyDBContentValues();
		values.put("col1", "1111");
		values.put("col2", "2222");
		System.out.println("values=" + values.toString());
	}

}
