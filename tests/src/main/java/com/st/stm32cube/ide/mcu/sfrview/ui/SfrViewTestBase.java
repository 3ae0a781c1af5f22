/*
 * Provides the fixture and helpers for the SFR view tests. Before each test it creates a new
 * project, p1, p2 and so on, holding the example SVD, shows the view and refreshes the model for
 * that project; after each test it stops any running session and hides the view. Helpers drive the
 * UI through SWT events and reach private members by reflection. They pump the display so that
 * asynchronous refreshes run before assertions. settle, unlike waitUntil, waits a fixed 300 ms
 * rather than for a condition.
 */
package com.st.stm32cube.ide.mcu.sfrview.ui;

import static org.junit.Assert.assertTrue;

import com.st.stm32cube.ide.mcu.debug.ui.views.SimulatedSession;
import com.st.stm32cube.ide.mcu.sfr.model.SfrRegisterModel;
import com.st.stm32cube.ide.mcu.sfr.model.SfrTreeNode;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;

/**
 * Opens the SFR view as the workbench does, on a new project whose SVD file is a copy of the example one.
 */
public abstract class SfrViewTestBase {

	protected static final String VIEW_ID = "com.st.stm32cube.ide.mcu.sfrview.ui.SfrView";
	/**
	 * Counts projects across all tests so each new project gets a unique name.
	 */
	private static int fProjects;

	/**
	 * Display.getCurrent gives the calling thread's display, so the fixture must be built on the
	 * UI thread.
	 */
	protected final Display display = Display.getCurrent();
	/**
	 * One shared session serves all tests, which is why closeView stops it whenever it is not
	 * NONE.
	 */
	protected final SimulatedSession session = SimulatedSession.getDefault();
	protected IWorkbenchPage page;
	protected IProject project;
	protected SfrView view;

	@Before
	public void openView() throws Exception {
		page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		project = createProject(example());
		view = (SfrView) page.showView(VIEW_ID);
		SfrRegisterModel.getInstance().refresh(project);
	}

	@After
	public void closeView() {
		if (session.getState() != SimulatedSession.State.NONE) {
			session.stop();
		}
		page.hideView(view);
		// Pumping lets the hide and its follow-up events finish before the next test.
		pump();
	}

	protected static String example() throws Exception {
		// Reads example/DEMO32.svd from the sfrview.stubs bundle as UTF-8 text.
		return new String(Platform.getBundle("sfrview.stubs").getEntry("example/DEMO32.svd").openStream().readAllBytes(),
				StandardCharsets.UTF_8);
	}

	/** A new open project whose SVD file (device.svd in it) holds the text. */
	protected static IProject createProject(String svd) throws Exception {
		// The counter is incremented before the name is built, so the first project is "p1".
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject("p" + ++fProjects);
		p.create(null);
		p.open(null);
		setSvd(p, svd);
		return p;
	}

	protected static void setSvd(IProject p, String svd) throws Exception {
		IFile file = p.getFile("device.svd");
		ByteArrayInputStream in = new ByteArrayInputStream(svd.getBytes(StandardCharsets.UTF_8));
		// An existing file is overwritten with force set and no local history; otherwise the file
		// is created.
		if (file.exists()) {
			file.setContents(in, true, false, null);
		} else {
			file.create(in, true, null);
		}
		// The project's preferences are pointed at the file's filesystem path under PREF_SVD_FILE.
		new ProjectScope(p).getNode(SfrRegisterModel.PREF_QUALIFIER).put(SfrRegisterModel.PREF_SVD_FILE,
				file.getLocation().toOSString());
	}

	protected void pump() {
		// readAndDispatch returns false once no event is waiting, which ends the loop.
		while (display.readAndDispatch()) {
			// pump
		}
	}

	protected void waitUntil(String what, BooleanSupplier condition) {
		// Allows up to 5 s. When no event is waiting, a 20 ms timer wakes the sleeping display so
		// the condition is checked again. If time runs out, the final assert fails and names
		// 'what'.
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> { });
				display.sleep();
			}
		}
		assertTrue(what, condition.getAsBoolean());
	}

	/** Starts a (suspended) session on the project and lets its reads and refreshes finish. */
	protected void startSession() {
		session.start(project);
		settle();
	}

	/** Lets the session's executor and the view's asynchronous refreshes finish. */
	protected void settle() {
		// Pumps for a fixed 300 ms. When a debugger exists, each pass also reads the RCC word
		// through it. The read is skipped while getDebugger returns null, as before a session
		// starts.
		long end = System.currentTimeMillis() + 300;
		while (System.currentTimeMillis() < end) {
			pump();
			if (session.getDebugger() != null) {
				session.getDebugger().readMemory("0x40021000", 4);
			}
		}
		// A last pump dispatches events posted during the final pass.
		pump();
	}

	protected TreeViewer viewer() {
		CTabFolder tabs = (CTabFolder) field(view, "fRegisterTabs");
		// Uses whichever tab is selected, so after tabs().setSelection(1) the helpers work on the
		// second tab's tree.
		return ((SfrView.SfrTreeViewer) tabs.getSelection().getControl()).getViewer();
	}

	/** The tree item of a node path such as "DEMO32/RCC/CR", the tree expanded. */
	protected TreeItem item(String path) {
		// Every level is expanded first so child items exist to search.
		viewer().expandAll();
		TreeItem[] items = viewer().getTree().getItems();
		TreeItem found = null;
		// Matches one path segment per level, and the last match on a level wins. For
		// "DEMO32/RCC/CR" it finds DEMO32 at the root, RCC among its children, then CR. A missing
		// segment leaves found null, and the next getItems throws NullPointerException.
		for (String name : path.split("/")) {
			found = null;
			for (TreeItem i : items) {
				if (((SfrTreeNode) i.getData()).getName().equals(name)) {
					found = i;
				}
			}
			items = found.getItems();
		}
		return found;
	}

	protected SfrTreeNode node(String path) {
		return (SfrTreeNode) item(path).getData();
	}

	/** The Value column's text of the node. */
	protected String value(String path) {
		return item(path).getText(2);
	}

	/** Selects the item as a click does. */
	protected void select(String path) {
		TreeItem item = item(path);
		Tree tree = item.getParent();
		tree.setSelection(item);
		Event e = new Event();
		e.item = item;
		// setSelection sends no event in SWT, so the Selection listeners are notified by hand, as
		// a click would do.
		tree.notifyListeners(SWT.Selection, e);
		pump();
	}

	protected IAction toolbarAction(Class<?> type, String text) {
		for (IContributionItem i : view.getViewSite().getActionBars().getToolBarManager().getItems()) {
			if (i instanceof ActionContributionItem) {
				IAction a = ((ActionContributionItem) i).getAction();
				if (type.isInstance(a) && (text == null || text.equals(a.getText()))) {
					return a;
				}
			}
		}
		return null;
	}

	/** Presses the bit button of the bit (0 = LSB). */
	protected void pressBit(int bit) {
		Composite widget = (Composite) field(view, "bitsComp");
		// Child 0 of bitsComp is skipped and each later child holds 8 buttons from the most
		// significant bit down. Bit 0 gives group 1 + 31/8 = 4 and button 31 % 8 = 7; bit 31 gives
		// group 1 and button 0.
		Control[] group = ((Composite) widget.getChildren()[1 + (31 - bit) / 8]).getChildren();
		Button button = (Button) group[(31 - bit) % 8];
		assertTrue("bit " + bit + " enabled", button.isEnabled());
		button.notifyListeners(SWT.Selection, new Event());
		settle();
	}

	/** Answers the next dialog that opens, from within its event loop. */
	protected void onDialog(Consumer<Dialog> answer) {
		// The task runs later inside the dialog's modal loop. If no visible Dialog shell exists
		// yet it queues itself again, so it keeps checking until one opens. It answers the first
		// visible one it finds.
		display.asyncExec(() -> {
			for (Shell shell : display.getShells()) {
				if (shell.getData() instanceof Dialog && shell.isVisible()) {
					answer.accept((Dialog) shell.getData());
					return;
				}
			}
			onDialog(answer);
		});
	}

	/** Reads the value column anew: the visible registers are read in the session. */
	protected void readVisible() {
		// Looking up DEMO32 expands the tree, so its registers are visible before the read.
		item("DEMO32");
		view.readDataForVisibleRegisters();
		settle();
	}

	/** Types the text into the node's Value cell and applies it, as the user does. */
	protected void edit(String path, String text) {
		// An editable cell opens a Text editor as a child of the Tree, and DefaultSelection
		// applies it as Enter would. A read-only cell opens no editor, and nothing is typed.
		viewer().editElement(node(path), 2);
		Control[] editors = viewer().getTree().getChildren();
		if (editors.length > 0) {
			((Text) editors[0]).setText(text);
			editors[0].notifyListeners(SWT.DefaultSelection, new Event());
		}
		settle();
	}

	/** The word the simulated target holds at the address. */
	protected long targetWord(String address) {
		// The string is parsed as a decimal long, so the test compares it with numbers such as
		// 0x44444444L.
		return Long.parseLong(SfrViewHelper.rawToValueString(session.getDebugger().readMemory(address, 4)));
	}

	protected CTabFolder tabs() {
		return (CTabFolder) field(view, "fRegisterTabs");
	}

	/** Adds the node to the favorites list through the view's action and its dialog. */
	protected void addFavorite(String path, String list) {
		select(path);
		onDialog(d -> {
			find(d.getShell(), Combo.class).setText(list);
			press(d, IDialogConstants.OK_ID);
		});
		((IAction) field(view, "actionAddToFavorites")).run();
		pump();
	}

	@SuppressWarnings("unchecked")
	protected static <T> T find(Composite parent, Class<T> type) {
		for (Control c : parent.getChildren()) {
			// Searches depth-first in child order and returns the first match, or null when none
			// exists.
			Object found = type.isInstance(c) ? c : c instanceof Composite ? find((Composite) c, type) : null;
			if (found != null) {
				return (T) found;
			}
		}
		return null;
	}

	protected static void press(Dialog dialog, int buttonId) {
		// Calls the protected buttonPressed directly, with the effect a click on that button has.
		invoke(dialog, Dialog.class, "buttonPressed", buttonId);
	}

	protected static Object invoke(Object owner, Class<?> declaring, String name, Object... args) {
		try {
			// Looks only at methods declared on 'declaring', not inherited ones. It takes the
			// first method whose name and argument count match, without checking parameter types.
			// Any reflective failure becomes an AssertionError.
			for (Method m : declaring.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					return m.invoke(owner, args);
				}
			}
			throw new NoSuchMethodException(name);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	protected static Object field(Object owner, String name) {
		try {
			// Walks up the superclasses. When none declares the field, getSuperclass yields null,
			// and the NullPointerException that follows is reported as an AssertionError naming
			// the field.
			for (Class<?> c = owner.getClass();; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					if (f.getName().equals(name)) {
						f.setAccessible(true);
						return f.get(owner);
					}
				}
			}
		} catch (ReflectiveOperationException | NullPointerException e) {
			throw new AssertionError(name, e);
		}
	}
}
