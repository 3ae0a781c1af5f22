/*
 * Replacement of the vendor's export command (its host part of IViewExporter): enabled when the active part is an
 * IViewExporter (plugin.xml); writes its export to its destination and refreshes the project so the file shows.
 */
package com.st.stm32cube.ide.common.ui.exposed;

import java.io.BufferedWriter;
import java.nio.file.Files;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.handlers.HandlerUtil;

public class ExportHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IViewExporter exporter = (IViewExporter) HandlerUtil.getActivePartChecked(event);
		IPath destination = exporter.getExportDestination();
		if (destination == null) {
			return null;
		}
		try {
			Files.createDirectories(destination.removeLastSegments(1).toPath());
			try (BufferedWriter writer = Files.newBufferedWriter(destination.toPath())) {
				exporter.export(writer);
			}
			IContainer folder = ResourcesPlugin.getWorkspace().getRoot().getContainerForLocation(destination.removeLastSegments(1));
			if (folder != null) {
				folder.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
			}
		} catch (Exception e) {
			throw new ExecutionException("Export failed", e);
		}
		return null;
	}
}
