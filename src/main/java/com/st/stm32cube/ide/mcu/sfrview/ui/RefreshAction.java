/*
 * Push-button action that asks the shared register model singleton to refresh itself when run.
 */
package com.st.stm32cube.ide.mcu.sfrview.ui;

import com.st.stm32cube.ide.mcu.sfr.model.SfrRegisterModel;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

public class RefreshAction extends Action {

	public RefreshAction(String text, SfrView uiInstance) {
		super(text, IAction.AS_PUSH_BUTTON);
	}
	
	@Override
	public void run() {
		/* check SfrRegisterModel static field */
		SfrRegisterModel.getInstance().refresh();
	}

}
