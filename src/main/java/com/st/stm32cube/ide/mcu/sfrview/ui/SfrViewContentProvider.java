package com.st.stm32cube.ide.mcu.sfrview.ui;

import com.st.stm32cube.ide.mcu.sfr.model.SfrRegisterModel;
import com.st.stm32cube.ide.mcu.sfr.model.SfrTreeNode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Serves either the full register tree or a favorites-filtered view of it, depending on the
 * current viewer input.
 */
public class SfrViewContentProvider implements IStructuredContentProvider, ITreeContentProvider {

	private Object	fCurrentInput	= null;

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof SfrRegisterModel) {
			SfrRegisterModel model = (SfrRegisterModel) inputElement;
			// The invisible root is not shown; its children are the top-level elements.
			return model.getInvisibleRoot().getChildren().toArray();
		} else if (inputElement instanceof SfrViewFavoritesModel) {
			SfrViewFavoritesModel model = (SfrViewFavoritesModel) inputElement;
			// Goes through getChildren so top-level nodes are filtered too; this relies on
			// inputChanged having stored the favorites model first.
			return getChildren(model.getRegisterModel().getInvisibleRoot());
		} else {
			return getChildren(inputElement);
		}
	}

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Kept because getChildren chooses between full and filtered children by the input's type.
		fCurrentInput = newInput;
	}

	@Override
	public Object[] getChildren(Object element) {

		if (element instanceof SfrTreeNode) {
			if (fCurrentInput instanceof SfrRegisterModel) {
				return ((SfrTreeNode) element).getChildren().toArray();
			} else if (fCurrentInput instanceof SfrViewFavoritesModel) {
				SfrViewFavoritesModel model = (SfrViewFavoritesModel) fCurrentInput;
				List<SfrTreeNode> allNodes = ((SfrTreeNode) element).getChildren();
				List<SfrTreeNode> favoritesNodes = new ArrayList<>();

				for (SfrTreeNode nodeToCheck : allNodes) {
					if (checkIfFavorite(nodeToCheck.getPath(), model.getFavorites())) {
						favoritesNodes.add(nodeToCheck);
					}
				}
				return favoritesNodes.toArray();
			}
		}
		// Non-tree elements, or an input of any other type, yield no children.
		return new Object[0];
	}

	/**
	 * Checks if a node is a favorite or not.
	 *
	 * @param node
	 *            the search term
	 * @param list
	 *            the list to search in
	 * @return {@code true} iff the search term is either a favorite or a parent of a
	 *         favorite or a child of a favorite. {@code false} otherwise
	 */
	boolean checkIfFavorite(String node, List<String> list) {
		// An empty list makes every node a non-favorite.
		for (String favorite : list) {
			if (checkIfFavorite(node, favorite)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares by path segment: favorite a/b matches a (parent), a/b and a/b/c (child), but not
	 * a/bc.
	 */
	boolean checkIfFavorite(String node, String favorite) {
		/*
		 * use eclipse's Path class to treat the path strings like FS paths with the
		 * nice isPrefixOf() feature which checks segment wise!
		 */
		Path favoritePath = new Path(favorite);
		Path nodePath = new Path(node);

		if (favoritePath.isPrefixOf(nodePath)) { // a child of the favorite is also shown, if the favorite is a container
			return true;
		}
		if (nodePath.isPrefixOf(favoritePath)) { // a parent of the favorite is also shown, whose leaf is the favorite
													// itself
			return true;
		}
		return false;
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof SfrTreeNode) {
			return ((SfrTreeNode) element).getParent();
		} else {
			return null;
		}
	}

	@Override
	public boolean hasChildren(Object element) {
		if (element instanceof SfrTreeNode) {
			return ((SfrTreeNode) element).hasChildren();
		} else {
			return false;
		}
	}

	public void initialize() {
	}
}
