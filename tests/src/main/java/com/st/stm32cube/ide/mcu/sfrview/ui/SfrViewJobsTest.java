/*
 * Drives the SFR view end to end. Each test acts on the view's tree, toolbar, menu, details pane
 * or favourite tabs, then checks what the tree items show, what the register model holds or what
 * reached the simulated target's memory. The helpers it calls unqualified, such as item, select,
 * settle, startSession and readVisible, are inherited from SfrViewTestBase. Tests that need target
 * values call startSession first. Many expected values follow from RCC->CR, which reads 0x83 at
 * 0x40021000.
 */
package com.st.stm32cube.ide.mcu.sfrview.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.st.stm32cube.ide.common.ui.oss.resources.SWTResourceManager;
import com.st.stm32cube.ide.mcu.sfr.model.SfrRegisterModel;
import com.st.stm32cube.ide.mcu.sfrview.Activator;
import com.st.stm32cube.ide.mcu.sfrview.state.ProjectStateManager;

import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder2Listener;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.junit.Test;

/**
 * One test a job of the SFR view, through the view as the workbench opens it and the simulated debug session.
 */
public class SfrViewJobsTest extends SfrViewTestBase {

	@Test
	public void showsTheSvdTree() {
		// Column 0 holds the name. Column 1 holds a register's address or a field's bit range as
		// [msb:lsb], and a one-bit field shows only its bit.
		assertEquals("DEMO32", viewer().getTree().getItem(0).getText(0));
		TreeItem cr = item("DEMO32/RCC/CR");
		assertEquals("0x40021000", cr.getText(1));
		assertEquals("[7:3]", item("DEMO32/RCC/CR/HSITRIM").getText(1));
		assertEquals("[0]", item("DEMO32/RCC/CR/HSION").getText(1));
		assertEquals("0x40000424", item("DEMO32/TIM3/CNT").getText(1));
		// The value column stays empty while no session runs.
		assertEquals("", cr.getText(2));
	}

	@Test
	public void followsTheSelectionUnlessPinned() throws Exception {
		// A second project from the same SVD with the device renamed, so the tree's top item tells
		// which project is shown.
		IProject other = createProject(example().replace("<name>DEMO32", "<name>OTHER"));
		ISetSelectionTarget explorer = (ISetSelectionTarget) page.showView("org.eclipse.ui.navigator.ProjectExplorer");
		explorer.selectReveal(new StructuredSelection(other));
		// The project change is not checked at once; the test polls until the model reports it.
		waitUntil("other project current", () -> other.equals(SfrRegisterModel.getInstance().getCurrentProject()));
		page.activate(view);
		assertEquals("OTHER", viewer().getTree().getItem(0).getText(0));

		// The first run pins the view, so selecting the first project afterwards leaves the other
		// one current.
		toolbarAction(IgnoreSelectionChangedAction.class, null).run();
		page.activate(page.findView("org.eclipse.ui.navigator.ProjectExplorer"));
		explorer.selectReveal(new StructuredSelection(project));
		settle();
		assertEquals(other, SfrRegisterModel.getInstance().getCurrentProject());
		toolbarAction(IgnoreSelectionChangedAction.class, null).run(); // unpinned: follows the current selection
		assertEquals(project, SfrRegisterModel.getInstance().getCurrentProject());
	}

	@Test
	public void configureChoosesTheSvdAndRefreshReloadsIt() throws Exception {
		String path = project.getFile("device.svd").getLocation().toOSString();
		// With the stored path removed, the refresh finds no SVD file and the tree is empty.
		new ProjectScope(project).getNode(SfrRegisterModel.PREF_QUALIFIER).remove(SfrRegisterModel.PREF_SVD_FILE);
		SfrRegisterModel.getInstance().refresh();
		assertEquals(0, viewer().getTree().getItemCount());

		// chooseFile is overridden to return the path, so no file dialog opens; running the action
		// stores the path and loads the file.
		new SvdConfigureAction("Configure") {
			@Override
			protected String chooseFile(Shell shell, String current) {
				return path;
			}
		}.run();
		assertEquals("DEMO32", viewer().getTree().getItem(0).getText(0));
		// The path is stored in the project's .settings file named after the preference node.
		String stored = new String(project.getFile(".settings/" + SfrRegisterModel.PREF_QUALIFIER + ".prefs")
				.getContents().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(stored, stored.contains("device.svd"));

		// Renaming CSR to BDCR in the file shows whether a later reload reads the file again.
		setSvd(project, example().replace("<name>CSR<", "<name>BDCR<"));
		// Runs every item of the view menu; each must be an ActionContributionItem, or the cast
		// throws.
		for (IContributionItem i : view.getViewSite().getActionBars().getMenuManager().getItems()) {
			((ActionContributionItem) i).getAction().run();
		}
		assertEquals("BDCR", node("DEMO32/RCC/BDCR").getName());
	}

	@Test
	public void filterNarrowsTheTreeByName() {
		// The filter's text box belongs to the SfrTreeViewer two parents above the tree control.
		Text filter = ((SfrView.SfrTreeViewer) viewer().getControl().getParent().getParent()).getFilterControl();
		filter.setText("ARR");
		// Two peripherals keep a match under the device: TIM2 first, then TIM3 with its ARR.
		waitUntil("filtered", () -> viewer().getTree().getItem(0).getItemCount() == 2);
		assertEquals("TIM2", viewer().getTree().getItem(0).getItem(0).getText(0));
		assertEquals("ARR", item("DEMO32/TIM3/ARR").getText(0));
	}

	@Test
	public void selectionShowsDetailsBitButtonsAndRd() {
		startSession();
		Text details = (Text) field(view, "descText");
		select("DEMO32/RCC/CR/HSITRIM");
		// The field's details give LSB 3 and MSB 7, the same bits that column 1 shows as [7:3].
		assertTrue(details.getText(), details.getText().startsWith("Bit field:\t\t\tHSITRIM\nLSB:\t\t\t\t3\nMSB:\t\t\t\t7"));
		assertTrue(((Composite) field(view, "bitsComp")).isVisible());
		assertTrue(toolbarAction(SfrViewRdAction.class, null).isEnabled());
		pressBit(7); // the field's top bit
		select("DEMO32/RCC");
		assertTrue(details.getText(), details.getText().startsWith("Peripheral:\t\tRCC\nBase address:\t0x40021000"));
		// The bit buttons show for a field and hide for a peripheral.
		assertFalse(((Composite) field(view, "bitsComp")).isVisible());
	}

	@Test
	public void sessionReadsExpandedPeripheralsAndHighlightsChanges() {
		startSession();
		Event expand = new Event();
		expand.item = item("DEMO32/RCC");
		// An SWT.Expand event is sent by hand; expanding RCC makes the view read its registers.
		viewer().getTree().notifyListeners(SWT.Expand, expand);
		settle();
		assertEquals("0x83", value("DEMO32/RCC/CR"));

		session.resume();
		// The word is written while the target runs; the suspend that follows makes the view read
		// it again.
		session.getDebugger().writeMemory("0x40021000", "0x84", 4, new DataRequestMonitor<>(session.getExecutor(), null));
		session.suspend();
		settle();
		assertEquals("0x84", value("DEMO32/RCC/CR"));
		Color changed = DebugUIPlugin.getPreferenceColor("org.eclipse.debug.ui.PREF_CHANGED_VALUE_BACKGROUND");
		// 0x83 (1000 0011) to 0x84 (1000 0100) flips bits 0 to 2, so CR and HSION on bit 0 are
		// marked. HSITRIM's bits 7..3 are 10000 both times, and APB1ENR was not written, so
		// neither is marked.
		assertEquals(changed, item("DEMO32/RCC/CR").getBackground(0));
		assertEquals(changed, item("DEMO32/RCC/CR/HSION").getBackground(0));
		assertNotEquals(changed, item("DEMO32/RCC/CR/HSITRIM").getBackground(0));
		assertNotEquals(changed, item("DEMO32/RCC/APB1ENR").getBackground(0));

		session.stop();
		pump();
		// After the session stops, the value column is empty again.
		assertEquals("", value("DEMO32/RCC/CR"));
	}

	@Test
	public void valueFormatActionsChangeTheValueColumn() {
		startSession();
		readVisible();
		// 0x83 is 131 in decimal and 0b10000011 in binary; the tooltip shows all three forms
		// whichever format is chosen.
		toolbarAction(SfrViewValueFormatAction.class, "Dec").run();
		assertEquals("131", value("DEMO32/RCC/CR"));
		toolbarAction(SfrViewValueFormatAction.class, "Bin").run();
		assertEquals("0b10000011", value("DEMO32/RCC/CR"));
		assertEquals("Dec: 131\nHex: 0x83\nBin: 0b10000011",
				((ColumnLabelProvider) viewer().getLabelProvider(2)).getToolTipText(node("DEMO32/RCC/CR")));
	}

	@Test
	public void forceReadReadsARegisterWithReadAction() {
		startSession();
		// 0x41 is written before any read. DR has a read action, so the ordinary read skips it:
		// the column shows the action "modify" and the model holds no value. The Rd action reads
		// it anyway and gets 0x41.
		session.getDebugger().writeMemory("0x40004404", "0x41", 4, new DataRequestMonitor<>(session.getExecutor(), null));
		readVisible();
		assertEquals("modify", value("DEMO32/USART2/DR"));
		assertFalse(node("DEMO32/USART2/DR").getValue().isDefined());
		select("DEMO32/USART2/DR");
		toolbarAction(SfrViewRdAction.class, null).run();
		settle();
		assertEquals(0x41L, (long) node("DEMO32/USART2/DR").getValue().longValue());
	}

	@Test
	public void editingAValueWritesTheRegister() {
		startSession();
		readVisible();
		// The register takes the entered value as it is. Editing HSITRIM with 0b10 changes only
		// bits 7..3 of CR: 0x83 with those bits cleared is 0x03, and 0b10 shifted left by 3 is
		// 0x10, giving 0x13.
		edit("DEMO32/GPIOA/CRL", "0x1F");
		assertEquals("0x1F", value("DEMO32/GPIOA/CRL"));
		edit("DEMO32/RCC/CR/HSITRIM", "0b10");
		assertEquals("0x13", value("DEMO32/RCC/CR"));
	}

	@Test
	public void bitButtonsWriteBits() {
		startSession();
		readVisible();
		select("DEMO32/RCC/APB1ENR/TIM2EN");
		// Setting bit 0 of the TIM2EN field gives APB1ENR 0x1; bit 31 of CSR gives the full 32-bit
		// 0x80000000.
		pressBit(0);
		assertEquals("0x1", value("DEMO32/RCC/APB1ENR"));
		select("DEMO32/RCC/CSR");
		pressBit(31);
		assertEquals("0x80000000", value("DEMO32/RCC/CSR"));
		select("DEMO32/GPIOA/BSRR");
		pressBit(16);
		// For BSRR the check reads target memory at 0x40010810, not the value column.
		assertEquals(0x10000L, targetWord("0x40010810"));
	}

	@Test
	public void disableConditionInhibitsReadingUntilTheClockIsOn() {
		startSession();
		readVisible();
		// When the session starts TIM2EN is 0, so TIM2's disable condition holds and ARR is not
		// read; the column shows the condition inside the message.
		String inhibited = NLS.bind(Messages.SfrViewLabelProvider_DISABLE_CONDITION_INHIBITS_READING, "RCC->APB1ENR->TIM2EN == 0");
		assertEquals(inhibited, value("DEMO32/TIM2/ARR"));
		select("DEMO32/TIM2/ARR");
		assertTrue(((Text) field(view, "descText")).getText().contains(Messages.SfrView_DISABLE_CONDITION_INHIBITS_READING));

		select("DEMO32/RCC/APB1ENR/TIM2EN");
		// Setting TIM2EN, then a resume and a suspend, makes the condition false on the next read.
		// TIM3EN was not set, so TIM3's condition still holds.
		pressBit(0);
		session.resume();
		session.suspend();
		settle();
		assertEquals("0xFFFFFFFF", value("DEMO32/TIM2/ARR"));
		assertEquals(NLS.bind(Messages.SfrViewLabelProvider_DISABLE_CONDITION_INHIBITS_READING, "RCC->APB1ENR->TIM3EN == 0"),
				value("DEMO32/TIM3/ARR"));
	}

	@Test
	public void favoritesTabShowsAndLosesFavorites() throws Exception {
		addFavorite("DEMO32/RCC/CR", "fav");
		// Tab 0 is the full tree, and each favourite set adds a tab.
		assertEquals(2, tabs().getItemCount());
		tabs().setSelection(1);
		assertEquals("fav", tabs().getSelection().getText());
		Control favoritesTree = tabs().getSelection().getControl();
		// The favourite tab's tree holds only the favourite: one peripheral under the device, one
		// register under RCC, and CR's three fields.
		assertEquals(1, viewer().getTree().getItem(0).getItemCount());
		assertEquals(1, item("DEMO32/RCC").getItemCount());
		assertEquals(3, item("DEMO32/RCC/CR").getItemCount());

		select("DEMO32/RCC/CR");
		((IAction) field(view, "actionRemoveFromFavourites")).run();
		// Removing the set's only favourite closes its tab and disposes its tree.
		assertEquals(1, tabs().getItemCount());
		assertTrue(favoritesTree.isDisposed());

		addFavorite("DEMO32/RCC", "other");
		// CTabFolderEvent's constructor is not public, so reflection builds the event. The close
		// goes straight to the folder's listeners from its folderListeners field, with the
		// confirmation dialog set to be answered OK first.
		Constructor<CTabFolderEvent> event = CTabFolderEvent.class.getDeclaredConstructor(Widget.class);
		event.setAccessible(true);
		CTabFolderEvent close = event.newInstance(tabs());
		onDialog(d -> press(d, IDialogConstants.OK_ID));
		close.item = tabs().getItem(1);
		for (CTabFolder2Listener l : (CTabFolder2Listener[]) field(tabs(), "folderListeners")) {
			l.close(close);
		}
		// doit stays true, so the close goes ahead and the set "other" is deleted.
		assertTrue(close.doit);
		assertNull(((ProjectStateManager) field(view, "fProjectState")).getFavorites().getFavorites("other"));
	}

	@Test
	public void favoritesAndLiveMarksAreKeptPerProject() throws Exception {
		addFavorite("DEMO32/RCC", "fav");
		select("DEMO32/RCC/CR");
		((IAction) field(view, "actionToggleLiveUpdate")).run();
		IProject other = createProject(example());
		// Switching to another project leaves only the main tab, since the favourite belongs to
		// the first project.
		SfrRegisterModel.getInstance().refresh(other);
		assertEquals(1, tabs().getItemCount());

		page.hideView(view); // a restart: the state is saved, and a new view loads it
		SfrRegisterModel.getInstance().refresh(project);
		view = (SfrView) page.showView(VIEW_ID);
		assertEquals("fav", tabs().getItem(1).getText());
		// The live-update image on CR's name shows the mark was restored with the project's state.
		assertEquals(SWTResourceManager.getImage(Activator.getDefault().getBundle(), "register_autoupdate.gif"),
				((ColumnLabelProvider) viewer().getLabelProvider(0)).getImage(node("DEMO32/RCC/CR")));
	}

	@Test
	public void liveUpdatePollsMarkedRegistersWhileRunning() {
		startSession();
		readVisible();
		// IDR is marked live, and its word at 0x40010808 then changes while the target runs. The
		// value column must update without a halt, or waitUntil fails.
		select("DEMO32/GPIOA/IDR");
		((IAction) field(view, "actionToggleLiveUpdate")).run();
		session.resume();
		session.getDebugger().writeMemory("0x40010808", "0x5", 4, new DataRequestMonitor<>(session.getExecutor(), null));
		TreeItem idr = item("DEMO32/GPIOA/IDR");
		waitUntil("IDR polled", () -> "0x5".equals(idr.getText(2)));
		session.suspend();
		settle();
	}

	@Test
	public void exportWritesTheActiveTab() throws Exception {
		startSession();
		page.activate(view);
		// Export runs through its command with the view active and writes a file under the
		// project's SFR_export folder.
		view.getSite().getService(IHandlerService.class).executeCommand("sfrview.stubs.export", null);
		IFolder folder = project.getFolder("SFR_export");
		assertTrue(folder.exists());
		List<String> lines = Files.readAllLines(folder.members()[0].getLocation().toPath());
		// Lines are path:value. HSITRIM is bits 7..3 of 0x83, 10000 or 0x10. TIM2/ARR, not read
		// under its disable condition, has an empty value.
		assertTrue(lines.contains("DEMO32/RCC/CR:0x83"));
		assertTrue(lines.contains("DEMO32/RCC/CR/HSITRIM:0x10"));
		assertTrue(lines.contains("DEMO32/TIM2/ARR:"));
	}
}
