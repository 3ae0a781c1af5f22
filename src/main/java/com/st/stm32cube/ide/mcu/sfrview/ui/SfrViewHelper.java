package com.st.stm32cube.ide.mcu.sfrview.ui;

import com.st.stm32cube.ide.mcu.sfr.model.SfrHexOrDecimal;
import com.st.stm32cube.ide.mcu.sfr.model.SfrPeripheral;
import com.st.stm32cube.ide.mcu.sfr.model.SfrRegister;

import org.eclipse.debug.core.model.MemoryByte;

public class SfrViewHelper {

	public SfrViewHelper() {

	}

	/**
	 *
	 * @param miBytes
	 *            the MI bytes as read from the debugger
	 * @return decimal string representation of the given bytes or {@code null} if
	 *         {@code miBytes.length} is less than 1 or greater than 7. The return
	 *         value should be {@code hex(bytes[4]) ++ hex(bytes[3]) ++
	 *         hex(bytes[2]) ++ hex(bytes[1]) ++ hex(bytes[0]) } for little endian
	 *         ({@code hex(byte)} should always produce a 2 digit byte output
	 */
	public static String rawToValueString(MemoryByte[] miBytes) {

		if (miBytes == null) {
			return null;
		}

		final boolean LITTLE_ENDIAN = true;

		final int byteSize = miBytes.length;
		// At most 7 bytes keeps the unsigned result below 2^56, so it stays a positive long.
		if (byteSize < 1 || byteSize > 7) {
			return null;
		}

		long resultLong = 0;

		if (LITTLE_ENDIAN == true) {
			for (int i = 0; i < byteSize; i++) {
				// Masking with 0xFF stops sign extension of negative bytes; e.g. bytes {0x34,
				// 0x12} give 0x1234 = 4660.
				resultLong += (miBytes[i].getValue() & 0xFFL) << (8 * i);
			}
		} else { /* big endian */

			for (int i = 0; i < byteSize; i++) {
				resultLong += (miBytes[i].getValue() & 0xFFL) << (8 * (byteSize - 1 - i));
			}
		}

		return "" + resultLong;
	}

	/**
	 * The size in bytes which is relevant to read from this register.
	 *
	 * @return the explicit size of the given SFR register in bytes, or -1 if the
	 *         size is undefined or not 8, 16 or 32 bits.
	 */
	public static int getWordSize(SfrRegister sfrReg) {
		// try to get the size property of the SvdRegister element
		SfrHexOrDecimal size = sfrReg.getSize();

		// Example: size 16 gives 2 bytes; size 24, or an undefined size, gives -1.
		if (size == null || !size.isDefined() || (size.intValue() != 32 && size.intValue() != 16 && size.intValue() != 8)) {
			return -1;
		}
		return size.intValue() / 8;
	}

	public static String getRegisterAddress(SfrRegister sfrReg) {
		SfrPeripheral sfrPeriph = (SfrPeripheral) sfrReg.getParent();

		// try to get explicit value
		SfrHexOrDecimal address = sfrReg.getAddress();

		// Without an explicit address, base plus offset is used; e.g. base 0x40000000 and offset
		// 0x14 give "0x40000014".
		if (address == null) {
			// try to get address by its offset
			SfrHexOrDecimal baseAddress = sfrPeriph.getBaseAddress();
			SfrHexOrDecimal offset = sfrReg.getOffset();

			if (baseAddress != null && offset != null) {

				return "0x" + Long.toHexString(baseAddress.longValue() + offset.longValue());
			}
		}

		if (address != null) {
			return address.hexString();
		}

		return null;
	}

}
