/*
 * Replacement of the vendor's view-export interface; ExportHandler beside it is the host's part that calls it.
 */
package com.st.stm32cube.ide.common.ui.exposed;

import java.io.BufferedWriter;

import org.eclipse.core.runtime.IPath;

public interface IViewExporter {

	/** The file to write, or null when there is nothing to export to. */
	IPath getExportDestination();

	void export(BufferedWriter writer) throws Exception;
}
