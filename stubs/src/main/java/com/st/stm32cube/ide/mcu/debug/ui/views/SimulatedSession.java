/*
 * Plain stand-in for a CDT/GDB debug session (no debugger or microcontroller here): one session at a time, on a
 * SimulatedTarget, driven by the "Simulated target" menu (SessionHandler). It is also the views' context manager.
 */
package com.st.stm32cube.ide.mcu.debug.ui.views;

import com.st.stm32cube.ide.mcu.sfr.model.SfrRegisterModel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.core.resources.IProject;

public class SimulatedSession {

	public enum State { NONE, SUSPENDED, RUNNING }

	private static final SimulatedSession fDefault = new SimulatedSession();

	private final ExecutorService fExecutor = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "Simulated debug session");
		t.setDaemon(true);
		return t;
	});
	private final List<AbstractCubeIdeDebugView> fViews = new CopyOnWriteArrayList<>();
	private State fState = State.NONE;
	private IProject fProject;
	private SimulatedTarget fTarget;

	public static SimulatedSession getDefault() {
		return fDefault;
	}

	public State getState() {
		return fState;
	}

	/** The session's project, or null without a session. */
	public IProject getProject() {
		return fProject;
	}

	public SimulatedTarget getDebugger() {
		return fTarget;
	}

	public ExecutorService getExecutor() {
		return fExecutor;
	}

	/** Hands out the live-data service (the target) while a session is on. */
	public DsfServicesTracker getServicesTracker() {
		return new DsfServicesTracker(fTarget == null ? List.of() : List.of(fTarget));
	}

	public boolean targetSuspended() {
		return fState == State.SUSPENDED;
	}

	/** Starts a suspended session on the project, its target's memory holding the SVD's registers at reset. */
	public void start(IProject project) {
		SfrRegisterModel model = SfrRegisterModel.getInstance();
		model.refresh(project);
		fTarget = new SimulatedTarget(model.getInvisibleRoot(), fExecutor);
		fProject = project;
		fState = State.SUSPENDED;
		fViews.forEach(this::handOn);
	}

	public void suspend() {
		fState = State.SUSPENDED;
		fViews.forEach(view -> {
			view.updateData();
			view.refreshGUI();
		});
	}

	public void resume() {
		fState = State.RUNNING;
		fViews.forEach(AbstractCubeIdeDebugView::handleResume);
	}

	public void stop() {
		fState = State.NONE;
		fProject = null;
		fTarget = null;
		fViews.forEach(AbstractCubeIdeDebugView::handleUnsupportedContext);
	}

	void connect(AbstractCubeIdeDebugView view) {
		fViews.add(view);
		if (fState != State.NONE) {
			handOn(view);
		}
	}

	void disconnect(AbstractCubeIdeDebugView view) {
		fViews.remove(view);
	}

	private void handOn(AbstractCubeIdeDebugView view) {
		view.handleDebugContext();
		if (targetSuspended()) {
			view.updateData();
			view.refreshGUI();
		}
	}
}
