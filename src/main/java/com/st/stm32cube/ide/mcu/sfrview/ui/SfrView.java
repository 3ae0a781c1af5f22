/*
 * Presents a microcontroller's special function registers as filtered, column-based trees inside a
 * tab folder: a fixed main tab shows the whole register model, and closable tabs show named
 * favorites lists, above a bit-field widget and a read-only detail text split 70/30. Values come
 * through target data providers: one backed by the debugger for ordinary reads, and, when a
 * live-data service exists, one used by a polling thread that refreshes registers flagged for
 * auto-update. Model listener callbacks switch the view between debug and non-debug mode, start or
 * stop that poller, and rebuild the favorites tabs when the model changes. Reads are issued
 * asynchronously; their request monitors store results in the register nodes, and UI refreshes are
 * queued on the display thread afterwards. The active tab can also be exported as path and value
 * lines to a text file inside the project.
 */
package com.st.stm32cube.ide.mcu.sfrview.ui;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.ui.exposed.IViewExporter;
import com.st.stm32cube.ide.common.ui.oss.resources.SWTResourceManager;
import com.st.stm32cube.ide.common.utils.ExtendedPatternFilter;
import com.st.stm32cube.ide.common.utils.ThreadHelper;
import com.st.stm32cube.ide.mcu.analytics.core.MCUAnalytics;
import com.st.stm32cube.ide.mcu.debug.launch.livedata.IGDBLiveDataService;
import com.st.stm32cube.ide.mcu.debug.ui.views.AbstractCubeIdeDebugView;
import com.st.stm32cube.ide.mcu.sfr.model.ISfrRegisterModelListener;
import com.st.stm32cube.ide.mcu.sfr.model.SfrBitField;
import com.st.stm32cube.ide.mcu.sfr.model.SfrDevice;
import com.st.stm32cube.ide.mcu.sfr.model.SfrHexOrDecimal;
import com.st.stm32cube.ide.mcu.sfr.model.SfrPeriphGroup;
import com.st.stm32cube.ide.mcu.sfr.model.SfrPeripheral;
import com.st.stm32cube.ide.mcu.sfr.model.SfrRegister;
import com.st.stm32cube.ide.mcu.sfr.model.SfrRegisterModel;
import com.st.stm32cube.ide.mcu.sfr.model.SfrTreeNode;
import com.st.stm32cube.ide.mcu.sfr.model.SfrViewUtil;
import com.st.stm32cube.ide.mcu.sfrview.Activator;
import com.st.stm32cube.ide.mcu.sfrview.ITargetDataProvider;
import com.st.stm32cube.ide.mcu.sfrview.expression.Expression;
import com.st.stm32cube.ide.mcu.sfrview.state.ProjectStateManager;
import com.st.stm32cube.ide.mcu.sfrview.state.SfrFavorites;
import com.st.stm32cube.ide.mcu.sfrview.state.SfrNodeProperties;
import com.st.stm32cube.ide.mcu.sfrview.state.SfrProperties;

import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.mi.service.command.output.MIDataReadMemoryInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIDataWriteMemoryInfo;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.model.MemoryByte;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Listener;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TreeAdapter;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.progress.WorkbenchJob;

/**
 * Provides a view showing the Special Function Registers belonging to a µC.
 */
public class SfrView extends AbstractCubeIdeDebugView implements ISfrRegisterModelListener, IViewExporter {


    /**
     * Used to clear the description text and as the starting value of the detail and tooltip
     * strings built up below.
     */
    private static final String EMPTY_STRING = ""; // $NON-NLS-1$

    /**
     * The label is only displayed; the id below is stored as the tab item's data and is what every
     * check uses to tell the permanent register tab from favorites tabs.
     */
    private static final String MAIN_SFR_MODEL_TAB_NAME = "All registers"; // $NON-NLS-1$
    private static final String MAIN_SFR_MODEL_TAB_ID = "main_tab"; // $NON-NLS-1$

    /**
     * Folder name appended to the project location by getExportDestination.
     */
    private static final String DEFAULT_EXPORT_DIR = "SFR_export"; // $NON-NLS-1$

    private static final String ACTION_LABEL_ADD_AS_FAVORITE = "Add as favorite..."; // $NON-NLS-1$
    /**
     * Also used as the title of the confirmation dialog shown when removal would take out a parent
     * favorite.
     */
    private static final String ACTION_LABEL_REMOVE_AS_FAVORITE = "Remove"; // $NON-NLS-1$
    private static final String ACTION_LABEL_TOGGLE_LIVE = "Toggle live update"; // $NON-NLS-1$
    /**
     * Bit-field widget under the tree; hidden until a register or bit field is selected, and
     * redrawn through showBitButtons.
     */
    private SfrRegisterBitWidget bitsComp;
    private Composite baseControl;

    private SashForm sashForm;

    private Text descText;

    /**
     * Set by handleDebugContext and cleared by handleUnsupportedContext; inDebugContext also
     * requires the debugged project to match the model's project, so this flag alone is not
     * enough.
     */
    private boolean fInDebugContext;

    private Action actionForceRead;
    private Action actionSetHex;
    private Action actionSetDec;
    private Action actionSetBin;
    private Action actionRemoveFromFavourites;
    private Action actionAddToFavorites;
    private Action actionToggleLiveUpdate;
    /**
     * Its checked state decides whether the model follows selection changes once a debug session
     * ends; it is disabled while debugging.
     */
    private IgnoreSelectionChangedAction actionIgnore;
    private Action actionConfigure;
    private Action actionRefresh;

    /**
     * One of the SfrViewUtil format constants, read by the value column's label provider; accessed
     * only through synchronized methods.
     */
    private int valueFormat;
    private static boolean  TRACE_ON  = false;

    /**
     * Remembered selection so refreshBitButtons can redraw the bit widget after new values arrive;
     * activeRegister is also what forceReadRegister reads.
     */
    private SfrBitField activeBitField = null;
    private SfrRegister activeRegister = null;
    /**
     * Non-null only while forceReadRegister runs; while set, readRegisterData stops skipping
     * registers with a read action and the label provider shows the value instead of the
     * read-action text for that address.
     */
    private SfrHexOrDecimal forceReadAddress = null;
    /**
     * Stamped by updateData and handed to every disable-condition Expression built in
     * readRegisterData.
     */
    private long fTimeOfLastSuspend = 0L;

    /**
     * Holds the favorites lists and per-node properties such as auto-update for the model's
     * current project; refreshed in svdModelChanged and disposed with the view.
     */
    private ProjectStateManager fProjectState = new ProjectStateManager();


	/**
	 * Each tab item carries its tab id as data and an SfrTreeViewer as its control; most
	 * operations below act on the selected tab.
	 */
	private SfrTabFolder fRegisterTabs;

	/**
	 * Polling thread; exists only while in a debug context whose services include a live-data
	 * service, and is replaced on every handleDebugContext.
	 */
	private LiveUpdater fLiveUpdater;

	/**
	 * Reads through the context manager's debugger; used for every read except those issued by the
	 * live poller, which has its own provider.
	 */
	private ITargetDataProvider fDebugDataProvider;

    /**
     * Turns on selection-change handling in the shared model singleton, when it already exists, so
     * the model follows workbench selection while no debug session is active.
     */
    public SfrView() {
        SfrRegisterModel model = SfrRegisterModel.getInstance();
        if (model != null) {
            model.setHandleSelectionChangedEvents(true);
        }
    }

    @Override
    public void createPartControl(Composite parent) {

        // Actions must exist before the tabs are built: tabActivated, called below, runs
        // evaluateActions, which touches the remove-from-favorites action.
        createActions();

        GridLayout gl_parent = new GridLayout(1, false);
        gl_parent.marginWidth = 0;
        gl_parent.marginHeight = 0;
        gl_parent.horizontalSpacing = 0;
        gl_parent.verticalSpacing = 0;
        parent.setLayout(gl_parent);

        baseControl = new Composite(parent, SWT.NONE);
        baseControl.setLayoutData( new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.verticalSpacing = 0; // !
        layout.horizontalSpacing = 0; // !

        baseControl.setLayout( layout);

        // Vertical split: the tab folder goes in the upper pane, the bit widget and description in
        // the lower pane created further down.
        sashForm = new SashForm(baseControl, SWT.VERTICAL);
        GridData grid = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1 );
        sashForm.setLayoutData( grid);

		fRegisterTabs = new SfrTabFolder(sashForm);
		fRegisterTabs.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// The tab item's data is its id, so a user tab switch hands that id to tabActivated, which
		// either reloads values or just refreshes.
		fRegisterTabs.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				if (event.item instanceof CTabItem)
				{
					String tabId = (String) ((CTabItem) event.item).getData();
					tabActivated(tabId);
				}
			}
		});
		fRegisterTabs.addCTabFolder2Listener(new CTabFolder2Listener() {
			@Override
			public void maximize(CTabFolderEvent event) {}
			@Override
			public void showList(CTabFolderEvent event) {}

			@Override
			public void close(CTabFolderEvent event) {
				// Closing is vetoed first; only when the user confirms is the favorites list
				// deleted from project state and the close allowed, so cancelling leaves both the
				// tab and the list in place.
				event.doit = false;
				String tabLabel = ((CTabItem) event.item).getText();
				String tabId = (String) event.item.getData();
				if (MessageDialog.openConfirm(getViewSite().getShell(), "Delete favorites",
					tabLabel + " will be deleted. Proceed?"))
				{
					fProjectState.getFavorites().deleteList(tabId);
					event.doit = true; // close tab...
				}
			}

			@Override
			public void minimize(CTabFolderEvent event) {}
			@Override
			public void restore(CTabFolderEvent event) {}
		});
		SfrTreeViewer filtered = createSfrTreeViewer();
		// The main tab is created without a close button, so only favorites tabs can reach the
		// close handler above.
		fRegisterTabs.createTab(MAIN_SFR_MODEL_TAB_ID, MAIN_SFR_MODEL_TAB_NAME, filtered, false);

		// Selecting a tab from code does not run the selection listener, so tabActivated is called
		// directly for the initial tab.
		fRegisterTabs.activateTab(MAIN_SFR_MODEL_TAB_ID);
		tabActivated(MAIN_SFR_MODEL_TAB_ID);

        Composite composite = new Composite(sashForm, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1));
        GridLayout gl_composite = new GridLayout(1, false);
        gl_composite.marginWidth = 0;
        gl_composite.marginHeight = 0;
        gl_composite.verticalSpacing = 0;
        gl_composite.horizontalSpacing = 0;
        composite.setLayout(gl_composite);
        // The widget receives this view so it can call back into it.
        bitsComp = new SfrRegisterBitWidget(composite, SWT.NONE, this);


        SfrRegisterModel sfrModel = SfrRegisterModel.getInstance();

        descText = new Text(composite, SWT.BORDER | SWT.WRAP | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL);
        descText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        // Initialize the view (hex format):
        setValueFormat( SfrViewUtil.FORMAT_HEX);
        // setValueFormat does not touch the actions' checked state, so the matching hex action is
        // checked by hand.
        actionSetHex.setChecked(true);

        // Hide the bitField buttons:
        bitsComp.setVisible(false);

        // Divide the view into two parts (70/30):
        int[] weights = { 70, 30 };
        sashForm.setWeights(weights);

        // Must run after bitsComp and descText exist, because it hides and clears them; it also
        // sets the main tab's input and builds the favorites tabs.
        svdModelChanged();

        // Listener registration comes after the initial population, so callbacks only arrive once
        // the tree, widget and description exist.
        sfrModel.addEventListener( this);

        // define memory provider...
        fDebugDataProvider = new ITargetDataProvider() {
			@Override
			public MemoryByte[] readMemory(String address, int nrBytes)
			{
				// Blocking form, returning the bytes directly; readRegisterData uses it for its
				// final synchronizing read.
				return getContextManager().getDebugger().readMemory(address, nrBytes);
			}

			@Override
			public void readMemory(String address, int nrBytes, DataRequestMonitor<MIDataReadMemoryInfo> rm)
			{
				// Non-blocking form; the result arrives later through the request monitor's
				// completion callbacks.
				getContextManager().getDebugger().readMemory(address, nrBytes, rm);
			}
		};

        // The base class setup runs last, after the whole widget tree and the data provider exist.
        super.createPartControl(parent);

        MCUAnalytics.registerEvent(null, "CubeIDE_viewSFR");
	}

    /**
     * Builds one filtered tree with name, address and value columns; the main tab and every
     * favorites tab get their own instance, each with its own context menu, expand listener and
     * selection listener that all report back into this view.
     */
    private SfrTreeViewer createSfrTreeViewer() {
		SfrTreeViewer filtered = new SfrTreeViewer(fRegisterTabs);
		TreeViewer treeView = filtered.getViewer();

		Tree tree = treeView.getTree();
		GridData gd_tree = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		// Initial height request for the tree; the sash weights decide the real split.
		gd_tree.heightHint = 350;
		tree.setLayoutData(gd_tree);

		TreeViewerColumn col0 = new TreeViewerColumn(treeView, SWT.LEFT, 0);
		col0.setLabelProvider(new SfrViewLabelProvider( this, 0));
		TreeViewerColumn col1 = new TreeViewerColumn(treeView, SWT.LEFT, 1);
		col1.setLabelProvider(new SfrViewLabelProvider( this, 1));
		TreeViewerColumn col2 = new TreeViewerColumn(treeView, SWT.LEFT, 2);
		col2.setLabelProvider(new SfrViewLabelProvider( this, 2));
		// Only the value column is editable; writes reach the target through requestWriteRegister.
		col2.setEditingSupport(new ValueColumnEditingSupport(treeView, this));

		col0.getColumn().setText( Messages.SfrView_REGISTER);
		// pack is followed by a fixed width, so the initial widths are 200, 90 and 130 pixels
		// whatever the packed size was.
		col0.getColumn().pack();
		col0.getColumn().setWidth(200);

		col1.getColumn().setText( Messages.SfrView_ADDRESS);
		col1.getColumn().pack();
		col1.getColumn().setWidth(90);

		col2.getColumn().setText( Messages.SfrView_VALUE);
		col2.getColumn().pack();
		col2.getColumn().setWidth(130);

		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);

		treeView.setContentProvider( new SfrViewContentProvider());

		final MenuManager menuMgr = new MenuManager();
		final Menu menu = menuMgr.createContextMenu(treeView.getControl());
		// The menu is emptied before each showing, letting fillSfrTreeContextMenu choose entries
		// for the current selection every time.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillSfrTreeContextMenu(manager);
			}
		});
		treeView.getControl().setMenu(menu);
		// Registering the menu with the site lets other workbench contributions add entries to it.
		getSite().registerContextMenu(menuMgr, treeView);

		tree.addTreeListener(new TreeAdapter() {
			@Override
			public void treeExpanded(TreeEvent e) {
				// Only peripheral nodes trigger a read on expansion; expanding devices or groups
				// does nothing here.
				if (e.getSource() instanceof Tree && e.item.getData() instanceof SfrPeripheral)
				{
					SfrPeripheral periph = (SfrPeripheral) e.item.getData();
					handlePeripheralNodeExpanded(periph);
				}
			}
		});
		tree.addSelectionListener(new SfrTreeSelectionListener());

		// Tooltip support is what makes the label provider's tooltip text, shift and timing
		// methods take effect.
		ColumnViewerToolTipSupport.enableFor(treeView, ToolTip.NO_RECREATE);

		return filtered;
	}

	/**
	 * Works on the selection in the active tab and adds nothing when no node is selected; Add is
	 * always offered, Remove only outside the main tab, and Toggle live update only for registers,
	 * so a bit field selected in a favorites tab gets Add and Remove.
	 */
	private void fillSfrTreeContextMenu(IMenuManager manager) {
		SfrTabInfo tabInfo = fRegisterTabs.getTabInfo(null);
		if(tabInfo != null) {
			SfrTreeViewer viewer = tabInfo.getViewer();
			if(viewer != null) {
				SfrTreeNode activeNode = viewer.getActiveNode();
				if(activeNode != null) {
					manager.add(actionAddToFavorites);
					boolean mainModelTab = MAIN_SFR_MODEL_TAB_ID.equals(tabInfo.getId());
					if(!mainModelTab)
						manager.add(actionRemoveFromFavourites);
					if(activeNode instanceof SfrRegister) {
						manager.add(actionToggleLiveUpdate);
					}
				}
			}
		}
	}

    /**
     * Creates every toolbar and menu action; the RD action starts disabled and is enabled later by
     * showRdButton only when a register or bit field is selected in a debug context.
     */
    private void createActions() {


        actionForceRead = new SfrViewRdAction( "Force read", this);
        actionForceRead.setEnabled(false);
        actionForceRead.setToolTipText(Messages.SfrView_TOOLTIP_FORCE_READ);
        // The visible text of the force-read button is replaced with the short label RD.
        actionForceRead.setText("RD"); //$NON-NLS-1$

        actionSetHex = new SfrViewValueFormatAction( "Hex", SfrViewUtil.FORMAT_HEX, this); //$NON-NLS-1$
        actionSetHex.setToolTipText(Messages.SfrView_TOOLTIP_HEX);
        actionSetHex.setImageDescriptor( //
            ImageDescriptor.createFromImage( //
                SWTResourceManager.getImage( Activator.getDefault().getBundle(), "x16.gif"))); //$NON-NLS-1$

        actionSetDec = new SfrViewValueFormatAction( "Dec", SfrViewUtil.FORMAT_DEC, this); //$NON-NLS-1$
        actionSetDec.setToolTipText(Messages.SfrView_TOOLTIP_DECIMAL);
        actionSetDec.setImageDescriptor( //
            ImageDescriptor.createFromImage( //
                SWTResourceManager.getImage( Activator.getDefault().getBundle(), "x10.gif"))); //$NON-NLS-1$

        actionSetBin = new SfrViewValueFormatAction( "Bin", SfrViewUtil.FORMAT_BIN, this); //$NON-NLS-1$
        actionSetBin.setToolTipText(Messages.SfrView_TOOLTIP_BIN);
        actionSetBin.setImageDescriptor( //
            ImageDescriptor.createFromImage( //
                SWTResourceManager.getImage( Activator.getDefault().getBundle(), "x2.gif"))); //$NON-NLS-1$

        actionConfigure = new SvdConfigureAction( Messages.SfrView_ACTION_CONFIGURE);
        actionConfigure.setImageDescriptor( //
            ImageDescriptor.createFromImage( //
                SWTResourceManager.getImage( Activator.getDefault().getBundle(), "configure.png"))); //$NON-NLS-1$

        actionRefresh = new RefreshAction( Messages.SfrView_REFRESH_SVD_DATA, this);
        actionRefresh
            .setImageDescriptor( //
                ImageDescriptor.createFromImage( //
                    SWTResourceManager.getImage( Activator.getDefault().getBundle(), "etool16/refresh.gif"))); //$NON-NLS-1$

        actionIgnore = new IgnoreSelectionChangedAction( Messages.SfrView_IGNORE_SELECTION_CHANGED);
        actionIgnore.setImageDescriptor( //
            ImageDescriptor.createFromImage( //
                SWTResourceManager.getOssImage("pin.gif"))); //$NON-NLS-1$

		actionRemoveFromFavourites = new RemoveNodeFromFavoritesAction();
		actionRemoveFromFavourites.setText(ACTION_LABEL_REMOVE_AS_FAVORITE);

		actionAddToFavorites = new AddNodeToFavoritesAction();
		actionAddToFavorites.setText(ACTION_LABEL_ADD_AS_FAVORITE);

		actionToggleLiveUpdate = new ToggleLiveUpdateAction();
		actionToggleLiveUpdate.setText(ACTION_LABEL_TOGGLE_LIVE);

        // Toolbar order is RD, the three format actions, then configure and the pin action;
        // refresh goes to the view menu only.
        IActionBars bars = getViewSite().getActionBars();
        IToolBarManager toolBarManager = bars.getToolBarManager();
        toolBarManager.add(actionForceRead);
        toolBarManager.add(new Separator());
        toolBarManager.add(actionSetHex);
        toolBarManager.add(actionSetDec);
        toolBarManager.add(actionSetBin);
        toolBarManager.add(new Separator());
        toolBarManager.add(actionConfigure);
        toolBarManager.add(actionIgnore);

        IMenuManager menuManager = bars.getMenuManager();
        menuManager.add(actionRefresh);
    }

	/**
	 * Only the remove action's enabled state depends on the tab: off in the main tab, on in
	 * favorites tabs; does nothing if no tab is selected.
	 */
	private void evaluateActions() {
		SfrTabInfo tabInfo = fRegisterTabs.getTabInfo(null); // active tab
		if(tabInfo != null) {
			if(MAIN_SFR_MODEL_TAB_ID.equals(tabInfo.getId())) {
				actionRemoveFromFavourites.setEnabled(false);
			} else {
				actionRemoveFromFavourites.setEnabled(true);
			}
		}
	}

	/**
	 * In a debug context the registers under expanded peripherals of the selected tab are read and
	 * a refresh is queued; otherwise the tab is only refreshed, since values are not shown outside
	 * a debug session.
	 */
	private void tabActivated(String tabId) {
		if (inDebugContext()) {
			readDataForVisibleRegisters();
		} else {
			fRegisterTabs.refreshTab(null);
		}
		evaluateActions();
	}

	/**
	 * The poller is marked disposed first, which interrupts its sleep or wait, then the model
	 * listener is detached, project state and bundle images are released, and the base class
	 * disposes last.
	 */
	@Override
    public void dispose() {
		if(fLiveUpdater != null) {
			fLiveUpdater.setPollState(LiveUpdater.POLLTHREAD_DISPOSED);
		}
		SfrRegisterModel sfrModel = getRegisterModel();
		if(sfrModel != null) {
			sfrModel.removeEventListener(this);
		}
        fProjectState.dispose();
        SWTResourceManager.dispose(Activator.getDefault().getBundle());
        super.dispose();
    }

	/**
	 * Reads only the register children of the expanded peripheral, then queues a refresh of the
	 * active tab and the bit widget on the display thread.
	 */
	private void handlePeripheralNodeExpanded(SfrPeripheral periph) {
		TRACE("handlePeripheralNodeExpanded");
		if (inDebugContext()) {
			List<SfrRegister> registers = periph.getChildren().stream()
					.filter(c -> (c instanceof SfrRegister))
					.map(r -> (SfrRegister) r)
					.collect(Collectors.toList());
			readRegisterData(registers, fDebugDataProvider);
			Display.getDefault().asyncExec( new Runnable() {
				@Override
				public void run() {
					fRegisterTabs.refreshTab(null);
					refreshBitButtons();
				}
			});
		}
	}

    /**
     * Reads the registers under expanded peripherals of the active tab and queues a refresh;
     * called on tab changes, after every write and after a forced read, and does nothing outside a
     * debug context.
     */
    public void readDataForVisibleRegisters() {
    	TRACE("updateVisibleRegisters");
		if (inDebugContext()) {
			readRegisterData( getVisibleSfrRegisters(), fDebugDataProvider);
			Display.getDefault().asyncExec( new Runnable() {
				@Override
				public void run() {
					fRegisterTabs.refreshTab(null);
					// This will cause the bitfield buttons to be refreshed with current reg. value...
					refreshBitButtons();
				}
			});
		}
    }


	/**
	 * Decides per register whether to read: write-only registers are skipped, a peripheral disable
	 * condition that evaluates TRUE stores DISABLE_CONDITION_VALUE instead of reading, an INVALID
	 * result is logged and skipped, and registers with a read action are skipped unless a forced
	 * read is running; all others get an asynchronous read whose monitor stores the parsed value
	 * or NO_VALUE.
	 */
	private void readRegisterData( List<SfrRegister> registers, ITargetDataProvider dataProvider)
	{
		TRACE("readRegisterData()");
		SfrRegister syncReg = null;
		// The final blocking read only happens for lists shorter than this count: with 10
		// registers the last issued one is read again synchronously, with 300 the method returns
		// without waiting.
		final int limitSize = 278;
		// Cache local to this call, keyed by trimmed condition text; three peripherals sharing the
		// same condition cause one Expression evaluation, not three.
		Map<String, Expression.ResType> disableConditionResultCache = new HashMap<String, Expression.ResType>();
		for ( SfrRegister reg : registers)
		{
			// Registers marked "WO" are never read; the label provider shows an empty value for
			// them.
			if ( reg.getAccessPermission().equals( "WO"))
				continue;
			if(reg.getParent() instanceof SfrPeripheral)
			{
				SfrPeripheral parent = (SfrPeripheral) reg.getParent();
				if (parent !=  null)
				{
					String disableCondition = parent.getDisableCondition();
					// A null or blank condition means the register is read normally.
					if (disableCondition != null && ! disableCondition.trim().isEmpty())
					{
						disableCondition = disableCondition.trim();
						Expression.ResType res;
						if (disableConditionResultCache.containsKey(disableCondition))
						{
							res = disableConditionResultCache.get(disableCondition);
						} else
						{
							// The expression is evaluated over the whole model with the caller's
							// data provider, so the live poller's evaluations go through the live
							// service and the others through the debugger.
							Expression expr = new Expression(dataProvider, SfrRegisterModel.getInstance().getInvisibleRoot(), disableCondition, fTimeOfLastSuspend);
							res = expr.getResult();
							disableConditionResultCache.put(disableCondition, res);
						}
						switch (res)
						{
						// FALSE and any other result fall through to the normal read below.
						case TRUE:
							reg.setValue(SfrHexOrDecimal.DISABLE_CONDITION_VALUE);
							continue; // do not attempt read
						case INVALID:
							MCULoggerPlugin.logWarningMessage(Activator.PLUGIN_ID, "Failed to evaluate disableCondition '"+disableCondition+"'");
							continue; // skip this register
						default:
							break;
						}
					}
				}
			}

			// Check if the register requires some action before being read:
			if (reg.getReadActionFlag() && forceReadAddress == null) {
				// Registers flagged with a read action are not read here at all unless
				// forceReadRegister has set forceReadAddress; the value column then shows the
				// read-action text instead of a value.
				String sReadAction = reg.getReadAction();
				if ( "".equals(sReadAction))
					TRACE("Reg:"+reg.getName()+" Read Action: "+sReadAction+"BITFIELD");
				else
					TRACE("Reg:"+reg.getName()+" Read Action: "+sReadAction);
				continue;
			}

			// Read the value from the target:
			String address = SfrViewHelper.getRegisterAddress( reg);
			// The word size also serves as the expected reply length checked in the completion
			// callback.
			int bytesToRead = SfrViewHelper.getWordSize( reg);
			// Remembers the last register whose read was issued, for the blocking read after the
			// loop.
			syncReg = reg;
			// Completion runs on the session executor and only writes into the register node;
			// callers refresh the tree separately.
			DataRequestMonitor<MIDataReadMemoryInfo> rm = new DataRequestMonitor<MIDataReadMemoryInfo>(getExecutor(), null) {
				@Override
				protected void handleCompleted() {
					super.handleCompleted();
					if (isSuccess())
					{
						TRACE("handleCompleted(), "+reg.getPath());
						MIDataReadMemoryInfo dataReadInfo = getData();
						if (dataReadInfo != null)
						{
							if (!dataReadInfo.isError()) {
								MemoryByte miMem[] = dataReadInfo.getMIMemoryBlock();
								// The reply must be exactly the register's width: a 4-byte
								// register answered with 2 bytes gets NO_VALUE, while a null
								// conversion result leaves the previous value untouched.
								if (miMem.length == bytesToRead) {
									String retVal = SfrViewHelper.rawToValueString(miMem);
									if (retVal != null) {
										reg.setValue( SfrHexOrDecimal.fromString( retVal));
									}
								} else
									reg.setValue(SfrHexOrDecimal.NO_VALUE);
							} else
								reg.setValue(SfrHexOrDecimal.NO_VALUE);
						} else
								reg.setValue(SfrHexOrDecimal.NO_VALUE);
					} else
						reg.setValue(SfrHexOrDecimal.NO_VALUE);
				}

				@Override
				protected void handleError() {
					// Errors also leave NO_VALUE, which the label provider renders as a read
					// error.
					reg.setValue(SfrHexOrDecimal.NO_VALUE);
				}
			};

			// Non-blocking; the loop continues with the next register without waiting for this
			// result.
			dataProvider.readMemory(address, bytesToRead, rm);
		}
		if (registers.size() < limitSize)
		{
			// Callers refresh right after this method returns, so the blocking read of the last
			// requested register holds them until the provider has answered it.
			if (syncReg != null)
			{
				// synchronization step: blocking read of the last requested register
				dataProvider.readMemory(SfrViewHelper.getRegisterAddress(syncReg), SfrViewHelper.getWordSize(syncReg));
			}
		}
	}

    /**
     * Sends the new value of the register to the µC.
     *
     * @param sfrReg
     *            The register to write.
     *
     * @param val
     *            The new value to write.
     */
	public void requestWriteRegister(final SfrRegister sfrReg, long val)
	{
        // Public entry for edits from the value column; it adds only a trace line before writing.
        TRACE( "requestWriteRegister: "+sfrReg.getName());
		writeRegister(sfrReg, val);
    }


    /**
     * Writes the given value to the μC.
     *
     * @param sfrReg
     *            The register to write.
     *
     * @param val
     *            The new value to write.
     */
    private void writeRegister( final SfrRegister sfrReg, long val) {
    	// Sends nothing when the address is null or empty or the size is -1; otherwise the value
    	// goes out as a hex string, so 255 becomes "0xff" and a negative long such as -1 becomes
    	// sixteen f digits.
    	TRACE("writeRegister: "+sfrReg.getName());
        // Determine the address of the register which was changed:
        final String address = SfrViewHelper.getRegisterAddress( sfrReg);

        // Determine the number of bytes long the register is:
        final int bytesToWrite = SfrViewHelper.getWordSize( sfrReg);
        if ((address == null) || (address.isEmpty()) || (-1 == bytesToWrite)) {
            return;
        }
        final String valStr = "0x" + Long.toHexString( val);

        // Failure or success, the completion callback queues a readback of all visible registers
        // so the tree shows what the target actually holds; a failure additionally opens an error
        // dialog with the status message on the display thread.
        DataRequestMonitor<MIDataWriteMemoryInfo> rm = new DataRequestMonitor<MIDataWriteMemoryInfo>(getExecutor(), null)
        {
			@Override
        	protected void handleCompleted() {
        		super.handleCompleted();
        		IStatus status = getStatus();
            	if(!isSuccess()) {
                    SfrView.TRACE(sfrReg.getName()+", write request FAIL..."); //$NON-NLS-1$
                    Display.getDefault().asyncExec( new Runnable() {
                        @Override
                        public void run() {
                            MessageDialog.openError( PlatformUI.getWorkbench().getDisplay().getActiveShell(), //
                                "Write failed", status.getMessage()); //$NON-NLS-1$
                            }
                    });
            	} else {
					SfrView.TRACE(sfrReg.getName()+", write request OK..."); //$NON-NLS-1$
            	}
            	SfrView.TRACE(sfrReg.getName()+", Request readback, All visible..."); //$NON-NLS-1$
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						readDataForVisibleRegisters();
					}
				});
        	}
        };

		// Writes go straight to the debugger, not through a target data provider.
		getDebugger().writeMemory(address, valStr, bytesToWrite, rm);
    }


	/**
	 * Collects the registers under expanded peripherals of the active tab; the tree is queried
	 * inside syncExec, which blocks the caller until the display thread has run it, and the
	 * one-slot array carries the result out of the runnable.
	 */
	private List<SfrRegister> getVisibleSfrRegisters() {
		TRACE("getVisibleRegisters");
		final Object[][] expanded = new Object[1][];
		Display.getDefault().syncExec( new Runnable() {
			@Override
            public void run() {
				SfrTabInfo tabInfo = fRegisterTabs.getTabInfo(null);
				if(tabInfo != null) {
					SfrTreeViewer view = tabInfo.getViewer();
					if(view != null) {
						expanded[0] = view.getViewer().getVisibleExpandedElements();
					}
				}
			}
		});

		List<SfrRegister> expandedRegisters = new ArrayList<>();
		// Expanded devices and groups contribute nothing themselves; only each expanded
		// peripheral's children are added, every one taken as a register.
		for (Object obj : expanded[0]) {
			if (obj instanceof SfrPeripheral) {
				SfrPeripheral periph = (SfrPeripheral) obj;
				for (SfrTreeNode child : periph.getChildren()) {
					expandedRegisters.add((SfrRegister) child);
				}
			}
		}
		return expandedRegisters;
	}

    /**
     * Updated the bit-group-fields according to the new value of the current register. This will typically happen when the
     * selection of registers was changed to a new register-node.
     */
    public void refreshBitButtons() {

        // Nothing is redrawn when no register or bit field is remembered; a register selected
        // without a bit field still redraws the widget.
        if ((activeBitField != null) || (activeRegister != null)) {
            showBitButtons( true, activeBitField, activeRegister);
        }
    }

    /**
     * Set the value format to be used when presenting registers. Valid values are defined in {@link SfrViewUtil}.
     *
     * @param newFormat
     *            The new value format.
     */
    public synchronized void setValueFormat( final int newFormat) {
        // Only the active tab is refreshed; other tabs show the new format on their next refresh.
        valueFormat = newFormat;
        fRegisterTabs.refreshTab( null);
    }

    /**
     * Performs a forced read on the register, which is currently marked as the 'active register'.
     */
    public synchronized void forceReadRegister() {

        // Without a selected register nothing happens, and outside a debug context only the trace
        // line runs.
        if ( activeRegister == null) {
        	TRACE("No register selected!!!");
            return;
        }

        TRACE("Register: "+activeRegister+"; Address: "+activeRegister.getAddress().hexString());
        if(inDebugContext()) {

			// Set the class member, which can be used for supressing read-action:
			forceReadAddress = activeRegister.getAddress();

			ArrayList<SfrRegister> registers = new ArrayList<>();
			registers.add(activeRegister);
			// Only the active register is passed, so the forced read cannot affect other registers
			// with read actions.
			readRegisterData(registers, fDebugDataProvider);

            // Update the view and clear the class member:
            Display.getDefault().syncExec( new Runnable() {
                @Override
                public void run() {
                    // The refresh runs while forceReadAddress is still set, so the label provider
                    // shows the read value instead of the read-action text; clearing it afterwards
                    // makes the following reread of visible registers skip read-action registers
                    // again.
                    fRegisterTabs.refreshTab( null);
                    refreshBitButtons();
                    forceReadAddress = null;
                    // Class member using this synchronize operation will expect the read values for other registers as well:
                    readDataForVisibleRegisters();
                }
            });

        }
    }


    /**
     * Returns true if the address is a forced read address.
     *
     * @param addr
     *            The address to check
     *
     * @return true if the address is a forced read address, else false.
     */
    public synchronized boolean isForcedReadAddress( final SfrHexOrDecimal addr) {

        // Returns false whenever no forced read is in progress; otherwise compares through
        // SfrHexOrDecimal.equals.
        if ( forceReadAddress != null) {
            return forceReadAddress.equals( addr);
        }
        return false;
    }

    /**
     * Returns the value format currently in use. Valid values are defined in {@link SfrViewUtil}.
     *
     * @return The value format to use when using {@link SfrViewUtil#format}.
     */
    public synchronized int getValueFormat() {
        return valueFormat;
    }

    /**
     * Enable or disable the force read (RD) button.
     *
     * @param flag
     *            Cannot be enabled unless in debug context.
     */
    public void showRdButton( boolean flag) {

        // Enabled only when both the flag is true and the view is in a debug context; every other
        // combination disables the button.
        if (inDebugContext() & flag) {
            actionForceRead.setEnabled( true);
        } else {
            actionForceRead.setEnabled( false);
        }
    }

    /**
     * Show/hide the bit fields for read action. If showing them, the register field must be supplied. If hiding the
     * bit-field buttons, both parameters can be null.
     *
     * @param vis
     *            TRUE to show, FALSE to hide.
     * @param bField
     *            The active bit field.
     * @param reg
     *            The active register.
     */
    public void showBitButtons( boolean vis, SfrBitField bField, SfrRegister reg) {

        // The selection is stored even when hiding, so calling with false and nulls also makes
        // refreshBitButtons do nothing until the next selection.
        activeBitField = bField;
        activeRegister = reg;

        if ( vis) {
            // Update the elements:
            bitsComp.showBitButtons( bField, reg);
        }

        // Enable/disable:
        bitsComp.setVisible( vis);
    }

    /**
     * Shows the background and meta-data for a selected node.
     *
     * @param node
     *            The node from which the details must be extracted.
     */
    public void showDetails( SfrTreeNode node) {

        // Clear the previous:
        descText.setText( EMPTY_STRING);

        // Builds tab-aligned multi-line text for registers, peripherals, bit fields and devices;
        // null nodes and peripheral groups leave the text empty.
        if (node == null) {
            // NOP
            return;
        } else if ( node instanceof SfrRegister) {
            // Collect the information:
            SfrRegister reg = (SfrRegister)node;
            String outPut = EMPTY_STRING;
            outPut += Messages.SfrView_REGISTER + ":\t\t\t" + reg.getName().trim(); //$NON-NLS-1$
            outPut += "\n" + Messages.SfrView_ADDRESS + ":\t\t\t" + reg.getAddress().hexString(); //$NON-NLS-1$ //$NON-NLS-2$
            outPut += "\n" + Messages.SfrView_VALUE + ":\t\t\t\t" + reg.getValue().hexString(); //$NON-NLS-1$ //$NON-NLS-2$
            outPut += "\n" + Messages.SfrView_SIZE + ":\t\t\t\t" + reg.getSize().intValue(); //$NON-NLS-1$ //$NON-NLS-2$
            outPut += "\n" + Messages.SfrView_RESET_VALUE + ":\t\t\t" + reg.getResetValue().hexString(); //$NON-NLS-1$ //$NON-NLS-2$
            outPut += "\n" + Messages.SfrView_RESET_MASK + ":\t\t\t" + reg.getResetMask(); //$NON-NLS-1$ //$NON-NLS-2$
            outPut += "\n" + Messages.SfrView_ACCESS_PERMISSION + ":\t" + reg.getAccessPermission(); //$NON-NLS-1$ //$NON-NLS-2$
            outPut += "\n" + Messages.SfrView_READ_ACTION + ":\t\t" + reg.getReadAction(); //$NON-NLS-1$ //$NON-NLS-2$
            // The disable-condition line appears only when readRegisterData stored
            // DISABLE_CONDITION_VALUE; the text comes from the owning peripheral, or "..." when
            // the parent is not a peripheral.
            if (SfrHexOrDecimal.DISABLE_CONDITION_VALUE.equals(reg.getValue()))
            {
                String dcText;
				if (reg.getParent() instanceof SfrPeripheral)
				{
					SfrPeripheral perip = (SfrPeripheral) reg.getParent();
					dcText = perip.getDisableCondition();
				} else
				{
					dcText = "...";
				}
            	outPut += "\n"+Messages.SfrView_DISABLE_CONDITION_INHIBITS_READING+":\t"+ dcText; //$NON-NLS-1$ //$NON-NLS-2$
            }
            outPut += "\n\n" + Messages.SfrView_DESCRIPTION + ":\n" + reg.getDescription(); //$NON-NLS-1$ //$NON-NLS-2$

            // Show the information:
            descText.setText( outPut);
            return;
        } else if ( node instanceof SfrPeripheral) {
            // Collect the information:
            SfrPeripheral periph = (SfrPeripheral)node;
            String outPut = EMPTY_STRING;
            outPut += Messages.SfrView_PERIPHERAL + ":\t\t" + periph.getName(); //$NON-NLS-1$
            outPut += "\n" + Messages.SfrView_BASE_ADDRESS + ":\t" + periph.getBaseAddress().hexString(); //$NON-NLS-1$ //$NON-NLS-2$
            outPut += "\n\n" + Messages.SfrView_DESCRIPTION + ":\n" + periph.getDescription(); //$NON-NLS-1$ //$NON-NLS-2$

            // Show the information:
            descText.setText( outPut);
            return;
        } else if ( node instanceof SfrBitField) {
            // Collect the information:
            SfrBitField bf = (SfrBitField)node;
            String outPut = EMPTY_STRING;
            outPut += Messages.SfrView_BIT_FIELD + ":\t\t\t" + bf.getName(); //$NON-NLS-1$
            outPut += "\n" + Messages.LSB + ":\t\t\t\t" + bf.getLsb().intValue(); //$NON-NLS-1$ //$NON-NLS-2$
            outPut += "\n" + Messages.MSB + ":\t\t\t\t" + bf.getMsb().intValue(); //$NON-NLS-1$ //$NON-NLS-2$
            outPut += "\n" + Messages.SfrView_SIZE + ":\t\t\t\t" + bf.getSize().intValue(); //$NON-NLS-1$ //$NON-NLS-2$
            outPut += "\n" + Messages.SfrView_RESET_VALUE + ":\t\t\t" + bf.getResetValue().hexString(); //$NON-NLS-1$ //$NON-NLS-2$
            outPut += "\n" + Messages.SfrView_ACCESS_PERMISSION + ":\t" + bf.getAccessPermission(); //$NON-NLS-1$ //$NON-NLS-2$
            outPut += "\n" + Messages.SfrView_READ_ACTION + ":\t\t" + bf.getReadAction(); //$NON-NLS-1$ //$NON-NLS-2$
            // For a bit field the condition is looked up two levels up, through the parent
            // register to its peripheral; either link missing gives "...".
            if (SfrHexOrDecimal.DISABLE_CONDITION_VALUE.equals(bf.getValue()))
            {
                String dcText;
				if (bf.getParent() instanceof SfrRegister)
				{
					SfrRegister reg = (SfrRegister) bf.getParent();
					if (reg.getParent() instanceof SfrPeripheral)
					{
						SfrPeripheral perip = (SfrPeripheral) reg.getParent();
						dcText = perip.getDisableCondition();
					} else
					{
						dcText = "...";
					}
				} else
				{
					dcText = "...";
				}
            	outPut += "\n"+Messages.SfrView_DISABLE_CONDITION_INHIBITS_READING+":\t"+ dcText; //$NON-NLS-1$ //$NON-NLS-2$
            }
            outPut += "\n\n" + Messages.SfrView_DESCRIPTION + ":\n" + bf.getDescription(); //$NON-NLS-1$ //$NON-NLS-2$

            // Show the information:
            descText.setText( outPut);
            return;
        } else if ( node instanceof SfrDevice) {
            // Collect the information:
            SfrDevice dev = (SfrDevice)node;
            String outPut = EMPTY_STRING;
            outPut += Messages.SfrView_DEVICE + ":\t\t" + dev.getName(); //$NON-NLS-1$
            outPut += "\n" + Messages.SfrView_VERSION + ":\t" + dev.getVersion(); //$NON-NLS-1$ //$NON-NLS-2$
            outPut += "\n\n" + Messages.SfrView_DESCRIPTION + ":\n" + dev.getDescription(); //$NON-NLS-1$ //$NON-NLS-2$

            // Show the information:
            descText.setText( outPut);
            return;
        } else if ( node instanceof SfrPeriphGroup) {
            // NOP: no details for peripheral groups
        }
    }

    @Override
    public void setFocus() {
    	// forward focus to the tree viewer that is currently active...
        SfrTabInfo tabInfo = fRegisterTabs.getTabInfo(null); // active tab
        if(tabInfo != null) {
	        SfrTreeViewer activeView = tabInfo.getViewer();
	        if(activeView != null) {
	        	activeView.getViewer().getControl().setFocus();
	        }
        }
    }

    /**
     * Displays an error in a dialog window.
     *
     * @param title
     *            The title/header of the dialog.
     * @param msg
     *            The actual message to show.
     */
    public void showErrorDialog( String title, String msg) {
        // Uses the workbench's active shell as parent; like every MessageDialog call it has to run
        // on the display thread.
        MessageDialog.openError( PlatformUI.getWorkbench().getDisplay().getActiveShell(), title, msg);
    }

    /**
     * Return the Register Model instance.
     *
     * @return the Register Model instance.
     */
    private SfrRegisterModel getRegisterModel() {

        return SfrRegisterModel.getInstance();
    }

    /**
     * Resets the runtime state of peripherals and registers in the model.
     *
     * @param dirtyState
     *            clear the dirty flags
     * @param valueState
     *            clear the register values
     */
    private void resetModelRuntimeState(boolean dirtyState, boolean valueState) {
        // Walks exactly three levels, device, peripheral and register, under the invisible root;
        // bit fields are not touched by either flag.
        SfrRegisterModel model = getRegisterModel();
        SfrTreeNode root = model.getInvisibleRoot();
        for (SfrTreeNode device : root.getChildren()) {
            for (SfrTreeNode peripheral : device.getChildren()) {
                if (dirtyState)
                    peripheral.setDirty(false);
                for (SfrTreeNode register : peripheral.getChildren()) {
                    if (dirtyState)
                        register.setDirty(false);
                    if (valueState)
                        register.setValue(SfrHexOrDecimal.NO_VALUE);
                }
            }
        }
    }

    /**
     * Return true if the view is in use in a debug context.
     *
     * @return true if the view is in use in a debug context, else false.
     */
    public boolean inDebugContext() {
        // True only when the debug flag is set and the debugged project equals the model's
        // project, so debugging one project while the model holds another gives false and the
        // value column stays blank.
        IProject projectInDebug = getContextManager().getProject();
        IProject projectInModel = getRegisterModel().getCurrentProject();
        if( fInDebugContext && (projectInDebug != null) && (projectInModel != null) && projectInDebug.equals( projectInModel)){
        	return true;
        }
        return false;
    }

     // ISfrRegisterModelListener

    @Override
    public void handleUnsupportedContext()
    {
    	// Stops and drops the poller, restores model selection handling according to the pin
    	// action, where checked means ignore, re-enables the pin and refreshes the tree.
    	TRACE( "handleUnsupportedContext");
    	fInDebugContext = false;
		if (fLiveUpdater != null)
		{
			fLiveUpdater.setPollState(LiveUpdater.POLLTHREAD_DISPOSED);
			fLiveUpdater = null;
		}
		// activate selection listener again...
		getRegisterModel().setHandleSelectionChangedEvents(!actionIgnore.isChecked());
		actionIgnore.setEnabled(true);
        refreshGUI();
    }

    @Override
    public void handleDebugContext()
    {
    	// Any earlier poller is disposed first, so at most one poll thread runs per view; with a
    	// project, model selection-following is turned off and the model is refreshed for that
    	// project.
    	TRACE( "handleDebugContext");
		if (fLiveUpdater != null)
		{
			fLiveUpdater.setPollState(LiveUpdater.POLLTHREAD_DISPOSED);
			fLiveUpdater = null;
		}
		fInDebugContext = true;
		IProject project = getContextManager().getProject();
		if (project != null){
			// turn off selection changed for model...
			getRegisterModel().setHandleSelectionChangedEvents(false);
			actionIgnore.setEnabled(false);
			getRegisterModel().refresh(project);
		}
		DsfServicesTracker tracker = getContextManager().getServicesTracker();
		IGDBLiveDataService liveService = tracker.getService(IGDBLiveDataService.class);
		if (liveService != null) {
			// The new poller starts dormant and is switched to auto-update at once only if the
			// target is running; the toggle action is usable only when a live-data service exists.
			fLiveUpdater = new LiveUpdater( liveService);
			fLiveUpdater.start();
			if(!getContextManager().targetSuspended()) {
		    	fLiveUpdater.setPollState(LiveUpdater.POLLTHREAD_AUTOUPDATE);
		    }
			actionToggleLiveUpdate.setEnabled(true);
		} else {
			actionToggleLiveUpdate.setEnabled(false);
		}
	}

	/**
	 * Full refresh of the active tab plus the bit widget; values are not reread.
	 */
	protected void refreshGUI() {
        fRegisterTabs.refreshTab( null);
        refreshBitButtons();
	}

	/**
	 * Puts the poller to sleep, stamps the time handed to disable-condition expressions, clears
	 * dirty flags while keeping last values, and reads the visible registers; no UI refresh is
	 * queued here.
	 */
	protected void updateData() {
		TRACE( "updateData");
		if(inDebugContext()) {
			if (fLiveUpdater != null)
			{
				fLiveUpdater.setPollState(LiveUpdater.POLLTHREAD_DORMANT);
			}
			fTimeOfLastSuspend = System.currentTimeMillis();
			// clean dirty state, keep values
			resetModelRuntimeState(true, false);
			readRegisterData( getVisibleSfrRegisters(), fDebugDataProvider);
		}
	}

	@Override
	public void handleResume()
	{
		// Switching from dormant to auto-update releases the poller's semaphore, so polling
		// resumes without waiting.
		TRACE( "handleResume");
    	if (fLiveUpdater != null)
    	{
    	    fLiveUpdater.setPollState(LiveUpdater.POLLTHREAD_AUTOUPDATE);
    	}
	}


	/**
	 * Prints to standard output only when TRACE_ON is set; otherwise every call is a no-op.
	 */
	public static void TRACE( String s) {
	    if (TRACE_ON) {
	        System.out.println( "SFR-VIEWER, " + s); //$NON-NLS-1$
	    }
	}


    @Override
    public void svdModelChanged()
    {
    	// Called once from createPartControl and then on model changes: resets the main tab's
    	// input, clears the remembered selection and details, disposes every favorites tab and
    	// rebuilds them from the project state of the model's current project.
    	TRACE( "svdModelChanged()");
		SfrTabInfo mainTabInfo = fRegisterTabs.getTabInfo(MAIN_SFR_MODEL_TAB_ID);
		// main tab may be missing
		if (mainTabInfo != null) {
			SfrTreeViewer mainView = mainTabInfo.getViewer();
			if(mainView != null) {
				mainView.getViewer().setInput(getRegisterModel());
			}
		}

		// clear model and clear view
		activeRegister = null;
		activeBitField = null;
		bitsComp.setVisible( false);
		descText.setText( EMPTY_STRING);

		// dispose old favorites tabs
		fRegisterTabs.disposeFavorites();
        // refresh project state for this project
        fProjectState.refresh(SfrRegisterModel.getInstance().getCurrentProject());
		// create favorites tree views
        Map<String, List<String>> favoritesList = fProjectState.getFavorites().getFavorites();
        for(Map.Entry<String, List<String>> entry : favoritesList.entrySet()) {
        	// Each list's key serves both as tab id and as tab label.
        	createFavoriteTab( entry.getKey(), entry.getKey(), entry.getValue());
        }
    }

	private void createFavoriteTab(
		String tabId,
		String tabLabel,
		List<String> favorites)
	{
		// Each favorites list gets a fresh viewer whose input wraps the stored paths together with
		// the shared register model; createTab refuses an id that already exists.
		SfrTreeViewer viewer = createSfrTreeViewer();
		// tree model for remaining favorites in list
		viewer.getViewer().setInput(new SfrViewFavoritesModel( favorites, SfrRegisterModel.getInstance()));
		fRegisterTabs.createTab(tabId, tabLabel, viewer, true);
	}

	private void disposeFavoritesTab(String tabId) {
		fRegisterTabs.disposeTab(tabId);
	}


	// implements interface IViewExporter
	@Override public IPath getExportDestination()
	{
    	// Gives project location, then SFR_export, then whole seconds of the current time plus
    	// .txt; for 12345678 ms the name is 12345.txt, and null is returned when there is no
    	// project or location.
    	IProject project = SfrRegisterModel.getInstance().getCurrentProject();
    	if (project != null)
    	{
    		IPath location = project.getLocation();
			if (location != null)
			{
				String filename = (System.currentTimeMillis()/1000) + ".txt"; //$NON-NLS-1$
				return location.append(DEFAULT_EXPORT_DIR).append(filename);
			}
    	}
		return null;
	}

	/**
	 * Exports the active tab only, and returns quietly when there is no tab, viewer, input or
	 * content provider; the work runs in a forked, cancellable progress dialog, and the tab is
	 * refreshed afterwards to show any values read during the export.
	 */
	@Override public void export(BufferedWriter writer) throws Exception
	{
    	SfrTabInfo tabInfo = fRegisterTabs.getTabInfo(null);
    	if (tabInfo == null) return;
    	SfrTreeViewer view = tabInfo.getViewer();
    	if (view == null) return;
    	String tabLabel = tabInfo.getLabel();
		Object viewModel = view.getViewer().getInput();
		IContentProvider viewContentProvider = view.getViewer().getContentProvider();
		if (viewModel == null || viewContentProvider == null) return;

		new ProgressMonitorDialog( getViewSite().getShell()).run( true, true, new IRunnableWithProgress()
		{
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
			{
				// Only top-level device nodes are walked, then their peripheral children; other
				// top-level elements are ignored.
				if (viewContentProvider instanceof ITreeContentProvider)
				{
			    	ITreeContentProvider viewTreeContentProvider = (ITreeContentProvider) viewContentProvider;
			    	Object[] nodes = viewTreeContentProvider.getElements(viewModel);
			    	for (Object node : nodes)
					{
						if (node instanceof SfrDevice)
						{
					    	Object [] peripherals = viewTreeContentProvider.getChildren(node);
							// The task size is the number of peripherals of the current device,
							// and the monitor advances by one after each peripheral.
							monitor.beginTask("Exporting "+tabLabel+"...", peripherals.length);
					    	for (Object periph : peripherals)
							{
								if (periph instanceof SfrPeripheral)
								{
									List<SfrRegister> regs = ((SfrPeripheral) periph).getChildren().stream()
									.filter(t -> t instanceof SfrRegister)
									.map(t -> (SfrRegister) t)
									.collect(Collectors.toList());
									// Values are read and written only while the target is
									// suspended in a debug context; otherwise each line ends with
									// an empty value.
									boolean suspendedDebug = fInDebugContext && getContextManager().targetSuspended();
									if (suspendedDebug)
									{
										readRegisterData( regs, fDebugDataProvider);
									}
									for (SfrRegister reg : regs)
									{
										try
										{
											// One line per register, followed by one line per bit
											// field, each as path, a colon and the value.
											String record = reg.getPath()+":"+(suspendedDebug ? reg.getValue() : "");
											writer.write(record +"\n");
											List<SfrBitField> bitFields = reg.getChildren().stream()
												.filter(t -> t instanceof SfrBitField)
												.map(t -> (SfrBitField) t)
												.collect(Collectors.toList());
											for (SfrBitField bf : bitFields)
											{
												record = bf.getPath()+":"+(suspendedDebug ? bf.getValue() : "");
												writer.write(record +"\n");
											}
										} catch (IOException e)
										{
											// Write failures are wrapped so the progress dialog's
											// run rethrows them to the caller.
											throw new InvocationTargetException(e);
										}
									}
								}
								monitor.worked(1);
								// Cancellation is checked after each peripheral, so lines already
								// written stay in the file.
								if (monitor.isCanceled())
								{
									throw new InterruptedException();
								}
							}
						}
					}
				}
			}
		});
		fRegisterTabs.refreshTab(null);
	}

	/**
	 * Drives the details text, bit widget and RD button from the clicked node's type.
	 */
	private class SfrTreeSelectionListener implements SelectionListener {

		public SfrTreeSelectionListener() {
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e)
		{
		}
		@Override
		public void widgetSelected(SelectionEvent e) {
			Object evData = e.item.getData();
			if(evData instanceof SfrDevice) {
				SfrDevice device = (SfrDevice)evData;
				showDetails( device);
				// Devices, groups and peripherals show details but hide the bit widget and disable
				// RD.
				showBitButtons( false, null, null);
				showRdButton( false);
			} else if(evData instanceof SfrPeriphGroup) {
				SfrPeriphGroup grp = (SfrPeriphGroup)evData;
				showDetails( grp);
				showBitButtons( false, null, null);
				showRdButton( false);
			} else if(evData instanceof SfrPeripheral) {
				SfrPeripheral periph = (SfrPeripheral)evData;
				showDetails( periph);
				showBitButtons( false, null, null);
				showRdButton( false);
			} else if(evData instanceof SfrRegister) {
				SfrRegister reg = (SfrRegister)evData;
				showDetails( reg);
				// A register shows the bit widget with no field focused; a bit field below shows
				// it for its parent register.
				showBitButtons( true, null, reg);
				showRdButton( true);
			} else if(evData instanceof SfrBitField) {
				SfrBitField bitField = (SfrBitField)evData;
				showDetails( bitField);
				showBitButtons( true, bitField, (SfrRegister)bitField.getParent());
				showRdButton( true);
			}
		}
	}

	/**
	 * Filtered tree with an extended pattern filter; each instance auto-expands two levels deep.
	 */
	public class SfrTreeViewer extends FilteredTree
	{
		public SfrTreeViewer(Composite parent)
		{
			super( parent, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL, new ExtendedPatternFilter(), true);
            getViewer().getTree().setVisible(true);
            getViewer().setAutoExpandLevel(2);
		}

		/**
		 * Wraps the standard filter refresh job; after filtering, in a debug context, the
		 * registers now present as tree items are read and only they and their children are
		 * updated.
		 */
		@Override
		protected WorkbenchJob doCreateRefreshJob()
		{
			WorkbenchJob job = super.doCreateRefreshJob();
			return new WorkbenchJob(job.getName())
			{
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor)
				{
					// The job runs later than it is scheduled, so a disposed viewer cancels it
					// before any work.
					if (getViewer().getControl().isDisposed()) return Status.CANCEL_STATUS;
					// run tree filter
					job.runInUIThread(monitor);
					// Check if there are currently any visible register-nodes:
					if (inDebugContext()) {
						List<SfrRegister> visibleRegs = new ArrayList<>();
						findVisibleRegisters( visibleRegs, getViewer().getTree().getItems());
						if (!visibleRegs.isEmpty()) {
							readRegisterData(visibleRegs, fDebugDataProvider);
							// Each register is followed by its direct children, so bit-field
							// values redraw together with their register.
							Object visibleOrDescendant[] = visibleRegs.stream().flatMap(p -> Stream.concat(Stream.of(p), p.getChildren().stream())).toArray();
							getViewer().update(visibleOrDescendant, null);
						}
					}
            		return Status.OK_STATUS;
				}

				// Recursion descends only through device and peripheral items; registers are
				// collected and all other item types end the descent.
				private void findVisibleRegisters(List<SfrRegister> visibleRegs, TreeItem[] items)
				{
					for (TreeItem item : items)
					{
						if (item.getData() instanceof SfrRegister)
						{
							visibleRegs.add((SfrRegister) item.getData());
						} else if (item.getData() instanceof SfrDevice || item.getData() instanceof SfrPeripheral)
						{
							findVisibleRegisters(visibleRegs, item.getItems());
						}
					}
				}};
		}

		/**
		 * Returns the first selected element when it is a tree node, otherwise null.
		 */
		public SfrTreeNode getActiveNode()
		{
			SfrTreeNode ret = null;
			ITreeSelection treeSel = (ITreeSelection) getViewer().getStructuredSelection();
			if (treeSel != null)
			{
			    Object element = treeSel.getFirstElement();
			    if ( element instanceof SfrTreeNode) {
			    	ret = (SfrTreeNode) element;
			    }
			}
			return ret;
		}
	}

	/**
	 * Tab folder whose items are found by comparing their string data with a tab id; every lookup
	 * scans all items.
	 */
	private class SfrTabFolder extends CTabFolder {
		public SfrTabFolder(Composite parent)
		{
			super(parent, SWT.NONE);
		}

		/**
		 * Returns false and creates nothing for a duplicate id; closeable tabs get a close button,
		 * and disposing a tab also disposes its viewer.
		 */
		public boolean createTab(String tabId, String tabLabel, SfrTreeViewer tabContent, boolean closeable)
		{
			for (CTabItem item : getItems())
			{
				if (item.getData().equals(tabId)) return false;
			}
			CTabItem newTab;
			if (closeable) {
				newTab = new CTabItem( this, SWT.CLOSE);
			} else {
				newTab = new CTabItem( this, SWT.NONE);
			}
			newTab.setText(tabLabel);
			newTab.setData(tabId);
			newTab.setControl(tabContent);
			newTab.addDisposeListener(e -> tabContent.dispose());
			return true;
		}

	    /**
	     * Disposes every tab except the main register tab.
	     */
	    public void disposeFavorites() {
	    	for (CTabItem item : getItems())
	    	{
				if (!MAIN_SFR_MODEL_TAB_ID.equals(item.getData()))
					item.dispose();
			}
		}

		public void activateTab(String tabId)
		{
			for (CTabItem item : getItems())
			{
				if (item.getData().equals(tabId))
					setSelection(item);
			}
		}

		public void disposeTab(String tabId)
		{
			for (CTabItem tab : getItems())
			{
				if (tabId.equals(tab.getData()))
					tab.dispose();
			}
		}

		/**
		 * A null id means the selected tab; otherwise the last item with that id wins, and null is
		 * returned when nothing matches; each call builds a new SfrTabInfo.
		 */
		public SfrTabInfo getTabInfo(String tabId)
		{
			SfrTabInfo info = null;
			CTabItem tabItem = null;
			if (tabId != null)
			{
				for (CTabItem itemIt : getItems())
				{
					if (itemIt.getData().equals(tabId))
						tabItem = itemIt;
				}
			} else
			{
				tabItem = getSelection(); // active tab
			}
			if (tabItem != null)
			{
				info = new SfrTabInfo((String) tabItem.getData(), tabItem.getText(), (SfrTreeViewer) tabItem.getControl());
			}
			return info;
		}

		/**
		 * Full refresh of one tab's viewer, re-running content and labels for all elements.
		 */
		public void refreshTab(String tabId)
		{
			SfrTabInfo info = getTabInfo(tabId);
			if (info != null)
			{
				SfrTreeViewer viewer = info.getViewer();
				if (viewer != null) viewer.getViewer().refresh(); // update all
			}
		}

		/**
		 * Label-only update of a single node, cheaper than a full refresh.
		 */
		public void updateNode(String tabId, SfrTreeNode node)
		{
			SfrTabInfo tabInfo = getTabInfo(tabId);
			if (tabInfo != null)
			{
				SfrTreeViewer viewer = tabInfo.getViewer();
				if (viewer != null) viewer.getViewer().update(node, null);
			}
		}

		/**
		 * Updates the given registers plus their direct children; the live poller uses this
		 * instead of a full refresh.
		 */
		public void updateRegisters(String tabId, List<SfrRegister> nodes) {
			SfrTabInfo tabInfo = getTabInfo(tabId);
			if (tabInfo != null)
			{
				SfrTreeViewer viewer = tabInfo.getViewer();
				if (viewer != null) {
					List<SfrTreeNode> regsAndBitfields = new ArrayList<>();
					for (SfrRegister reg : nodes) {
						regsAndBitfields.add(reg);
						regsAndBitfields.addAll(reg.getChildren());
					}
					viewer.getViewer().update(regsAndBitfields.toArray(), null);
				}
			}
		}
	}

    /**
     * One instance per column; columnIndex chooses what text, tooltip and image are returned.
     */
    private class SfrViewLabelProvider extends ColumnLabelProvider {

        private final SfrView view;
        private final int columnIndex;

        public SfrViewLabelProvider( SfrView view, int columnIndex)
        {
        	this.view = view;
        	this.columnIndex = columnIndex;
        }

        @Override
        public String getToolTipText( Object element)
        {
        	// Column 0 shows a node's description; the value column shows the value in decimal,
        	// hex and binary, only in a debug context and only when the value is defined; all
        	// other cases return null, meaning no tooltip.
        	if (columnIndex == 0)
        	{
	        	if (element instanceof SfrTreeNode) {
	                return ((SfrTreeNode)element).getDescription();
	            }
        	} else if (columnIndex == 2)
        	{
        		if (!view.inDebugContext()) return null;
	            if ( element instanceof SfrRegister) {
	                SfrRegister register = (SfrRegister)element;
	                SfrHexOrDecimal value = register.getValue();
	                if (value == null || !value.isDefined())
	                	return null;
	    			String ttip = EMPTY_STRING;
					ttip += Messages.SfrViewLabelProvider_DEC + ": " + SfrViewUtil.format( value, SfrViewUtil.FORMAT_DEC); //$NON-NLS-1$
	    			ttip += "\n"+Messages.SfrViewLabelProvider_HEX + ": " + SfrViewUtil.format( value, SfrViewUtil.FORMAT_HEX); //$NON-NLS-1$ //$NON-NLS-2$
	    			ttip += "\n"+Messages.SfrViewLabelProvider_BIN + ": " + SfrViewUtil.format( value, SfrViewUtil.FORMAT_BIN); //$NON-NLS-1$ //$NON-NLS-2$
	                return ttip;
	            } else if ( element instanceof SfrBitField) {
	                SfrBitField bitField = (SfrBitField)element;
	                SfrHexOrDecimal value = bitField.getValue();
	                if (value == null || !value.isDefined())
	                	return null;
	    			String ttip = EMPTY_STRING;
					ttip += Messages.SfrViewLabelProvider_DEC + ": " + SfrViewUtil.format( value, SfrViewUtil.FORMAT_DEC); //$NON-NLS-1$
	    			ttip += "\n"+Messages.SfrViewLabelProvider_HEX + ": " + SfrViewUtil.format( value, SfrViewUtil.FORMAT_HEX); //$NON-NLS-1$ //$NON-NLS-2$
	    			ttip += "\n"+Messages.SfrViewLabelProvider_BIN + ": " + SfrViewUtil.format( value, SfrViewUtil.FORMAT_BIN); //$NON-NLS-1$ //$NON-NLS-2$
	                return ttip;
	            }
        	}
        	return null;
        }

        @Override
        public Point getToolTipShift(Object object)
        {
          // Tooltips appear 15 pixels right and 5 below the pointer, after 500 ms, and stay for
          // 5000 ms.
          return new Point(15, 5);
        }

        @Override
        public int getToolTipDisplayDelayTime(Object object)
        {
          return 500;
        }

        @Override
        public int getToolTipTimeDisplayed(Object object)
        {
          return 5000;
        }

		@Override
		public Image getImage(Object element) {
			// Images exist only for the name column; registers with the auto-update property get
			// their own icon, so toggling live update changes it on the next label update.
			if (columnIndex == 0) {
				if (element instanceof SfrRegister) {
					SfrProperties properties = view.fProjectState.getProperties();
					if (properties.getProperty((SfrRegister) element, SfrProperties.PROPERTY_AUTOUPDATE, false))
						return SWTResourceManager.getImage( Activator.getDefault().getBundle(), "register_autoupdate.gif"); //$NON-NLS-1$
					return SWTResourceManager.getImage( Activator.getDefault().getBundle(), "register.gif"); //$NON-NLS-1$
				} else if (element instanceof SfrPeriphGroup) {
					return SWTResourceManager.getImage( Activator.getDefault().getBundle(), "periph_group.gif"); //$NON-NLS-1$
				} else if (element instanceof SfrBitField) {
					return SWTResourceManager.getImage( Activator.getDefault().getBundle(), "bitfield.gif"); //$NON-NLS-1$
				} else if (element instanceof SfrDevice) {
					return SWTResourceManager.getImage( Activator.getDefault().getBundle(), "cpu.gif"); //$NON-NLS-1$
				} else if (element instanceof SfrPeripheral) {
					return SWTResourceManager.getImage( Activator.getDefault().getBundle(), "periph.gif"); //$NON-NLS-1$
				}
			}
			return null;
		}

        @Override
        public String getText( Object element) {

        	if (element instanceof SfrTreeNode) {
        		SfrTreeNode node = (SfrTreeNode)element;

                switch ( columnIndex) {
                    case 0:
                        // A node whose parent has an empty name shows its full path instead of its
                        // own name.
                        if (node.getParent().getName().isEmpty())
                        	return node.getPath();
                        return node.getName();

                    case 1: {
                        // Registers show their address in hex, bit fields their bit range, and
                        // every other node an empty cell.
                        if ( node instanceof SfrRegister) {
                            return ((SfrRegister)node).getAddress().hexString();
                        } else if ( node instanceof SfrBitField) {
                            return ((SfrBitField)node).getRangeString();
                        } else {
                            return ""; //$NON-NLS-1$
                        }
                    }

                    case 2: {
                    	// The value column stays blank outside a debug context.
                    	if (!view.inDebugContext()) {
                            return ""; //$NON-NLS-1$
                    	}
                        if ( node instanceof SfrRegister) {
                        	SfrRegister reg = (SfrRegister)node;

                            String value = SfrViewUtil.format( reg.getValue(), view.getValueFormat());
                            // Unless this address is being force-read, a read-action register
                            // shows its action text, or the generic read-action label when that
                            // text is empty, never a value.
                            if ( reg.getReadActionFlag() && !view.isForcedReadAddress( reg.getAddress())) {
                                String readAction = reg.getReadAction();
                                if ( readAction.isEmpty())
                                	return Messages.SfrView_READ_ACTION;
                                return readAction;
                            } else {
                            	if (value != null) {
	                                return value;
                            	} else {
                                    // When formatting gives no value: write-only registers stay
                                    // blank, a disable condition shows the bound condition
                                    // message, and anything else shows the read-error text.
                                    if ( reg.getAccessPermission().equals( "WO")) {
                                        return ""; //$NON-NLS-1$
                                    }
                                    if (SfrHexOrDecimal.DISABLE_CONDITION_VALUE.equals(reg.getValue()))
                                    {
                                        String dcText;
            							if (reg.getParent() instanceof SfrPeripheral)
            							{
            								SfrPeripheral perip = (SfrPeripheral) reg.getParent();
            								dcText = perip.getDisableCondition();
            							} else
            							{
            								dcText = "...";
            							}
                                    	return NLS.bind(Messages.SfrViewLabelProvider_DISABLE_CONDITION_INHIBITS_READING, new String[]
											{ dcText });
                                    }
                                	return Messages.SfrViewLabelProvider_ERROR_READING_VALUE;
                            	}
                            }
                        } else if ( node instanceof SfrBitField) {
                            SfrBitField bf = (SfrBitField)node;
                        	SfrRegister reg = (SfrRegister)bf.getParent();
                            String value = SfrViewUtil.format( bf.getValue(), view.getValueFormat());
                            // Bit fields follow the same rules but use the parent register's
                            // read-action flag and address together with the bit field's own
                            // read-action text.
                            if ( reg.getReadActionFlag() && !view.isForcedReadAddress( reg.getAddress())) {
                                return bf.getReadAction();
                            } else {
                            	if (value != null) {
	                                return value;
                            	} else {
                            		if ( reg.getAccessPermission().equals( "WO")) {
                                        return ""; //$NON-NLS-1$
                                    }
                                    if (SfrHexOrDecimal.DISABLE_CONDITION_VALUE.equals(bf.getValue()))
                                    {
                                        String dcText;
            							if (reg.getParent() instanceof SfrPeripheral)
            							{
            								SfrPeripheral perip = (SfrPeripheral) reg.getParent();
            								dcText = perip.getDisableCondition();
            							} else
            							{
            								dcText = "...";
            							}
                                    	return NLS.bind(Messages.SfrViewLabelProvider_DISABLE_CONDITION_INHIBITS_READING, new String[]
                                			{ dcText });
                                    }
                                	return Messages.SfrViewLabelProvider_ERROR_READING_VALUE;
                            	}
                            }
                        }
                        return ""; //$NON-NLS-1$
                    }

                    default:
                        break;
                }
            }
            // Elements that are not tree nodes, and unknown columns, fall back to toString.
            return element.toString();
        }

        @Override
        public Color getBackground(Object element) {
        	// In a debug context dirty registers and bit fields, and peripherals with at least one
        	// dirty child, get the debug UI's changed-value background; all else uses the default.
        	if (view.inDebugContext()) {
            	if (element instanceof SfrRegister || element instanceof SfrBitField) {
            		SfrTreeNode node = (SfrTreeNode) element;
            		if (node.isDirty()) {
                        return DebugUIPlugin.getPreferenceColor("org.eclipse.debug.ui.PREF_CHANGED_VALUE_BACKGROUND");
            		}
            	} else if (element instanceof SfrPeripheral) {
            		SfrPeripheral periph = (SfrPeripheral)element;
            		Iterator<SfrTreeNode> iterator = periph.getChildren().iterator();
					while (iterator.hasNext()) {
						SfrTreeNode child = iterator.next();
                		SfrRegister reg = (SfrRegister)child;
	            		if (reg.isDirty()) {
	                        return DebugUIPlugin.getPreferenceColor("org.eclipse.debug.ui.PREF_CHANGED_VALUE_BACKGROUND");
	            		}
            		}
            	}
        	}
        	return null;
        }
    }

	/**
	 * Stores the selected node's path, not the node, in the list the dialog returns; an empty id
	 * does nothing, an unknown id creates the list and a new tab, and an existing id adds to it
	 * and refreshes that tab.
	 */
	private class AddNodeToFavoritesAction extends Action {

		@Override
		public void run()
		{
			SfrTabInfo tabInfo = fRegisterTabs.getTabInfo(null); // active tab
			if(tabInfo != null) {
				SfrTreeNode selectedNode = tabInfo.getViewer().getActiveNode();
				if(selectedNode != null) {
					SfrFavorites favoritesState = fProjectState.getFavorites();
					// Select input + the ability to create favorites lists
					SfrViewFavoriteSelectionDialog dlg = new SfrViewFavoriteSelectionDialog(getViewSite().getShell(), selectedNode, favoritesState);
					if (Window.OK == dlg.open()) {
						String listId = dlg.getListId();
						if (!listId.isEmpty()) {
							List<String> list = favoritesState.getFavorites(listId);
							if(list == null) {
								if(favoritesState.createList(listId)) {
									favoritesState.add(selectedNode.getPath(), listId);
									createFavoriteTab(listId, listId, favoritesState.getFavorites(listId));
								}
							} else {
								favoritesState.add(selectedNode.getPath(), listId);
								fRegisterTabs.refreshTab(listId);
							}
						}
					}
				}
			}
		}
	}


	/**
	 * Poll thread with three states: dormant waits on a semaphore, auto-update reads every
	 * auto-update register through the live service every 200 ms, and disposed makes it exit;
	 * state changes go through the synchronized setPollState.
	 */
	private class LiveUpdater extends Thread {
		private boolean traceOn = false;
		// Idle polling interval
		private static final int POLL_DELAY_MS = 200;
		// Thread states:
		public static final int POLLTHREAD_DISPOSED = 1;
		public static final int POLLTHREAD_DORMANT = 2;
		public static final int POLLTHREAD_AUTOUPDATE = 3;
		// target data provider
		private ITargetDataProvider fTargetDataProvider;

		/**
		 * Starts with no permits, so a dormant thread blocks until a switch to auto-update
		 * releases one.
		 */
		private Semaphore dormantSem = new Semaphore(0);
		/**
		 * Initial state is dormant; handleDebugContext switches to auto-update right away if the
		 * target is running.
		 */
		private int state = POLLTHREAD_DORMANT;

		public LiveUpdater( IGDBLiveDataService liveService) {
			fTargetDataProvider = new ITargetDataProvider() {

				@Override
				public MemoryByte[] readMemory(String address, int nrBytes) {
					return liveService.readMemory(address, nrBytes);
				}

				@Override
				public void readMemory(String address, int nrBytes, DataRequestMonitor<MIDataReadMemoryInfo> rm) {
					liveService.readMemory(address, nrBytes, rm);
				}
			};
		}

	    public synchronized int getPollState() {
	    	return state;
	    }

	    /**
	     * Setting the current state again does nothing; disposed interrupts the thread to break
	     * its sleep or wait, auto-update releases a permit only when leaving dormant, and dormant
	     * takes effect when the loop next checks the state.
	     */
	    public synchronized void setPollState( int newState) {
	    	if(newState != state) {
		    	if(POLLTHREAD_DISPOSED == newState) {
		    		state = newState;
		    		interrupt();
		    	} else if(POLLTHREAD_AUTOUPDATE == newState) {
		    		if(POLLTHREAD_DORMANT == state) {
			    		state = newState;
			    		dormantSem.release();
		    		}
		    		else {
		    			state = newState;
		    		}
		    	} else if(POLLTHREAD_DORMANT == newState) {
		    		state = newState;
		    	}
	    	}
	    }

		@Override
		public void run() {
			try {
				while (true) {
					// Local copy read through the synchronized getter, shadowing the field.
					int state = getPollState();
					if(POLLTHREAD_DISPOSED == state) {
						TRACE("PollThread:run, DISPOSED");
						return;
					}
					if(POLLTHREAD_AUTOUPDATE == state) {
						while (POLLTHREAD_AUTOUPDATE == getPollState()) {
							// The auto-update set is rebuilt every cycle from project properties,
							// so a toggle takes effect on the next cycle; with none flagged the
							// loop only sleeps.
							SfrProperties properties = fProjectState.getProperties();
							Collection<SfrNodeProperties> nodeState = properties.getProperties().values();
							List<SfrRegister> autoRegs = nodeState.stream()
									.filter(p -> (p.getNode() instanceof SfrRegister) &&
											properties.getProperty(p.getNode(), SfrProperties.PROPERTY_AUTOUPDATE, false))
									.map( p -> (SfrRegister) p.getNode())
									.collect(Collectors.toList());
							if (autoRegs.size() > 0) {
								readRegisterData(autoRegs, fTargetDataProvider);
								// The label update runs on the display thread and is waited for
								// before sleeping.
								ThreadHelper.runInUiThreadSync(() -> fRegisterTabs.updateRegisters(null, autoRegs));
							}
						    // The delay is added after each cycle's work, so reads taking 50 ms
						    // give roughly 250 ms between cycles.
						    Thread.sleep(POLL_DELAY_MS);
						}
					} else if (POLLTHREAD_DORMANT == state) {
						TRACE("PollThread:run, DORMANT");
						dormantSem.acquire();
					}
				}
			} catch (InterruptedException e) {
				// An interrupt from the disposed state ends the thread here.
				return;
			}
		}
	}

	/**
	 * Works only in favorites tabs; when the selected node is covered by a stored parent path, the
	 * user is asked to remove that parent instead, otherwise the node's own path is removed.
	 */
	private class RemoveNodeFromFavoritesAction extends Action {

		@Override
		public void run()
		{
			SfrTabInfo tabInfo = fRegisterTabs.getTabInfo(null); // active tab
			if(tabInfo != null) {
				boolean mainModelTab = MAIN_SFR_MODEL_TAB_ID.equals(tabInfo.getId());
				if(!mainModelTab) {
					SfrTreeViewer viewer = tabInfo.getViewer();
					SfrTreeNode selectedNode = viewer.getActiveNode();
					if (selectedNode != null) {
						SfrFavorites favoritesState = fProjectState.getFavorites();
						List<String> favoList = favoritesState.getFavorites(tabInfo.getId());
						if(favoList != null) {
							// we don't want remove by accident, so check if ancestor
							String ancestor = SfrFavorites.findAncestor(selectedNode.getPath(), favoList);
							if (ancestor != null) {
								String msg = "'" + selectedNode.getPath() + "' is indirectly added by parent favorite '"
										+ ancestor + "'." + "\n\nConfirm removal of parent favorite '" + ancestor + "'?"; //$NON-NLS-1$
								if (MessageDialog.openConfirm(getViewSite().getShell(), ACTION_LABEL_REMOVE_AS_FAVORITE,
										msg)) {
									favoritesState.remove(ancestor, tabInfo.getId());
								}
							} else {
								favoritesState.remove(selectedNode.getPath(), tabInfo.getId());
							}

							// dispose tab if last node was removed
							if (favoList.size() > 0) {
								fRegisterTabs.refreshTab(tabInfo.getId());
							} else {
								disposeFavoritesTab(tabInfo.getId());
								fProjectState.getFavorites().deleteList(tabInfo.getId());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Flips the auto-update property, default false, of the selected node and updates its label so
	 * the icon changes; the poller picks up the change on its next cycle.
	 */
	private class ToggleLiveUpdateAction extends Action {

		@Override
		public void run()
		{
			SfrTabInfo tabInfo = fRegisterTabs.getTabInfo(null); // active tab
			if(tabInfo != null) {
				SfrTreeNode selectedNode = tabInfo.getViewer().getActiveNode();
				if(selectedNode != null) {
					SfrProperties properties = fProjectState.getProperties();
					properties.setProperty(selectedNode, SfrProperties.PROPERTY_AUTOUPDATE, !properties.getProperty(selectedNode, SfrProperties.PROPERTY_AUTOUPDATE, false));
					fRegisterTabs.updateNode(null, selectedNode);
				}
			}
		}
	}
}
