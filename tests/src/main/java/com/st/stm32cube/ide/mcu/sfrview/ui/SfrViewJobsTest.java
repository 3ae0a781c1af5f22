package com.st.stm32cube.ide.mcu.sfrview.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.st.stm32cube.ide.mcu.sfr.model.SfrRegister;
import com.st.stm32cube.ide.mcu.sfr.model.SfrRegisterModel;

import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.ProjectScope;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.junit.Test;

/**
 * One test a job of the SFR view, through the view as the workbench opens it and the simulated debug session.
 */
public class SfrViewJobsTest extends SfrViewTestBase {

	@Test
	public void showsTheSvdTree() {
		assertEquals("DEMO32", viewer().getTree().getItem(0).getText(0));
		TreeItem cr = item("DEMO32/RCC/CR");
		assertEquals("0x40021000", cr.getText(1));
		assertEquals("[7:3]", item("DEMO32/RCC/CR/HSITRIM").getText(1));
		assertEquals("[0]", item("DEMO32/RCC/CR/HSION").getText(1));
		assertEquals("0x40000424", item("DEMO32/TIM3/CNT").getText(1));
		assertEquals("", cr.getText(2));
	}

	@Test
	public void followsTheSelectionUnlessPinned() throws Exception {
		org.eclipse.core.resources.IProject other = createProject(example().replace("<name>DEMO32", "<name>OTHER"));
		ISetSelectionTarget explorer = (ISetSelectionTarget) page.showView("org.eclipse.ui.navigator.ProjectExplorer");
		explorer.selectReveal(new StructuredSelection(other));
		waitUntil("other project current", () -> other.equals(SfrRegisterModel.getInstance().getCurrentProject()));
		page.activate(view);
		assertEquals("OTHER", viewer().getTree().getItem(0).getText(0));

		toolbarAction(IgnoreSelectionChangedAction.class, null).run();
		page.activate(page.findView("org.eclipse.ui.navigator.ProjectExplorer"));
		explorer.selectReveal(new StructuredSelection(project));
		settle();
		assertEquals(other, SfrRegisterModel.getInstance().getCurrentProject());
		toolbarAction(IgnoreSelectionChangedAction.class, null).run();
	}

	@Test
	public void configureChoosesTheSvdAndRefreshReloadsIt() throws Exception {
		String path = project.getFile("device.svd").getLocation().toOSString();
		new ProjectScope(project).getNode(SfrRegisterModel.PREF_QUALIFIER).remove(SfrRegisterModel.PREF_SVD_FILE);
		SfrRegisterModel.getInstance().refresh();
		assertEquals(0, viewer().getTree().getItemCount());

		new SvdConfigureAction("Configure") {
			@Override
			protected String chooseFile(Shell shell, String current) {
				return path;
			}
		}.run();
		assertEquals("DEMO32", viewer().getTree().getItem(0).getText(0));
		String stored = new String(project.getFile(".settings/" + SfrRegisterModel.PREF_QUALIFIER + ".prefs")
				.getContents().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(stored, stored.contains("device.svd"));

		setSvd(project, example().replace("<name>CSR<", "<name>BDCR<"));
		for (IContributionItem i : view.getViewSite().getActionBars().getMenuManager().getItems()) {
			((ActionContributionItem) i).getAction().run();
		}
		assertEquals("BDCR", node("DEMO32/RCC/BDCR").getName());
	}

	@Test
	public void filterNarrowsTheTreeByName() {
		Text filter = ((SfrView.SfrTreeViewer) viewer().getControl().getParent().getParent()).getFilterControl();
		filter.setText("ARR");
		waitUntil("filtered", () -> viewer().getTree().getItem(0).getItemCount() == 2);
		assertEquals("TIM2", viewer().getTree().getItem(0).getItem(0).getText(0));
		assertEquals("ARR", item("DEMO32/TIM3/ARR").getText(0));
	}

	@Test
	public void selectionShowsDetailsBitButtonsAndRd() {
		startSession();
		Text details = (Text) field(view, "descText");
		select("DEMO32/RCC/CR/HSITRIM");
		assertTrue(details.getText(), details.getText().startsWith("Bit field:\t\t\tHSITRIM\nLSB:\t\t\t\t3\nMSB:\t\t\t\t7"));
		assertTrue(((Composite) field(view, "bitsComp")).isVisible());
		assertTrue(toolbarAction(SfrViewRdAction.class, null).isEnabled());
		pressBit(7); // the field's top bit
		select("DEMO32/RCC");
		assertTrue(details.getText(), details.getText().startsWith("Peripheral:\t\tRCC\nBase address:\t0x40021000"));
		assertFalse(((Composite) field(view, "bitsComp")).isVisible());
	}
}
