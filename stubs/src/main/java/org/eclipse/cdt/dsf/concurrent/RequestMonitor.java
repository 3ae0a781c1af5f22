/*
 * Small replacement of CDT DSF's RequestMonitor (CDT is not served by any registry): called members only.
 */
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.Executor;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class RequestMonitor {

	private final Executor fExecutor;
	private IStatus fStatus = Status.OK_STATUS;

	/**
	 * Drops the parent; CDT's monitor completes its parent when done.
	 */
	public RequestMonitor(Executor executor, RequestMonitor parent) {
		fExecutor = executor;
	}

	public synchronized IStatus getStatus() {
		return fStatus;
	}

	public synchronized void setStatus(IStatus status) {
		fStatus = status;
	}

	public boolean isSuccess() {
		return getStatus().isOK();
	}

	/** Runs handleCompleted() on the executor. */
	public void done() {
		fExecutor.execute(this::handleCompleted);
	}

	/** Calls handleSuccess() or handleError(). */
	protected void handleCompleted() {
		if (isSuccess()) {
			handleSuccess();
		} else {
			handleError();
		}
	}

	protected void handleSuccess() {
	}

	protected void handleError() {
	}
}
