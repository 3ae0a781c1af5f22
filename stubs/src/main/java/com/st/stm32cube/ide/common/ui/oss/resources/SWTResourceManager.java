/*
 * Replacement of the vendor's image cache: images from a bundle's icons/ folder, kept until that bundle's dispose.
 */
package com.st.stm32cube.ide.common.ui.oss.resources;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class SWTResourceManager {

	private static final Map<Bundle, Map<String, Image>> fImages = new HashMap<>();

	/** Loads icons/&lt;path&gt; from the bundle, cached. */
	public static synchronized Image getImage(Bundle bundle, String path) {
		return fImages.computeIfAbsent(bundle, b -> new HashMap<>()).computeIfAbsent(path, p -> {
			ImageDescriptor descriptor = AbstractUIPlugin.imageDescriptorFromPlugin(bundle.getSymbolicName(), "icons/" + p);
			return (descriptor != null ? descriptor : ImageDescriptor.getMissingImageDescriptor()).createImage();
		});
	}

	/** Loads an image of this bundle's own icons. */
	public static Image getOssImage(String name) {
		return getImage(FrameworkUtil.getBundle(SWTResourceManager.class), name);
	}

	/** Disposes the images of that bundle. */
	public static synchronized void dispose(Bundle bundle) {
		Map<String, Image> images = fImages.remove(bundle);
		if (images != null) {
			images.values().forEach(Image::dispose);
		}
	}
}
