/*
 * Stand-in for the vendor's register model (not available outside its IDE): told after every load of an SVD file.
 */
package com.st.stm32cube.ide.mcu.sfr.model;

public interface ISfrRegisterModelListener {

	/** Called on the UI thread after the model has loaded (or failed to load) the current project's SVD file. */
	void svdModelChanged();
}
