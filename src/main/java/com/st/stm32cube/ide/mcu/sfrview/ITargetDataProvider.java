package com.st.stm32cube.ide.mcu.sfrview;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.mi.service.command.output.MIDataReadMemoryInfo;
import org.eclipse.debug.core.model.MemoryByte;

/**
 * Reads target memory: through the debugger while suspended, or through the live-data service while running.
 */
public interface ITargetDataProvider {

	/**
	 * Blocking read.
	 *
	 * @return the bytes read, or null on failure
	 */
	MemoryByte[] readMemory(String address, int nrBytes);

	/**
	 * Asynchronous read; the monitor gets the reply.
	 */
	void readMemory(String address, int nrBytes, DataRequestMonitor<MIDataReadMemoryInfo> rm);
}
