/*
 * Stand-in for the vendor's register model (not available outside its IDE): a register and its bit fields.
 */
package com.st.stm32cube.ide.mcu.sfr.model;

public class SfrRegister extends SfrTreeNode {

	private final SfrHexOrDecimal fOffset;
	private final SfrHexOrDecimal fSize;
	private final String fAccess;
	private final SfrHexOrDecimal fResetValue;
	private final SfrHexOrDecimal fResetMask;
	private final String fReadAction;

	public SfrRegister(SfrPeripheral parent, String name, String description, SfrHexOrDecimal offset,
			SfrHexOrDecimal size, String access, SfrHexOrDecimal resetValue, SfrHexOrDecimal resetMask,
			String readAction) {
		super(parent, name, description);
		fOffset = offset;
		fSize = size;
		fAccess = access;
		fResetValue = resetValue;
		fResetMask = resetMask;
		fReadAction = readAction;
	}

	/** Base address of the peripheral plus the offset. */
	public SfrHexOrDecimal getAddress() {
		return new SfrHexOrDecimal(((SfrPeripheral) getParent()).getBaseAddress().longValue() + fOffset.longValue());
	}

	public SfrHexOrDecimal getOffset() {
		return fOffset;
	}

	/** The size in bits. */
	public SfrHexOrDecimal getSize() {
		return fSize;
	}

	/** "RO", "WO" or "RW". */
	public String getAccessPermission() {
		return fAccess;
	}

	public SfrHexOrDecimal getResetValue() {
		return fResetValue;
	}

	public SfrHexOrDecimal getResetMask() {
		return fResetMask;
	}

	/** The register's own read action, or "". */
	public String getReadAction() {
		return fReadAction;
	}

	/** True when the register or one of its fields has a read action. */
	public boolean getReadActionFlag() {
		return !fReadAction.isEmpty()
				|| getChildren().stream().anyMatch(f -> !((SfrBitField) f).getReadAction().isEmpty());
	}

	/** Also marks dirty each field whose own bits change. */
	@Override
	public void setValue(SfrHexOrDecimal value) {
		for (SfrTreeNode child : getChildren()) {
			SfrBitField field = (SfrBitField) child;
			if (getValue().isDefined() && value.isDefined()
					&& field.extract(getValue().longValue()) != field.extract(value.longValue())) {
				field.setDirty(true);
			}
		}
		super.setValue(value);
	}

	/** Clearing the flag clears it on the fields too. */
	@Override
	public void setDirty(boolean dirty) {
		super.setDirty(dirty);
		if (!dirty) {
			getChildren().forEach(f -> f.setDirty(false));
		}
	}
}
