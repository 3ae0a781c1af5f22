/*
 * Plain stand-in for the vendor's debug view base (not available outside its IDE): connects the view to the
 * simulated debug session and calls the view's hooks, on the UI thread, when that session starts, suspends, resumes
 * and ends.
 */
package com.st.stm32cube.ide.mcu.debug.ui.views;

import java.util.concurrent.Executor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public abstract class AbstractCubeIdeDebugView extends ViewPart {

	/** Connects the view to the simulated session; a session already on is handed to the view at once. */
	@Override
	public void createPartControl(Composite parent) {
		SimulatedSession.getDefault().connect(this);
	}

	@Override
	public void dispose() {
		SimulatedSession.getDefault().disconnect(this);
		super.dispose();
	}

	/** A session starts; updateData() and refreshGUI() follow when it starts suspended. */
	public abstract void handleDebugContext();

	/** The target suspends; refreshGUI() follows. */
	protected abstract void updateData();

	/** The target resumes. */
	public abstract void handleResume();

	/** The session ends. */
	public abstract void handleUnsupportedContext();

	/** Shows the values read. */
	protected abstract void refreshGUI();

	public SimulatedSession getContextManager() {
		return SimulatedSession.getDefault();
	}

	public SimulatedTarget getDebugger() {
		return getContextManager().getDebugger();
	}

	/** The session's single-thread executor: requests and their replies run in order. */
	public Executor getExecutor() {
		return getContextManager().getExecutor();
	}
}
