/*
 * Replacement of the vendor's logger plug-in (not available outside its IDE): writes to the Eclipse error log.
 */
package com.st.stm32cube.common.logger;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class MCULoggerPlugin {

	/** Puts a warning in the Eclipse error log. */
	public static void logWarningMessage(String pluginId, String message) {
		ILog.of(MCULoggerPlugin.class).log(new Status(IStatus.WARNING, pluginId, message));
	}
}
