/*
 * Keeps the running plug-in instance in a static field between the superclass start and stop
 * calls, so getDefault returns it only while the bundle is active and null otherwise.
 */
package com.st.stm32cube.ide.mcu.sfrview;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in's activator; its bundle holds the view's icons.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.st.stm32cube.ide.mcu.sfrview"; //$NON-NLS-1$

	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}
}
