/*
 * Stand-in for the vendor's register model (not available outside its IDE): a bit field, whose values come from
 * its register's.
 */
package com.st.stm32cube.ide.mcu.sfr.model;

public class SfrBitField extends SfrTreeNode {

	private final int fLsb;
	private final int fMsb;
	private final String fAccess;
	private final String fReadAction;

	public SfrBitField(SfrRegister parent, String name, String description, int lsb, int msb, String access,
			String readAction) {
		super(parent, name, description);
		fLsb = lsb;
		fMsb = msb;
		fAccess = access;
		fReadAction = readAction;
	}

	public Integer getLsb() {
		return fLsb;
	}

	public Integer getMsb() {
		return fMsb;
	}

	/** The width in bits. */
	public Integer getSize() {
		return fMsb - fLsb + 1;
	}

	/** "[msb:lsb]", or "[n]" for one bit. */
	public String getRangeString() {
		return fMsb == fLsb ? "[" + fLsb + "]" : "[" + fMsb + ":" + fLsb + "]";
	}

	public String getAccessPermission() {
		return fAccess;
	}

	public String getReadAction() {
		return fReadAction;
	}

	@Override
	public SfrHexOrDecimal getValue() {
		return fromRegister(getParent().getValue());
	}

	public SfrHexOrDecimal getResetValue() {
		return fromRegister(((SfrRegister) getParent()).getResetValue());
	}

	long extract(long registerValue) {
		return (registerValue >>> fLsb) & (-1L >>> (64 - getSize()));
	}

	private SfrHexOrDecimal fromRegister(SfrHexOrDecimal registerValue) {
		return registerValue.isDefined() ? new SfrHexOrDecimal(extract(registerValue.longValue())) : registerValue;
	}
}
