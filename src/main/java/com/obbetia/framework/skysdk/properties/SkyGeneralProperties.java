/*
 * Builds, once when the class initialises, a map of general settings in three layers: hard-coded
 * directory defaults chosen by an OS version check, then general_config.xml from the config
 * directory, then general_config.xml from the product config directory. Each layer overwrites
 * matching keys of the one before, so product settings win. All getters read that single map, and
 * SkyAppsProperties depends on it for its own config paths.
 */
package com.obbetia.framework.skysdk.properties;

import com.obbetia.framework.skysdk.android.CoocaaOSTypeChecker;
import com.obbetia.framework.skysdk.logger.SkyLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SkyGeneralProperties {

	private static HashMap<String, String> mPropertyKeys ;
	static {
		mPropertyKeys = loadConfig();
	}

	/**
	 * The general file's path comes from the default ROCONFIGDIR, but the product path is read
	 * after the general file is merged, so the general file can move the product directory.
	 * Entries use the name attribute as key. Example on the older layout:
	 * "/skydir/config/general_config.xml", then "/skydir/config/product/general_config.xml". The
	 * product file is read only if the general file exists.
	 */
	private static HashMap<String, String> loadConfig() {
		String mNamekey = "name";
		String mValueKey = "value";
		HashMap<String, String> mProperties = loadDefaultDirDef();
		String configDocPath = mProperties.get(GeneralPropKey.ROCONFIGDIR.toString())
				+ File.separator + "general_config.xml";
		if (new File(configDocPath).exists()) {
			Document doc = SkyXmlHelper.createDocFromFile(configDocPath);
			// Skips leading text and comment siblings to find the root element; with none, only
			// the defaults are returned after an error log.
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
				// Text and comment nodes and children without a name attribute are skipped.
				if (node2.getNodeName() != null
						&& (!node2.getNodeName().equals("#text") && !node2.getNodeName().equals("#comment"))
						&& node2.getAttributes().getNamedItem(mNamekey) != null) {// 可能是个注释
					if (mProperties != null)
						mProperties.put(node2.getAttributes().getNamedItem(mNamekey).getNodeValue(), node2
								.getAttributes().getNamedItem(mValueKey).getNodeValue());
				}
			}
			String productpath = mProperties.get(GeneralPropKey.ROPRODUCTCONFIGDIR.toString())
					+ File.separator + "general_config.xml";
			if (new File(productpath).exists()) {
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

	/**
	 * Only the first ten keys of GeneralPropKey get defaults here; every other key is absent
	 * unless a config file sets it.
	 */
	protected static HashMap<String, String> loadDefaultDirDef() {
		//common default define
		String rwpathkey = "RWDIR";
		
		//default define below coocaaOS 5.0
		String rwvalue_4 = "/skydir";
		String ropluginPathkey = "ROPLATFORMPLUGINDIR";
		String ropluginPathvalue_4 = "/skydir/plugins";
		// On the older layout both plugin keys point to one directory.
		String rofreepluginPathkey = "ROCROSSPLATFORMPLUGINDIR";
		String rofreepluginPathvalue_4 = "/skydir/plugins";
		String rwtemppathkey = "RWTEMPDIR";
		String rwtemppathvalue_4 = "/skydir/temp";
		String rodbpathkey = "RODBDIR";
		// Unlike the other defaults this one ends in a slash.
		String rodbpathvalue_4 = "/skydir/database/";
		String romenupathkey = "ROMENUDIR";
		String romenupathvalue_4 = "/skydir/menu";
		String roconfigpathkey = "ROCONFIGDIR";
		String roconfigpathvalue_4 = "/skydir/config";
		String roproductconfigpathkey = "ROPRODUCTCONFIGDIR";
		String roproductconfigpathkey_4 = "/skydir/config/product";
		String rovendorlibpathkey = "ROVENDORLIB";
		String rovendorlibpathvalue_4 = "/system/lib";
		String rosettingmenupathkey = "ROSETTINGMENU";
		// On the older layout the setting menu shares the menu directory.
		String rosettingmenupathvalue_4 = romenupathvalue_4;
		
		//default define for coocaaOS 5.0 and above
		String rwvalue_5 = "/data/ccos";
		String ropluginPathvalue_5 = "/system/plugins";
		String rofreepluginPathvalue_5 = "/system/vendor/plugins";
		String rwtemppathvalue_5 = "/data/ccos";
		String rodbpathvalue_5 = "/system/etc";
		String romenupathvalue_5 = "/system/pcfg/menu";
		String roconfigpathvalue_5 = "/system/pcfg/config";
		String roproductconfigpathkey_5 = "/system/pcfg/config/product";
		String rovendorlibpathvalue_5 = "/system/vendor/lib";
		String rosettingmenupathvalue_5 = "/system/pcfg/setting";
		
		HashMap<String, String> properties = new HashMap<String, String>();

		// The check picks one of two layouts; both put the same ten keys.
		if (CoocaaOSTypeChecker.isCoocaaOSUpper5_0()) {
			//default path for coocaaOS 5.0 and above
			properties.put(rwpathkey, rwvalue_5);

			properties.put(ropluginPathkey, ropluginPathvalue_5);
			properties.put(rofreepluginPathkey, rofreepluginPathvalue_5);
			properties.put(rwtemppathkey, rwtemppathvalue_5);
			properties.put(rodbpathkey, rodbpathvalue_5);
			properties.put(romenupathkey, romenupathvalue_5);
			properties.put(roconfigpathkey, roconfigpathvalue_5);
			properties.put(roproductconfigpathkey, roproductconfigpathkey_5);
			properties.put(rovendorlibpathkey, rovendorlibpathvalue_5);
			properties.put(rosettingmenupathkey, rosettingmenupathvalue_5);
		} else {
			//default path below coocaaOS 5.0
			properties.put(rwpathkey, rwvalue_4);

			properties.put(ropluginPathkey, ropluginPathvalue_4);
			properties.put(rofreepluginPathkey, rofreepluginPathvalue_4);
			properties.put(rwtemppathkey, rwtemppathvalue_4);
			properties.put(rodbpathkey, rodbpathvalue_4);
			properties.put(romenupathkey, romenupathvalue_4);
			properties.put(roconfigpathkey, roconfigpathvalue_4);
			properties.put(roproductconfigpathkey, roproductconfigpathkey_4);
			properties.put(rovendorlibpathkey, rovendorlibpathvalue_4);
			properties.put(rosettingmenupathkey, rosettingmenupathvalue_4);
		}
		return properties;
	}

	/**
	 * Returns null for a key that neither the defaults nor any config file set.
	 */
	public static String getProperty(String key) {
		return mPropertyKeys.containsKey(key) ? mPropertyKeys.get(key) : null;
	}
	/**
	 * 获取某属性int型属性
	 */
	public static int getIntConfig(String key) {
		// Returns 0 for a missing key; a non-numeric value makes Integer.parseInt throw
		// NumberFormatException.
		String value = getProperty(key);
		if (value == null)
			return 0;
		return Integer.parseInt(value);
	}
	
	/**
	 * 获取某属性boolean型属性
	 */
	public static boolean getBoolProperty(String key) {
		// A missing key gives false; only "true", ignoring case, gives true.
		String value = getProperty(key);
		return Boolean.parseBoolean(value);
	}

	public static String getProperty(GeneralPropKey key) {
		// Uses the constant's name, e.g. ROCONFIGDIR, as the map key.
		return getProperty(key.toString());
	}

	/**
	 * Returns a new list of keys, so changing it does not alter the map.
	 */
	public static List<String> getPropertyList() {
		return new ArrayList<String>(mPropertyKeys.keySet());
	}

	/**
	 * Names of known keys; lookups go through their names, so a constant has a value only if the
	 * defaults or a config file supply one.
	 */
	public enum GeneralPropKey {
		RWDIR,
		ROPLATFORMPLUGINDIR,
		ROCROSSPLATFORMPLUGINDIR,
		RWTEMPDIR,
		RODBDIR,
		ROMENUDIR,
		ROCONFIGDIR,
		ROPRODUCTCONFIGDIR,
		ROVENDORLIB,
		ROSETTINGMENU,
		BACK_TASK_THREADING,
		FORE_TASK_THREADING,
		ALLOW_DOWNLOAD_TO_FLASH,
		ALLOW_INSTALL_TO_FLASH,
		AUDIO_SUFFIX,
		PICTURE_SUFFIX,
		VIDEO_SUFFIX,
		IMAGE_CACHE_SIZE,
		MULTI_USERS,
		BACK_MUSIC_SUPPORT,
		EPG_TOKEN,
		HOMEPAGE,
		NET_CERTIFICATION,
		CURRENT_SERVER,
		CURRENT_AITV_SERVER,
		DEBUG_MODE,
		SRT_DTV,
		WIFI_HOTSPOT,
		SOURCE_LIST,
		BITMAP_DECODE_MAX_SIZE,
		BROWSER_LABEL_COUNT,
		LONG_MENU_SHOW_HOME,
		SHOW_OBBETIA_APP_STORE,
		CURRENT_PUSH_SERVER,
		CURRENT_TC_SERVER,
		CURRENT_PAY_SERVER,
		CURRENT_PASSPORT_SERVER,
		CURRENT_LOGGER_SERVER,
		PLATFORM_PERFORMANCE,
		CUSTOM_MACHINE
	}
	
	/**
	 * Five performance levels, ordered from highest to lowest.
	 */
	public static enum PLATFORM_PERFORMANCE{
		HIGHEST,
		HIGH,
		NORMAL,
		LOW,
		LOWEST
	}
}
