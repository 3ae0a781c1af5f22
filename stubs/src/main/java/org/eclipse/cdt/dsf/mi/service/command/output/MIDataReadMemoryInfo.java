/*
 * Small replacement of CDT's MI reply to a memory read (CDT is not served by any registry): called members only.
 */
package org.eclipse.cdt.dsf.mi.service.command.output;

import org.eclipse.debug.core.model.MemoryByte;

public class MIDataReadMemoryInfo {

	private final MemoryByte[] fBytes;

	/** @param bytes the bytes read, or null for an error reply */
	public MIDataReadMemoryInfo(MemoryByte[] bytes) {
		fBytes = bytes;
	}

	public boolean isError() {
		return fBytes == null;
	}

	public MemoryByte[] getMIMemoryBlock() {
		return fBytes;
	}
}
