/*
 * Stand-in for the vendor's register model (not available outside its IDE): a peripheral and its registers.
 */
package com.st.stm32cube.ide.mcu.sfr.model;

public class SfrPeripheral extends SfrTreeNode {

	private final SfrHexOrDecimal fBaseAddress;
	private final String fDisableCondition;

	public SfrPeripheral(SfrTreeNode parent, String name, String description, SfrHexOrDecimal baseAddress,
			String disableCondition) {
		super(parent, name, description);
		fBaseAddress = baseAddress;
		fDisableCondition = disableCondition;
	}

	public SfrHexOrDecimal getBaseAddress() {
		return fBaseAddress;
	}

	/** The SVD disableCondition, or null. */
	public String getDisableCondition() {
		return fDisableCondition;
	}
}
