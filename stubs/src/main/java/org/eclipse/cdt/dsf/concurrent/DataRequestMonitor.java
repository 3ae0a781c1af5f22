/*
 * Small replacement of CDT DSF's DataRequestMonitor (CDT is not served by any registry): called members only.
 */
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.Executor;

public class DataRequestMonitor<V> extends RequestMonitor {

	private V fData;

	public DataRequestMonitor(Executor executor, RequestMonitor parent) {
		super(executor, parent);
	}

	public synchronized V getData() {
		return fData;
	}

	public synchronized void setData(V data) {
		fData = data;
	}
}
