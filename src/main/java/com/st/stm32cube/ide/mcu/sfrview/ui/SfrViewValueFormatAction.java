package com.st.stm32cube.ide.mcu.sfrview.ui;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

/**
 * Action to toggle the display of values between HEX, DEC and BIN
 *
 *
 */
public class SfrViewValueFormatAction extends Action {

	int			valueFormat;
	SfrView	view;

	public SfrViewValueFormatAction(String text, int valueFormat, SfrView view) {
		super(text, IAction.AS_RADIO_BUTTON);
		this.valueFormat = valueFormat;
		this.view = view;
	}

	@Override
	public void run() {
		// Each instance carries its own format code and passes it unchanged to the view.
		view.setValueFormat(valueFormat);

	}

}
