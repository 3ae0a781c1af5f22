/*
 * Plain stand-in for the debugger's launch and run controls: the "Simulated target" menu's entries (plugin.xml names
 * the action after the class, "SessionHandler:start"), each enabled only when the session's state allows it.
 */
package com.st.stm32cube.ide.mcu.debug.ui.views;

import com.st.stm32cube.ide.mcu.debug.ui.views.SimulatedSession.State;
import com.st.stm32cube.ide.mcu.sfr.model.SfrRegisterModel;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.ui.handlers.HandlerUtil;

public class SessionHandler extends AbstractHandler implements IExecutableExtension {

	private String fAction;

	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
		fAction = (String) data;
	}

	@Override
	public boolean isEnabled() {
		State state = SimulatedSession.getDefault().getState();
		switch (fAction) {
		case "start":
			return state == State.NONE;
		case "suspend":
			return state == State.RUNNING;
		case "resume":
			return state == State.SUSPENDED;
		default:
			return state != State.NONE;
		}
	}

	@Override
	public Object execute(ExecutionEvent event) {
		SimulatedSession session = SimulatedSession.getDefault();
		switch (fAction) {
		case "start":
			IResource selected = Adapters.adapt(HandlerUtil.getCurrentStructuredSelection(event).getFirstElement(), IResource.class);
			IProject project = selected != null ? selected.getProject() : SfrRegisterModel.getInstance().getCurrentProject();
			if (project != null) {
				session.start(project);
			}
			break;
		case "suspend":
			session.suspend();
			break;
		case "resume":
			session.resume();
			break;
		default:
			session.stop();
		}
		return null;
	}
}
