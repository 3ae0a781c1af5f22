/*
 * Plain stand-in for the debugger (GDB) and the microcontroller: a little-endian memory that holds every register of
 * the SVD at its reset value when the session starts. Reads and writes elsewhere fail with an error status. It is
 * also the session's live-data service.
 */
package com.st.stm32cube.ide.mcu.debug.ui.views;

import com.st.stm32cube.ide.mcu.debug.launch.livedata.IGDBLiveDataService;
import com.st.stm32cube.ide.mcu.sfr.model.SfrHexOrDecimal;
import com.st.stm32cube.ide.mcu.sfr.model.SfrRegister;
import com.st.stm32cube.ide.mcu.sfr.model.SfrTreeNode;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.mi.service.command.output.MIDataReadMemoryInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIDataWriteMemoryInfo;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.model.MemoryByte;

public class SimulatedTarget implements IGDBLiveDataService {

	private final Map<Long, Byte> fMemory = new HashMap<>();
	private final ExecutorService fExecutor;

	SimulatedTarget(SfrTreeNode root, ExecutorService executor) {
		fExecutor = executor;
		for (SfrTreeNode device : root.getChildren()) {
			for (SfrTreeNode peripheral : device.getChildren()) {
				for (SfrTreeNode node : peripheral.getChildren()) {
					SfrRegister reg = (SfrRegister) node;
					Integer size = reg.getSize().intValue();
					Long reset = reg.getResetValue().longValue();
					for (int i = 0; size != null && i < size / 8; i++) {
						fMemory.put(reg.getAddress().longValue() + i, (byte) ((reset == null ? 0 : reset) >>> (8 * i)));
					}
				}
			}
		}
	}

	/** Blocking read, run on the session's executor after the requests before it; null on failure. */
	@Override
	public MemoryByte[] readMemory(String address, int nrBytes) {
		try {
			return fExecutor.submit(() -> read(address, nrBytes)).get();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void readMemory(String address, int nrBytes, DataRequestMonitor<MIDataReadMemoryInfo> rm) {
		MemoryByte[] bytes = read(address, nrBytes);
		if (bytes == null) {
			rm.setStatus(error("Cannot access memory at address " + address));
		} else {
			rm.setData(new MIDataReadMemoryInfo(bytes));
		}
		rm.done();
	}

	/** Writes the "0x…" value little-endian; a value wider than nrBytes is refused. */
	public void writeMemory(String address, String value, int nrBytes, DataRequestMonitor<MIDataWriteMemoryInfo> rm) {
		long start = SfrHexOrDecimal.fromString(address).longValue();
		long v = Long.parseUnsignedLong(value.substring(2), 16);
		synchronized (this) {
			if (read(address, nrBytes) == null) {
				rm.setStatus(error("Cannot access memory at address " + address));
			} else if (nrBytes < 8 && (v >>> (8 * nrBytes)) != 0) {
				rm.setStatus(error("Value " + value + " does not fit in " + nrBytes + " bytes"));
			} else {
				for (int i = 0; i < nrBytes; i++) {
					fMemory.put(start + i, (byte) (v >>> (8 * i)));
				}
				rm.setData(new MIDataWriteMemoryInfo());
			}
		}
		rm.done();
	}

	private synchronized MemoryByte[] read(String address, int nrBytes) {
		long start = SfrHexOrDecimal.fromString(address).longValue();
		if (nrBytes < 0) {
			return null;
		}
		MemoryByte[] bytes = new MemoryByte[nrBytes];
		for (int i = 0; i < nrBytes; i++) {
			Byte b = fMemory.get(start + i);
			if (b == null) {
				return null;
			}
			bytes[i] = new MemoryByte(b);
		}
		return bytes;
	}

	private static IStatus error(String message) {
		return new Status(IStatus.ERROR, "com.st.stm32cube.ide.mcu.debug", message);
	}
}
