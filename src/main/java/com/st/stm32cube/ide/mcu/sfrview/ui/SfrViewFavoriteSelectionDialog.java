/*
 * Dialog where the user picks an existing favorites list or types a new list name for one tree
 * node. The combo is filled with the list names from fFavorites. validate runs on every edit and
 * enables OK only for a non-empty name, provided the chosen list contains neither the node nor one
 * of its ancestors. A name that matches no list counts as a new list and is accepted. okPressed
 * stores the text for getListId, which stays null if the dialog is cancelled.
 */
package com.st.stm32cube.ide.mcu.sfrview.ui;

import com.st.stm32cube.ide.mcu.sfr.model.SfrTreeNode;
import com.st.stm32cube.ide.mcu.sfrview.state.SfrFavorites;

import java.util.List;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * This is the dialog to select an existing or new Favorites list.
 *
 *
 */
public class SfrViewFavoriteSelectionDialog extends TitleAreaDialog {

	private static final String	SHELL_TITLE				= "Add as favorite";
	private static final String	DIALOG_TITLE			= "Create new or select an existing list";
	private static final String	DIALOG_MESSAGE			= "";

	private static final String	LBL_LIST_SELECTION		= "List name:";

	private static final String	LIST_NAME_DEFAULT		= "";

	private SfrFavorites		fFavorites;
	private SfrTreeNode			fNodeToAdd;

	private Combo				fComboListSelection;
	private String				fSelection;

	public SfrViewFavoriteSelectionDialog(Shell parentShell, SfrTreeNode nodeToAdd, SfrFavorites favorites) {
		super(parentShell);
		this.fFavorites = favorites;
		this.fNodeToAdd = nodeToAdd;
	}

	@Override
	public void create() {
		super.create();

		getShell().setText(SHELL_TITLE);
		setTitle(DIALOG_TITLE);
		setMessage(DIALOG_MESSAGE);
		// Runs here because super.create() builds the buttons only after the dialog area, so
		// getButton(OK) is available at this point.
		validate();

	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dlgArea = (Composite) super.createDialogArea(parent);

		Composite baseComposite = new Composite(dlgArea, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(4).applyTo(baseComposite);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(baseComposite);

		Label lblListSelection = new Label(baseComposite, SWT.NONE);
		lblListSelection.setText(LBL_LIST_SELECTION);
		fComboListSelection = new Combo(baseComposite, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).span(1, 1).applyTo(fComboListSelection);
		// Items are the keys of the favorites map. If there are none, select(0) selects nothing,
		// the text stays empty and OK starts disabled.
		fComboListSelection.setItems(
				fFavorites.getFavorites().keySet().toArray(new String[fFavorites.getFavorites().size()]));
		fComboListSelection.select(0); // select first entry for default
		// The listener is added after select(0), so validate does not run before the OK button
		// exists.
		fComboListSelection.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				validate();
			}
		});

		return dlgArea;
	}

	@Override
	protected void okPressed() {
		// Text is read before super.okPressed() closes the dialog and disposes the combo.
		fSelection = fComboListSelection.getText();
		super.okPressed();
	}

	public String getListId() {
		return fSelection;
	}

	private void validate() {

		Button okBtn = getButton(OK);

		boolean valid = true;

		String selectedListId = fComboListSelection.getText();

		// An empty name disables OK without showing an error message.
		if (selectedListId == null || selectedListId.isEmpty()) {
			valid = false;
		} else {

			// A null result means a new list name, which is always valid.
			List<String> selectedList = fFavorites.getFavorites(selectedListId);

			if (selectedList != null) {
				// check if element in selected list
				if (SfrFavorites.isFavorite(fNodeToAdd.getPath(), selectedList)) {
					setErrorMessage("Selected node already included in list.");
					valid = false;
				} else {
					// The node is rejected when some path in the list is its ancestor.
					String ancestor = SfrFavorites.findAncestor(fNodeToAdd.getPath(), selectedList);
					if (ancestor != null) {
						setErrorMessage(fNodeToAdd.getPath() + "' indirectly included by parent favorite '" + ancestor
								+ "'.");
						valid = false;
					} else { // everything is fine -> no error message
						setErrorMessage(null);
					}
				}
			} else {
				setErrorMessage(null);
			}
		}

		okBtn.setEnabled(valid);
	}
}
