/*
 * Plain stand-in for the vendor's analytics service: records nothing and sends nothing.
 */
package com.st.stm32cube.ide.mcu.analytics.core;

public class MCUAnalytics {

	public static void registerEvent(Object context, String event) {
		// analytics service stand-in: does nothing
	}
}
