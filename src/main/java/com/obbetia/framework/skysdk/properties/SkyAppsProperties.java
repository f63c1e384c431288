/*
 * Loads, once when the class initialises, a map from package names to values read from
 * app_config.xml in the config directory that SkyGeneralProperties supplies, then from the product
 * config directory, where later entries overwrite earlier ones. All lookups are static and read
 * only that map.
 */
package com.obbetia.framework.skysdk.properties;

import com.obbetia.framework.skysdk.logger.SkyLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SkyAppsProperties {
	
	private static HashMap<String, String> mPropertyKeys ;
	static {
		mPropertyKeys = loadConfig();
	}
	
	/**
	 * Each child element of the first root element counts when it has a package attribute, and its
	 * value attribute becomes the entry. The product file is read only when the general file
	 * exists, so without app_config.xml in the general config directory the map stays empty.
	 */
	private static HashMap<String, String> loadConfig() {
		String configDocPath = getGeneralAppConfigPath();
		String mNamekey = "package";
		String mValueKey = "value";
		HashMap<String, String> mProperties = new HashMap<String, String>();
		File appconfigFile = new File(configDocPath);
		if (appconfigFile.exists()) {
			Document doc = SkyXmlHelper.createDocFromFile(configDocPath);
			// Skips leading text and comment nodes to reach the document's first element; if none
			// exists the file is logged as empty and the map is returned empty.
			Node node = doc.getFirstChild();
			while (node != null) {
				if (node.getNodeName().equals("#text") || node.getNodeName().equals("#comment")) {
					node = node.getNextSibling();
				} else {
					break;// 找到第一个有效的
				}
			}
			
			if (node == null) {// 如果文件是空的
				SkyLogger.e("lw", "Read " + configDocPath + " file error!");
				return mProperties;
			}
			
			NodeList nl = node.getChildNodes();
			for (int i = 0; i < nl.getLength(); i++) {
				Node node2 = nl.item(i);
				if (node2.getNodeName() != null
						&& (!node2.getNodeName().equals("#text") && !node2.getNodeName().equals("#comment"))
						&& node2.getAttributes().getNamedItem(mNamekey) != null) {// 可能是个注释
					if (mProperties != null)
						mProperties.put(node2.getAttributes()
										.getNamedItem(mNamekey).getNodeValue(),
								node2.getAttributes().getNamedItem(mValueKey).getNodeValue());
				}
			}
			String productpath = getProductAppConfigPath();
			File productfile = new File(productpath);
			// Read second, the product file overrides any package the general file also lists.
			if (productfile.exists()) {
				Document productdoc = SkyXmlHelper.createDocFromFile(productpath);
				Node productnode = productdoc.getFirstChild();
				while (productnode != null) {
					if (productnode.getNodeName().equals("#text")
							|| productnode.getNodeName().equals("#comment")) {
						productnode = productnode.getNextSibling();
					} else {
						break;// 找到第一个有效的
					}
				}
				if (productnode != null) {
					NodeList productnl = productnode.getChildNodes();
					for (int i = 0; i < productnl.getLength(); i++) {
						Node node2 = productnl.item(i);
						if (node2.getNodeName() != null
								&& (!node2.getNodeName().equals("#text") && !node2.getNodeName().equals("#comment"))
								&& node2.getAttributes().getNamedItem(mNamekey) != null) {// 可能是个注释
							if (mProperties != null)
								mProperties.put(node2.getAttributes().getNamedItem(mNamekey).getNodeValue(),
										node2.getAttributes().getNamedItem(mValueKey).getNodeValue());
						}
					}
				}
			}
		}
		return mProperties;
	}
	
	private static String getGeneralAppConfigPath() {
		return SkyGeneralProperties.getProperty(
				SkyGeneralProperties.GeneralPropKey.ROCONFIGDIR) + File.separator
				+ "app_config.xml";
	}

	private static String getProductAppConfigPath() {
		return SkyGeneralProperties.getProperty(
				SkyGeneralProperties.GeneralPropKey.ROPRODUCTCONFIGDIR) + File.separator
				+ "app_config.xml";
	}
	
	public static String getProperty(String key) {
		return mPropertyKeys.containsKey(key) ? mPropertyKeys.get(key) : null;
	}

	/**
	 * Returns 0 for a missing key; a non-numeric value makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public static int getIntProperty(String key) {
		String value = getProperty(key);
		if (value == null)
			return 0;
		return Integer.parseInt(value);
	}
	
	/**
	 * A missing key gives false, as Boolean.parseBoolean(null) does; only "true" in any case gives
	 * true.
	 */
	public static boolean getBoolProperty(String key) {
		String value = getProperty(key);
		return Boolean.parseBoolean(value);
	}
	
	/**
	 * Returns a new list, so changing it leaves the map untouched.
	 */
	public static List<String> getPropertyList() {
		return new ArrayList<String>(mPropertyKeys.keySet());
	}
}
