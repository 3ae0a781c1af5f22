/*
 * Replacement of the vendor's thread helper.
 */
package com.st.stm32cube.ide.common.utils;

import org.eclipse.swt.widgets.Display;

public class ThreadHelper {

	/** Runs the runnable on the display's thread and waits for it. */
	public static void runInUiThreadSync(Runnable runnable) {
		Display.getDefault().syncExec(runnable);
	}
}
