/*
 * Checks how the SFR view handles failing or odd input: register reads that fail, a disable
 * condition that cannot be evaluated, refused value edits, names refused by the favorites dialog,
 * removal that must be confirmed, stored state that cannot be parsed, and a live updater that
 * tracks the session. Each test starts from the base-class fixture, which is a fresh project
 * holding the example SVD with the view open. Tests that need target values call startSession and
 * then readVisible so the Value column is filled before they assert on it.
 */
package com.st.stm32cube.ide.mcu.sfrview.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.st.stm32cube.ide.mcu.sfr.model.SfrRegisterModel;
import com.st.stm32cube.ide.mcu.sfrview.state.SfrFavorites;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.junit.Test;

/**
 * The rules, branches and error paths that the view's jobs rest on.
 */
public class SfrViewRulesTest extends SfrViewTestBase {

	@Test
	public void failedReadsShowTheErrorTextAndWriteOnlyRegistersNothing() throws Exception {
		startSession();
		setSvd(project, example().replace("0x40010800", "0x50010800")); // GPIOA where the target has nothing
		// The model is refreshed after setSvd so that the rewritten SVD is parsed before the
		// registers are read.
		SfrRegisterModel.getInstance().refresh();
		readVisible();
		// A failed read puts the error text on the register and on its fields. RCC/CR still reads
		// 0x83, so the failure stays within GPIOA.
		assertEquals(Messages.SfrViewLabelProvider_ERROR_READING_VALUE, value("DEMO32/GPIOA/CRL"));
		assertEquals(Messages.SfrViewLabelProvider_ERROR_READING_VALUE, value("DEMO32/GPIOA/CRL/MODE0"));
		assertEquals("", value("DEMO32/GPIOA/BSRR"));
		assertEquals("0x83", value("DEMO32/RCC/CR"));
	}

	@Test
	public void invalidDisableConditionLogsAWarningAndSkipsTheRegisters() throws Exception {
		// The condition now names a field that the SVD does not define, so it cannot be evaluated.
		setSvd(project, example().replace("RCC->APB1ENR->TIM2EN == 0", "RCC->APB1ENR->NOPE == 0"));
		SfrRegisterModel.getInstance().refresh();
		List<IStatus> warnings = new ArrayList<>();
		ILogListener listener = (status, plugin) -> {
			if (status.getSeverity() == IStatus.WARNING) {
				warnings.add(status);
			}
		};
		// The listener is added before the session starts so it catches warnings from the start
		// and from the read. It is removed in finally so it cannot collect warnings in later
		// tests.
		Platform.addLogListener(listener);
		try {
			startSession();
			readVisible();
		} finally {
			Platform.removeLogListener(listener);
		}
		assertEquals("Failed to evaluate disableCondition 'RCC->APB1ENR->NOPE == 0'", warnings.get(0).getMessage());
		// TIM2 keeps an undefined value, yet other peripherals such as RCC are still read.
		assertFalse(node("DEMO32/TIM2/ARR").getValue().isDefined());
		assertEquals("0x83", value("DEMO32/RCC/CR"));
	}

	@Test
	public void editingRefusesIllegalAndOutOfRangeInput() {
		startSession();
		readVisible();
		List<String> errors = new ArrayList<>();
		// Four cases: "zz" is not a number, 0x100000000 is 2^32 and does not fit a 32-bit
		// register, and 32 and -1 fall outside the HSITRIM field's range.
		for (String[] edit : new String[][] { { "DEMO32/GPIOA/CRL", "zz" }, { "DEMO32/GPIOA/CRL", "0x100000000" },
				{ "DEMO32/RCC/CR/HSITRIM", "32" }, { "DEMO32/RCC/CR/HSITRIM", "-1" } }) {
			// The answer is queued before the edit because the error dialog runs its own event
			// loop; it records the message and presses OK.
			onDialog(d -> {
				errors.add((String) field(d, "message"));
				press(d, IDialogConstants.OK_ID);
			});
			edit(edit[0], edit[1]);
		}
		assertEquals(List.of(Messages.ValueColumnEditingSupport_ERROR_ILLEGAL_INPUT,
				Messages.ValueColumnEditingSupport_ERROR_NEW_VALUE_OUT_OF_RANGE,
				Messages.ValueColumnEditingSupport_ERROR_NEW_VALUE_OUT_OF_RANGE,
				Messages.ValueColumnEditingSupport_ERROR_NEW_VALUE_OUT_OF_RANGE), errors);
		// None of the refused edits reached the target.
		assertEquals(0x44444444L, targetWord("0x40010800"));
		assertEquals(0x83L, targetWord("0x40021000"));

		edit("DEMO32/GPIOA/IDR", "0x1"); // read-only: no editor opens
		assertEquals(0L, targetWord("0x40010808"));
		// Editing HSIRDY leaves the RCC word at 0x83.
		edit("DEMO32/RCC/CR/HSIRDY", "0x0");
		assertEquals(0x83L, targetWord("0x40021000"));
		edit("DEMO32/TIM2/CR1/CMS", "0x1"); // TIM2 not read (disable condition): its value is unknown
		assertEquals("0", SfrViewHelper.rawToValueString(session.getDebugger().readMemory("0x40000000", 2)));
	}

	@Test
	public void favoritesDialogRefusesEmptyDuplicateAndIndirectNames() {
		SfrFavorites favorites = new SfrFavorites();
		favorites.createList("fav");
		favorites.add("DEMO32/RCC", "fav");
		favorites.createList("dup");
		favorites.add("DEMO32/RCC/CR", "dup");
		// The dialog opens without blocking, so the test can drive its combo directly; it is
		// closed in finally.
		SfrViewFavoriteSelectionDialog dialog = new SfrViewFavoriteSelectionDialog(view.getSite().getShell(),
				node("DEMO32/RCC/CR"), favorites);
		dialog.setBlockOnOpen(false);
		dialog.open();
		Combo combo = find(dialog.getShell(), Combo.class);
		Button ok = (Button) invoke(dialog, org.eclipse.jface.dialogs.Dialog.class, "getButton", IDialogConstants.OK_ID);
		try {
			// Only a new list name enables OK. An empty name is refused, as is a list that already
			// holds the node or one that holds its parent DEMO32/RCC.
			combo.setText("");
			assertFalse(ok.isEnabled());
			combo.setText("dup");
			assertFalse(ok.isEnabled());
			assertEquals("Selected node already included in list.", dialog.getErrorMessage());
			combo.setText("fav");
			assertFalse(ok.isEnabled());
			assertTrue(dialog.getErrorMessage(), dialog.getErrorMessage().contains("parent favorite 'DEMO32/RCC'"));
			combo.setText("new");
			assertTrue(ok.isEnabled());
		} finally {
			dialog.close();
		}
	}

	@Test
	public void removingANodeHeldByAFavoriteParentRemovesTheParentOnlyWhenConfirmed() {
		addFavorite("DEMO32/RCC", "fav");
		tabs().setSelection(1);
		IAction remove = (IAction) field(view, "actionRemoveFromFavourites");
		for (int answer : new int[] { IDialogConstants.CANCEL_ID, IDialogConstants.OK_ID }) {
			select("DEMO32/RCC/CR");
			// The confirmation dialog is answered by button index: 0 confirms, 1 cancels. The
			// first pass cancels and the second confirms.
			onDialog(d -> press(d, answer == IDialogConstants.OK_ID ? 0 : 1));
			remove.run();
			pump();
		}
		// Only the confirmed pass removes the parent favorite, so the 'fav' list and its tab are
		// gone.
		assertEquals(1, tabs().getItemCount());
		assertNull(((com.st.stm32cube.ide.mcu.sfrview.state.ProjectStateManager) field(view, "fProjectState"))
				.getFavorites().getFavorites("fav"));
	}

	@Test
	public void unparsableStoredStateGivesAnEmptyState() throws Exception {
		IProject other = createProject(example());
		// The stored state is truncated JSON, and refreshing this project must still give a usable
		// empty state.
		new ProjectScope(other).getNode("com.st.stm32cube.ide.mcu.sfrview").put("sfrviewstate", "{\"fFavorites\": [");
		SfrRegisterModel.getInstance().refresh(other);
		// One tab before the favorite is added and two after show that the empty state still takes
		// new favorites.
		assertEquals(1, tabs().getItemCount());
		addFavorite("DEMO32/RCC", "fav");
		assertEquals(2, tabs().getItemCount());
	}

	@Test
	public void liveUpdaterFollowsTheSession() throws Exception {
		startSession();
		Thread poller = (Thread) field(view, "fLiveUpdater");
		assertEquals(2, invoke(poller, poller.getClass(), "getPollState")); // dormant while suspended
		session.resume();
		assertEquals(3, invoke(poller, poller.getClass(), "getPollState")); // polling while running
		session.suspend();
		// settle gives the suspend time to reach the poller before its state is checked.
		settle();
		assertEquals(2, invoke(poller, poller.getClass(), "getPollState"));
		session.stop();
		// Stopping the session must end the thread within 2 s, and the view then drops its
		// reference.
		poller.join(2000);
		assertFalse(poller.isAlive());
		assertNull(field(view, "fLiveUpdater"));
	}
}
