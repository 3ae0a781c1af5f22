/*
 * Holds a string key/value map for one register tree node. The node link is transient, so Gson
 * saves only the map, and setNode must link the node again after loading.
 */
package com.st.stm32cube.ide.mcu.sfrview.state;

import com.st.stm32cube.ide.mcu.sfr.model.SfrTreeNode;

import java.util.HashMap;
import java.util.Map;

public class SfrNodeProperties {
	private transient SfrTreeNode	fNode;	
	private Map<String, String>		fNodeProperties;
	
	public SfrNodeProperties(SfrTreeNode node) {
		fNodeProperties = new HashMap<String, String>();
		fNode = node;
	}

	public Map<String, String> getProperties() {
		return fNodeProperties;
	}

	public SfrTreeNode getNode() {
		return fNode;
	}

	public void setNode(SfrTreeNode node) {
		fNode = node;
	}

}
