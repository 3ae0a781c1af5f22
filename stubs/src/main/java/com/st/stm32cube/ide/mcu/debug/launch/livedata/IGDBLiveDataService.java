/*
 * Replacement of the vendor's live-data service interface: reads target memory while the target runs. The
 * simulated target (SimulatedTarget) implements it.
 */
package com.st.stm32cube.ide.mcu.debug.launch.livedata;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.mi.service.command.output.MIDataReadMemoryInfo;
import org.eclipse.debug.core.model.MemoryByte;

public interface IGDBLiveDataService {

	/** Blocking read; null on failure. */
	MemoryByte[] readMemory(String address, int nrBytes);

	void readMemory(String address, int nrBytes, DataRequestMonitor<MIDataReadMemoryInfo> rm);
}
