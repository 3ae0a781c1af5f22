/*
 * Stand-in for the vendor's register model (not available outside its IDE): a numeric value of the model, or one of
 * two undefined markers.
 */
package com.st.stm32cube.ide.mcu.sfr.model;

public class SfrHexOrDecimal {

	/** No value: not read yet, or the read failed. */
	public static final SfrHexOrDecimal NO_VALUE = new SfrHexOrDecimal(null);
	/** Not read because the peripheral's disable condition is true. */
	public static final SfrHexOrDecimal DISABLE_CONDITION_VALUE = new SfrHexOrDecimal(null);

	private final Long fValue;

	public SfrHexOrDecimal(Long value) {
		fValue = value;
	}

	/**
	 * Parses decimal, 0x hex, and 0b or # binary text.
	 *
	 * @throws NumberFormatException
	 *             for any other text
	 */
	public static SfrHexOrDecimal fromString(String text) {
		String s = text.trim().toLowerCase();
		if (s.startsWith("0x")) {
			return new SfrHexOrDecimal(Long.parseLong(s.substring(2), 16));
		} else if (s.startsWith("0b")) {
			return new SfrHexOrDecimal(Long.parseLong(s.substring(2), 2));
		} else if (s.startsWith("#")) {
			return new SfrHexOrDecimal(Long.parseLong(s.substring(1), 2));
		}
		return new SfrHexOrDecimal(Long.parseLong(s));
	}

	public boolean isDefined() {
		return fValue != null;
	}

	public Integer intValue() {
		return isDefined() ? Integer.valueOf(fValue.intValue()) : null;
	}

	public Long longValue() {
		return fValue;
	}

	/** "0x" and upper-case hex digits, or "" when undefined. */
	public String hexString() {
		return isDefined() ? "0x" + Long.toHexString(fValue).toUpperCase() : "";
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		return obj instanceof SfrHexOrDecimal && isDefined() && fValue.equals(((SfrHexOrDecimal) obj).fValue);
	}

	@Override
	public int hashCode() {
		return isDefined() ? fValue.hashCode() : System.identityHashCode(this);
	}

	@Override
	public String toString() {
		return hexString();
	}
}
