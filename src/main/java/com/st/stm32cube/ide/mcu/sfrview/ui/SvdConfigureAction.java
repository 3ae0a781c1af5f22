package com.st.stm32cube.ide.mcu.sfrview.ui;

import com.st.stm32cube.ide.mcu.sfr.model.SfrRegisterModel;
import com.st.stm32cube.ide.mcu.sfrview.Activator;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Chooses the SVD file of the register model's current project. The choice is kept in the project's preferences,
 * where the register model reads it, and the model reloads.
 */
public class SvdConfigureAction extends Action {

	public SvdConfigureAction(String text) {
		super(text, IAction.AS_PUSH_BUTTON);
		setToolTipText(Messages.SvdConfigureAction_TOOLTIP_CONFIGURE_SVD_SETTINGS);
	}

	@Override
	public void run() {
		SfrRegisterModel model = SfrRegisterModel.getInstance();
		// The project is the register model's current one, not the workbench selection.
		IProject project = model.getCurrentProject();
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		if (project == null) {
			MessageDialog.openError(shell, getText(), "Select a project first, then choose its SVD file."); //$NON-NLS-1$
			return;
		}
		// Project-scope node; the register model reads PREF_SVD_FILE under this same qualifier.
		IEclipsePreferences preferences = new ProjectScope(project).getNode(SfrRegisterModel.PREF_QUALIFIER);
		String chosen = chooseFile(shell, preferences.get(SfrRegisterModel.PREF_SVD_FILE, "")); //$NON-NLS-1$
		// Cancel returns null: the preference is left alone and the model is not reloaded.
		if (chosen != null) {
			preferences.put(SfrRegisterModel.PREF_SVD_FILE, chosen);
			try {
				// A failed flush is only logged. The value stays in the node and the model is
				// still refreshed.
				preferences.flush();
			} catch (BackingStoreException e) {
				// Needs the bundle started, since Activator.getDefault() is null otherwise.
				ILog.of(Activator.getDefault().getBundle()).log(new Status(IStatus.ERROR, Activator.PLUGIN_ID,
						"Cannot store the SVD file of project " + project.getName(), e)); //$NON-NLS-1$
			}
			// Refreshed after put, so the reload sees the new file.
			model.refresh(project);
		}
	}

	/**
	 * Asks for an SVD file, starting at the current one.
	 *
	 * @return the chosen file's path, or null when cancelled
	 */
	protected String chooseFile(Shell shell, String current) {
		FileDialog dialog = new FileDialog(shell, SWT.OPEN);
		dialog.setFilterExtensions(new String[] { "*.svd" }); //$NON-NLS-1$
		// File.getParent() gives null for a path without a folder part.
		dialog.setFilterPath(new File(current).getParent());
		dialog.setFileName(new File(current).getName());
		return dialog.open();
	}
}
