package com.st.stm32cube.ide.mcu.sfrview.ui;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

/**
 * Action to read a fresh register value from memory.
 *
 *
 */
public class SfrViewRdAction extends Action {

	SfrView view;

	public SfrViewRdAction(String text, SfrView view) {
		super(text, IAction.AS_PUSH_BUTTON);
		this.view = view;
	}

	/**
	 * Delegates to the view; this action holds no register of its own.
	 */
	@Override
	public void run() {
		view.forceReadRegister();
	}

}
