/*
 * Keeps configuration items as a doubly linked list hung off a root node, loads them from an XML
 * file and writes them back. loadCfg replaces the list with one node per item element. The lookup,
 * update, append and remove methods then walk that list starting from the root. saveCfg writes the
 * list under a root tag named after the loaded document element, with one item element per node.
 * Every caller reaches the one shared instance through getInstance.
 */
package com.oblerio.yixin.utils;

import android.util.Xml;

import com.oblerio.yixin.core.fs.FsEngine;
import com.oblerio.yixin.utils.log.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class ConfigMan {
	public static final String TAG = "ConfigMan";
	
	// config root
	private ConfigUnit configRoot;

	// singleton instance
	private static ConfigMan instance = null;
	
	// DOM support
	private DocumentBuilderFactory domFactory;
	
	/**
	 * Element and attribute names are read by loadCfg and written by saveCfg, so a saved file
	 * loads back into the same list.
	 */
	private static final String ITEM_TAG = "item";
	private static final String ITEM_ID = "id";
	private static final String ITEM_NAME = "name";
	private static final String ITEM_ENABLE = "enable";
	private static final String ITEM_VALUE = "value";
	private static final String ITEM_DESC = "desc";

	private ConfigMan() {
		this.domFactory = DocumentBuilderFactory.newInstance();
		// The root is never written as an item; items hang off its next link, so an empty list
		// means root.getNextUnit() is null.
		this.configRoot = new ConfigUnit("root", "root", true, "", "root");
	}
	
	public static ConfigMan getInstance() {
		if (instance == null) {
			instance = new ConfigMan();
		}
		return instance;
	}

	public void loadCfg(String xmlPath) {
		try {
			DocumentBuilder builder = this.domFactory.newDocumentBuilder();
			// Parsing runs before the root is touched, so a missing or malformed file is only
			// logged by the catch blocks below, and the previous list stays in place.
			Document document = builder.parse(new File(xmlPath));
			Element root = document.getDocumentElement();
			this.configRoot.setName(root.getTagName());
			this.configRoot.setChildUnit(null);
			this.configRoot.setNextUnit(null);
			// The previous chain is detached from the root before the items are linked, so a file
			// with no item elements leaves an empty list.
			ConfigUnit prev = this.configRoot;
			
			// getElementsByTagName finds item elements at any depth under the root, in document
			// order, and that order becomes the list order.
			NodeList items = root.getElementsByTagName(ITEM_TAG);
			Element item;
			for (int i = 0; i < items.getLength(); i++) {
				item = (Element)items.item(i);
				ConfigUnit cu = new ConfigUnit();
				cu.setId(item.getAttribute(ITEM_ID));
				cu.setName(item.getAttribute(ITEM_NAME));
				// Only the exact text "1" enables an item; "0", "true" or a missing attribute,
				// which getAttribute returns as an empty string, all give false.
				cu.setEnable(item.getAttribute(ITEM_ENABLE).equals("1"));
				cu.setValue(item.getAttribute(ITEM_VALUE));
				cu.setDesc(item.getAttribute(ITEM_DESC));
				prev.setNextUnit(cu);
				cu.setPrevUnit(prev);
				cu.setNextUnit(null);
				prev = cu;
			}
		} catch (ParserConfigurationException e) {
			LogUtil.e(TAG, e.getMessage(), e);
		} catch (SAXException e) {
			LogUtil.e(TAG, e.getMessage(), e);
		} catch (IOException e) {
			LogUtil.e(TAG, e.getMessage(), e);
		}
	}
	
	public boolean saveCfg(String xmlPath) {
		// An empty list returns false before anything is written, so an existing file is left
		// unchanged.
		if (this.configRoot.getNextUnit() == null) {
			return false;
		}
		String tagName = "";
		
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			// setting output target
			serializer.setOutput(writer);

			// setting document start and root xml tag
			serializer.startDocument("UTF-8", true);
			tagName = this.configRoot.getName();
			serializer.startTag("", tagName);
			
			// write attributes of item
			ConfigUnit currUnit = this.configRoot;
			while (currUnit.getNextUnit() != null) {
				ConfigUnit cu = currUnit.getNextUnit();
				serializer.startTag("", ITEM_TAG);
				serializer.attribute("", ITEM_ID, cu.getId());
				serializer.attribute("", ITEM_NAME, cu.getName());
				// Writes enable as "1" or "0", the form loadCfg reads back.
				serializer.attribute("", ITEM_ENABLE, cu.isEnable() ? "1": "0");
				serializer.attribute("", ITEM_VALUE, cu.getValue());
				serializer.attribute("", ITEM_DESC, cu.getDesc());
				serializer.endTag("", ITEM_TAG);
				currUnit = cu;
			}
			
			// close root tag & document
			serializer.endTag("", tagName);
			serializer.endDocument();
			
			// write to xml file
			byte[] data = String.valueOf(writer.getBuffer()).getBytes();
			FsEngine fs = FsEngine.getInstance();
			return fs.getFileIO().writeNewFile(xmlPath, data);
		} catch (IllegalArgumentException e) {
			LogUtil.e(TAG, e.getMessage(), e);
		} catch (IllegalStateException e) {
			LogUtil.e(TAG, e.getMessage(), e);			
		} catch (IOException e) {
			LogUtil.e(TAG, e.getMessage(), e);
		}
		return false;
	}

	public ConfigUnit getConfigById(String id) {
		ConfigUnit temp = null;
		return temp;
	}

	public ConfigUnit getConfigByName(String name) {
		// The search starts at the root itself, so a name equal to the root tag name returns the
		// root; no match returns null.
		ConfigUnit temp = this.configRoot;
		
		while (temp != null) {
			if (!temp.getName().equals(name)) {
				temp = temp.getNextUnit();
			}else {
				break;
			}
		}
		return temp;
	}
	
	public boolean updateConfig(ConfigUnit newConfig) {
		ConfigUnit temp = this.configRoot;
		
		while (temp != null) {
			// A node matches only when both id and name are equal. Only enable, value and desc are
			// copied, so id, name and links stay as they were.
			if (!temp.getId().equals(newConfig.getId()) || !temp.getName().equals(newConfig.getName())) {
				temp = temp.getNextUnit();
			} else {
				break;
			}
		}
		
		if (temp == null) {
			// no such config
			return false;
		}else {
			temp.setEnable(newConfig.isEnable());
			temp.setValue(newConfig.getValue());
			temp.setDesc(newConfig.getDesc());
		}
		return true;
	}
	
	public boolean appendConfig(ConfigUnit configUnit) {
		ConfigUnit end = this.configRoot;
		while (end.getNextUnit() != null) {
			end = end.getNextUnit();
		}
		// The unit's own next link is cleared, so any chain it was already part of is cut off at
		// the new tail.
		configUnit.setNextUnit(null);
		configUnit.setPrevUnit(end);
		end.setNextUnit(configUnit);
		return true;
	}

	public void removeConfigById(String configId) {
	}

	public void removeConfigByName(String configName) {
		// Starting after the root means the root is never removed. Every item's prev link points
		// at the root or an item, so prev below is non-null. Only the first item with the name is
		// unlinked.
		ConfigUnit temp = this.configRoot.getNextUnit();
		
		while (temp != null) {
			if (!temp.getName().equals(configName)){
				temp = temp.getNextUnit();
			} else {
				// remove this item
				ConfigUnit prev = temp.getPrevUnit();
				ConfigUnit next = temp.getNextUnit();
				prev.setNextUnit(next);
				// the last item has no successor
				if (next != null) {
					next.setPrevUnit(prev);
				}
				temp.setPrevUnit(null);
				temp.setNextUnit(null);
				break;
			}
		}
	}
}
