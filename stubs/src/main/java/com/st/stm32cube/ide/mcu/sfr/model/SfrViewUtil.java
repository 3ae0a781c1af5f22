/*
 * Stand-in for the vendor's register model (not available outside its IDE): formats model values for the view.
 */
package com.st.stm32cube.ide.mcu.sfr.model;

public class SfrViewUtil {

	public static final int FORMAT_HEX = 0;
	public static final int FORMAT_BIN = 2;
	public static final int FORMAT_DEC = 3;

	/**
	 * @return "0x…" for FORMAT_HEX, "0b…" for FORMAT_BIN, decimal for FORMAT_DEC; null for an undefined value
	 */
	public static String format(SfrHexOrDecimal value, int format) {
		if (value == null || !value.isDefined()) {
			return null;
		}
		switch (format) {
		case FORMAT_BIN:
			return "0b" + Long.toBinaryString(value.longValue());
		case FORMAT_DEC:
			return Long.toString(value.longValue());
		default:
			return value.hexString();
		}
	}
}
