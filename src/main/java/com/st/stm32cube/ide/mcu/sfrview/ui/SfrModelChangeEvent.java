package com.st.stm32cube.ide.mcu.sfrview.ui;

import java.util.EventObject;

/**
 * Represents a Change Event in the SfrRegisterModel.
 *
 *
 */
public class SfrModelChangeEvent extends EventObject {

	/**
	 * Fixed so serialized events stay compatible across builds of this class.
	 */
	private static final long serialVersionUID = 3134324045935679449L;

	public SfrModelChangeEvent(Object source, int eventType) {
		super(source);
	}
}
