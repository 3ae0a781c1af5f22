/*
 * Keeps the SFR view state of one Eclipse project at a time. The state is stored as JSON under a
 * single key in that project's preference node for this plugin. refresh switches projects: it
 * saves the old project's state before loading the new one, and dispose saves the current one.
 * After loading, each stored property entry is linked again to the tree node found by walking its
 * path through the register model. All public methods are synchronized, so a project switch never
 * runs at the same time as the getters.
 */
package com.st.stm32cube.ide.mcu.sfrview.state;

import com.st.stm32cube.ide.mcu.sfr.model.SfrRegisterModel;
import com.st.stm32cube.ide.mcu.sfr.model.SfrTreeNode;
import com.st.stm32cube.ide.mcu.sfrview.Activator;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

public class ProjectStateManager {
	private static final String PROJECT_PREFERENCE_SFRVIEWSTATE_KEY = "sfrviewstate";
	private IProject		fCurrentProject;
	private ProjectState	fState;
	
	public ProjectStateManager() {
		fState = new ProjectState();
	}
	
	/**
	 * Does nothing when the project is unchanged. Passing null saves the current project and
	 * forgets it, but fState keeps the old data, because only loadState replaces it.
	 */
	public synchronized void refresh(IProject project) {
		if (!Objects.equals(project, fCurrentProject)) {
			if (fCurrentProject != null) {
				persistState(fCurrentProject);
			}
			if (project != null) {
				loadState(project);
			}
			fCurrentProject = project;
		}
	}

	public synchronized SfrFavorites getFavorites() {
		return fState.getFavorites();
	}

	public synchronized SfrProperties getProperties() {
		return fState.getProperties();
	}

	public synchronized void dispose() {
		if (fCurrentProject != null) {
			persistState(fCurrentProject);
		}
	}

	private boolean persistState(IProject project) {
		boolean ret = false;
		// If the node is null, nothing is written and false is returned. If flush fails, the
		// exception is swallowed and false is returned, although the value was already put in the
		// node.
		IEclipsePreferences node = new ProjectScope(project).getNode(Activator.PLUGIN_ID);
		if (node != null) {
			node.put(PROJECT_PREFERENCE_SFRVIEWSTATE_KEY, ProjectState.toJson(fState));
			try {
				node.flush();
				ret = true;
			} catch (BackingStoreException e) {
			}

		}
		return ret;
	}

	private boolean loadState(IProject project) {
		boolean ret = false;
		IEclipsePreferences node = new ProjectScope(project).getNode(Activator.PLUGIN_ID);
		if (node != null) {
			// fromJson falls back to a new empty state, so fState is never null after this.
			fState = ProjectState.fromJson(node.get(PROJECT_PREFERENCE_SFRVIEWSTATE_KEY, ""));
			//
			// now find nodes in model to set property
			//
			SfrProperties properties = fState.getProperties();
			// Property nodes are transient and are not restored from JSON. When a path no longer
			// matches the model, findNode returns null and the entry keeps a null node.
			for (Map.Entry<String, SfrNodeProperties> entry : properties.getProperties().entrySet()) {
				SfrTreeNode link = findNode(entry.getKey());
				entry.getValue().setNode(link);
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * Walks the path one segment at a time: the first segment is matched among the root's
	 * children, the next among that node's children, and so on. The first miss returns null.
	 */
	private SfrTreeNode findNode(String nodePath) {
		SfrTreeNode ret = null;
		String[] segments = nodePath.split(SfrTreeNode.NODE_PATH_SEPARATOR);
		List<SfrTreeNode> children = SfrRegisterModel.getInstance().getInvisibleRoot().getChildren();
		for (String segment : segments) {
			ret = findNode(segment, children);
			if (ret == null) {
				return null;
			}
			children = ret.getChildren();
		}
		return ret;
	}

	/**
	 * Matches on the exact name; only the first node with that name is ever returned.
	 */
	private SfrTreeNode findNode(String name, List<SfrTreeNode> list) {
		for (SfrTreeNode node : list) {
			if (node.getName().equals(name)) {
				return node;
			}
		}
		return null;
	}

}
