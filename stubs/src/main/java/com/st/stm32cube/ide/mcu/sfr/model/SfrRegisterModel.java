/*
 * Small working replacement of the vendor's register model (not available outside its IDE): keeps the current
 * project, loads the project's CMSIS-SVD file (a path kept in a project-scoped preference) with the JDK's DOM parser
 * into device > peripheral > register > bit field nodes, and follows the workbench selection.
 */
package com.st.stm32cube.ide.mcu.sfr.model;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SfrRegisterModel {

	/** Preference node (project scope) and key of a project's SVD file path. */
	public static final String PREF_QUALIFIER = "com.st.stm32cube.ide.mcu.sfr.model";
	public static final String PREF_SVD_FILE = "svdFile";

	private static SfrRegisterModel fInstance;

	private final List<ISfrRegisterModelListener> fListeners = new CopyOnWriteArrayList<>();
	private SfrTreeNode fRoot = new SfrTreeNode(null, "", "");
	private IProject fCurrentProject;
	private String fLoadedFile;
	private boolean fHandleSelectionChangedEvents;

	public static synchronized SfrRegisterModel getInstance() {
		if (fInstance == null) {
			fInstance = new SfrRegisterModel();
			ISelectionListener listener = (part, selection) -> fInstance.follow(selection);
			for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
				window.getSelectionService().addPostSelectionListener(listener);
			}
		}
		return fInstance;
	}

	/** The node with an empty name whose children are the devices. */
	public SfrTreeNode getInvisibleRoot() {
		return fRoot;
	}

	public IProject getCurrentProject() {
		return fCurrentProject;
	}

	public boolean getHandleSelectionChangedEvents() {
		return fHandleSelectionChangedEvents;
	}

	/** Following starts with the workbench's current selection. */
	public void setHandleSelectionChangedEvents(boolean handle) {
		fHandleSelectionChangedEvents = handle;
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window != null) {
			follow(window.getSelectionService().getSelection());
		}
	}

	/** While following, a selected resource's project becomes current. */
	private void follow(ISelection selection) {
		if (fHandleSelectionChangedEvents && selection instanceof IStructuredSelection) {
			IResource resource = Adapters.adapt(((IStructuredSelection) selection).getFirstElement(), IResource.class);
			if (resource != null && resource.getProject() != null) {
				refresh(resource.getProject());
			}
		}
	}

	public void addEventListener(ISfrRegisterModelListener listener) {
		fListeners.add(listener);
	}

	public void removeEventListener(ISfrRegisterModelListener listener) {
		fListeners.remove(listener);
	}

	/** Makes the project current and loads its SVD file, unless that file is loaded already. */
	public void refresh(IProject project) {
		if (project == null || !project.equals(fCurrentProject) || !Objects.equals(svdFile(project), fLoadedFile)) {
			fCurrentProject = project;
			refresh();
		}
	}

	/** Reloads the current project's SVD file; listeners are told on the UI thread. */
	public void refresh() {
		SfrTreeNode root = new SfrTreeNode(null, "", "");
		fLoadedFile = null;
		if (fCurrentProject != null) {
			String file = svdFile(fCurrentProject);
			try {
				if (file == null) {
					throw new IllegalStateException("No SVD file is set for project " + fCurrentProject.getName());
				}
				Element device = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file))
						.getDocumentElement();
				loadDevice(root, device);
				fLoadedFile = file;
			} catch (Exception e) {
				root = new SfrTreeNode(null, "", "");
				ILog.of(SfrRegisterModel.class).log(new Status(IStatus.ERROR, PREF_QUALIFIER,
						"Cannot load the SVD file of project " + fCurrentProject.getName() + ": " + file, e));
			}
		}
		fRoot = root;
		Runnable notify = () -> fListeners.forEach(ISfrRegisterModelListener::svdModelChanged);
		if (Display.getCurrent() != null) {
			notify.run();
		} else {
			Display.getDefault().asyncExec(notify);
		}
	}

	private static String svdFile(IProject project) {
		return new ProjectScope(project).getNode(PREF_QUALIFIER).get(PREF_SVD_FILE, null);
	}

	private static void loadDevice(SfrTreeNode root, Element device) {
		SfrDevice dev = new SfrDevice(root, text(device, "name"), text(device, "description"), text(device, "version"));
		Map<String, Element> byName = new HashMap<>();
		for (Element periph : children(child(device, "peripherals"), "peripheral")) {
			byName.put(text(periph, "name"), periph);
		}
		for (Element periph : children(child(device, "peripherals"), "peripheral")) {
			// derivedFrom: what the peripheral does not say itself comes from the one it names
			Element base = byName.getOrDefault(periph.getAttribute("derivedFrom"), periph);
			SfrPeripheral p = new SfrPeripheral(dev, text(periph, "name"), inherited(periph, base, "description"),
					number(text(periph, "baseAddress")), inherited(periph, base, "disableCondition"));
			Element registers = child(periph, "registers");
			if (registers == null) {
				registers = child(base, "registers");
			}
			for (Element reg : children(registers, "register")) {
				String access = access(inherited(reg, periph, base, device, "access"), "RW");
				SfrRegister r = new SfrRegister(p, text(reg, "name"), text(reg, "description"),
						number(text(reg, "addressOffset")), number(inherited(reg, periph, base, device, "size")), access,
						number(inherited(reg, periph, base, device, "resetValue")),
						number(inherited(reg, periph, base, device, "resetMask")), nonNull(text(reg, "readAction")));
				for (Element field : children(child(reg, "fields"), "field")) {
					int lsb;
					int msb;
					if (text(field, "bitOffset") != null) {
						lsb = number(text(field, "bitOffset")).intValue();
						msb = lsb + number(nonNull(text(field, "bitWidth"), "1")).intValue() - 1;
					} else if (text(field, "lsb") != null) {
						lsb = number(text(field, "lsb")).intValue();
						msb = number(text(field, "msb")).intValue();
					} else {
						String[] range = text(field, "bitRange").replaceAll("[\\[\\]\\s]", "").split(":");
						msb = Integer.parseInt(range[0]);
						lsb = Integer.parseInt(range[1]);
					}
					new SfrBitField(r, text(field, "name"), text(field, "description"), lsb, msb,
							access(text(field, "access"), access), nonNull(text(field, "readAction")));
				}
			}
		}
	}

	private static String access(String svdAccess, String inherited) {
		if (svdAccess == null) {
			return inherited;
		}
		switch (svdAccess) {
		case "read-only":
			return "RO";
		case "write-only":
		case "writeOnce":
			return "WO";
		default:
			return "RW";
		}
	}

	private static SfrHexOrDecimal number(String text) {
		return text == null ? SfrHexOrDecimal.NO_VALUE : SfrHexOrDecimal.fromString(text);
	}

	private static String nonNull(String text) {
		return nonNull(text, "");
	}

	private static String nonNull(String text, String otherwise) {
		return text == null ? otherwise : text;
	}

	private static String inherited(Element own, Element base, String tag) {
		return nonNull(text(own, tag), text(base, tag));
	}

	/** CMSIS-SVD's order: the register, its peripheral, the peripheral that one derives from, the device. */
	private static String inherited(Element register, Element periph, Element base, Element device, String tag) {
		return nonNull(text(register, tag), nonNull(text(periph, tag), inherited(base, device, tag)));
	}

	private static Element child(Element parent, String tag) {
		List<Element> found = children(parent, tag);
		return found.isEmpty() ? null : found.get(0);
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> found = new ArrayList<>();
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && tag.equals(n.getNodeName())) {
				found.add((Element) n);
			}
		}
		return found;
	}

	private static String text(Element parent, String tag) {
		Element e = child(parent, tag);
		return e == null ? null : e.getTextContent().trim().replaceAll("\\s+", " ");
	}
}
