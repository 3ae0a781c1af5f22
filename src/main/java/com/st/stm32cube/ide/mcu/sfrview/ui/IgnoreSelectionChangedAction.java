package com.st.stm32cube.ide.mcu.sfrview.ui;

import com.st.stm32cube.ide.mcu.sfr.model.SfrRegisterModel;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

/**
 * Pins the view: while checked, the register model ignores workbench selection changes.
 */
public class IgnoreSelectionChangedAction extends Action {

	/**
	 * Creates the action as a checkbox.
	 *
	 * @param text
	 *            the text of the checkbox
	 */
	public IgnoreSelectionChangedAction(String text) {
		super(text, IAction.AS_CHECK_BOX);

	}

	@Override
	public void run() {
		/* check SfrRegisterModel static field */
		SfrRegisterModel model = SfrRegisterModel.getInstance();

		if (model != null) {
			// Flips the model's flag, then sets the check mark to its inverse, so a checked box
			// means selection changes are ignored.
			model.setHandleSelectionChangedEvents(!model.getHandleSelectionChangedEvents());

			setChecked(!model.getHandleSelectionChangedEvents());
		}
	}

	@Override
	public String getToolTipText() {
		return Messages.SfrView_IGNORE_SELECTION_CHANGED;
	}

}
