/*
 * Exposes the view's translatable UI strings as public static fields that Eclipse NLS fills from a
 * properties bundle. Reading any field first loads the class, and the static block then assigns
 * each field the bundle value whose key equals the field's name.
 */
package com.st.stm32cube.ide.mcu.sfrview.ui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * Base name of the properties bundle, resolved in this package.
	 */
	private static final String BUNDLE_NAME = "com.st.stm32cube.ide.mcu.sfrview.ui.messages";

	/**
	 * Each field name must match a key in the bundle.
	 */
	public static String
			SfrView_ACCESS_PERMISSION, SfrView_DISABLE_CONDITION_INHIBITS_READING, SfrView_ACTION_CONFIGURE,
			SfrView_ADDRESS, SfrView_BASE_ADDRESS, SfrView_BIT_FIELD, SfrView_DESCRIPTION, SfrView_DEVICE,
			SfrViewLabelProvider_DEC, SfrViewLabelProvider_DISABLE_CONDITION_INHIBITS_READING,
			SfrViewLabelProvider_ERROR_READING_VALUE, SfrViewLabelProvider_HEX, SfrView_PERIPHERAL,
			SfrView_REFRESH_SVD_DATA, SfrView_IGNORE_SELECTION_CHANGED,
			SfrView_REGISTER, SfrView_RESET_MASK,
			SfrView_READ_ACTION,
			SfrView_RESET_VALUE, SfrView_SIZE,
			SfrView_TOOLTIP_BIN, SfrView_TOOLTIP_DECIMAL, SfrView_TOOLTIP_FORCE_READ,
			SfrView_TOOLTIP_HEX, SfrView_VALUE, SfrView_VERSION, SfrViewLabelProvider_BIN,
			SvdConfigureAction_TOOLTIP_CONFIGURE_SVD_SETTINGS,
			ValueColumnEditingSupport_ERROR_ILLEGAL_INPUT,
			ValueColumnEditingSupport_ERROR_NEW_VALUE_OUT_OF_RANGE,
			MSB, LSB;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so that the class is never instantiated and is used only through its static fields.
	 */
	private Messages() {
	}
}
