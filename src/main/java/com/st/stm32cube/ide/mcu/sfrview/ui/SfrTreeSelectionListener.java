/*
 * Routes a selection in the register tree to the view according to the type of the selected model
 * node. Device, peripheral-group and peripheral nodes show their details and hide the bit buttons
 * and the read button. A register shows the bit buttons for the whole register, and a bit field
 * shows them for its parent register restricted to that field. Data of any other type changes
 * nothing.
 */
package com.st.stm32cube.ide.mcu.sfrview.ui;

import com.st.stm32cube.ide.mcu.sfr.model.SfrBitField;
import com.st.stm32cube.ide.mcu.sfr.model.SfrDevice;
import com.st.stm32cube.ide.mcu.sfr.model.SfrPeriphGroup;
import com.st.stm32cube.ide.mcu.sfr.model.SfrPeripheral;
import com.st.stm32cube.ide.mcu.sfr.model.SfrRegister;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

public class SfrTreeSelectionListener implements SelectionListener {

	private SfrView view;

	public SfrTreeSelectionListener(SfrView view) {
		this.view = view;
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The tree item's data is the model node it displays.
		Object evData = e.item.getData();

		if (evData instanceof SfrDevice) {
			SfrDevice device = (SfrDevice) evData;
			view.showDetails(device);
			view.showBitButtons(false, null, null);
			view.showRdButton(false);

		} else if (evData instanceof SfrPeriphGroup) {
			SfrPeriphGroup grp = (SfrPeriphGroup) evData;
			view.showDetails(grp);
			view.showBitButtons(false, null, null);
			view.showRdButton(false);

		} else if (evData instanceof SfrPeripheral) {
			SfrPeripheral periph = (SfrPeripheral) evData;
			view.showDetails(periph);
			view.showBitButtons(false, null, null);
			view.showRdButton(false);

		} else if (evData instanceof SfrRegister) {
			SfrRegister reg = (SfrRegister) evData;
			view.showDetails(reg);
			view.showBitButtons(true, null, reg);
			view.showRdButton(true);

		} else if (evData instanceof SfrBitField) {
			SfrBitField bitField = (SfrBitField) evData;
			view.showDetails(bitField);
			// The bit field's parent is cast to a register, which the bit widget needs for its
			// value and access rights.
			view.showBitButtons(true, bitField, (SfrRegister) bitField.getParent());
			view.showRdButton(true);
		}
	}
}
