/*
 * Stores string properties for each tree node, keyed by the node's path. Boolean properties are
 * written as "true" or "false". Lookups by node and by path share the same map, so both see the
 * same entries.
 */
package com.st.stm32cube.ide.mcu.sfrview.state;

import com.st.stm32cube.ide.mcu.sfr.model.SfrTreeNode;

import java.util.HashMap;
import java.util.Map;

public class SfrProperties {
	public static final String PROPERTY_AUTOUPDATE = "autoupdate";
	
	private Map<String, SfrNodeProperties>		fNodeProperties;

	public SfrProperties() {
		fNodeProperties = new HashMap<String, SfrNodeProperties>();
	}
	
	/**
	 * The entry is created on first use and keeps the node given at that time; later calls only
	 * update the map.
	 */
	public void setNodeProperty(SfrTreeNode node, String key, String value) {
		SfrNodeProperties nodeState = fNodeProperties.get(node.getPath());
		if (nodeState == null) {
			nodeState = new SfrNodeProperties(node);
			fNodeProperties.put(node.getPath(), nodeState);
		}
		nodeState.getProperties().put(key, value);
	}

	/**
	 * The default is returned only when the property is absent. Any stored value other than
	 * exactly "true", such as "TRUE", reads as false.
	 */
	public boolean getProperty(String path, String key, boolean defaultValue) {
		boolean ret = defaultValue;
		String prop = getNodeProperty(path, key);
		if (prop != null) {
			ret = prop.equals("true");
		}
		return ret;
	}

	public boolean getProperty(SfrTreeNode node, String key, boolean defaultValue) {
		return getProperty(node.getPath(), key, defaultValue);
	}

	public void setProperty(SfrTreeNode node, String key, boolean value) {
		setNodeProperty(node, key, value ? "true" : "false");
	}

	public String getNodeProperty(SfrTreeNode node, String key) {
		return getNodeProperty(node.getPath(), key);
	}

	public String getNodeProperty(String path, String key) {
		String ret = null;
		SfrNodeProperties nodeState = fNodeProperties.get(path);
		if (nodeState != null) {
			ret = nodeState.getProperties().get(key);
		}
		return ret;
	}


	public Map<String, SfrNodeProperties> getProperties() {
		return fNodeProperties;
	}

	public SfrNodeProperties getNodeProperties(SfrTreeNode node) {
		return getNodeProperties(node.getPath());
	}

	public SfrNodeProperties getNodeProperties(String path) {
		return fNodeProperties.get(path);
	}

}
