/*
 * Keeps named lists of favorite node paths, keyed by list id. A list must exist through createList
 * before add has any effect; add on an unknown id is silently ignored. Removal and ancestor lookup
 * compare paths segment by segment, so removing a path also removes its descendants.
 */
package com.st.stm32cube.ide.mcu.sfrview.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.core.runtime.Path;

public class SfrFavorites {
	Map<String, List<String>>		fLists;
	
	public SfrFavorites() {
		fLists = new HashMap<String, List<String>>();
	}
	
	/**
	 * No duplicate check, so the same path can be added twice.
	 */
	public void add(String path, String listId) {
		List<String> list = fLists.get(listId);
		if (list != null) {
			list.add(path);
		}
	}

	/**
	 * For example, removing "a/b" from ["a/b", "a/b/c", "a/bc"] removes the first two, and "a/bc"
	 * stays. Matches are collected first so the list is not changed while it is being iterated.
	 */
	public void remove(String path, String listId) {
		List<String> list = fLists.get(listId);
		if (list != null) {
			List<String> childOrSame = new ArrayList<String>();
			for (String favorite : list) {
				if (new Path(path).isPrefixOf(new Path(favorite))) {
					childOrSame.add(favorite);
				}
			}
			for (String toRemove : childOrSame) {
				list.remove(toRemove);
			}
		}
	}

	/**
	 * Returns false and keeps the existing list when the id is already taken.
	 */
	public boolean createList(String listId) {
		boolean ret = true;
		if (fLists.containsKey(listId))	{
			ret = false;
		}
		else {
			fLists.put(listId, new ArrayList<String>());
		}
		return ret;
	}

	public void deleteList(String listId) {
		fLists.remove(listId);
	}
	
	public Map<String, List<String>> getFavorites() {
		return fLists;
	}

	public List<String> getFavorites(String listId) {
		return fLists.get(listId);
	}

	public static boolean isFavorite(String nodeToCheck, List<String> favorites) {
		for (String favorite : favorites) {
			if (favorite.equals(nodeToCheck)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the first proper ancestor in list order: for "a/b/c" with ["a/b/c", "a"], the result
	 * is "a".
	 */
	public static String findAncestor(String nodeToCheck, List<String> favorites) {
		for (String favorite : favorites) {
			if (!Objects.equals(nodeToCheck, favorite) && new Path(favorite).isPrefixOf(new Path(nodeToCheck))) {
				return favorite;
			}
		}
		return null;
	}
	
}
