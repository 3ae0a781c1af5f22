/*
 * Stand-in for the vendor's register model (not available outside its IDE): a group of peripherals. This
 * replacement builds no groups; the class exists for the view's type checks.
 */
package com.st.stm32cube.ide.mcu.sfr.model;

public class SfrPeriphGroup extends SfrTreeNode {

	public SfrPeriphGroup(SfrTreeNode parent, String name, String description) {
		super(parent, name, description);
	}
}
