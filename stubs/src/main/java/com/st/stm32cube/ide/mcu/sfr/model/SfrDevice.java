/*
 * Stand-in for the vendor's register model (not available outside its IDE): the device, root of one SVD file's tree.
 */
package com.st.stm32cube.ide.mcu.sfr.model;

public class SfrDevice extends SfrTreeNode {

	private final String fVersion;

	public SfrDevice(SfrTreeNode parent, String name, String description, String version) {
		super(parent, name, description);
		fVersion = version;
	}

	public String getVersion() {
		return fVersion;
	}
}
