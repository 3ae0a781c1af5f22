/*
 * Bundles a favorites store and a per-node property store into one object that is written to and
 * read back from JSON with Gson.
 */
package com.st.stm32cube.ide.mcu.sfrview.state;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class ProjectState {
	private SfrFavorites		fFavorites;
	private SfrProperties		fProperties;
	
	public ProjectState() {
		fFavorites = new SfrFavorites();
		fProperties = new SfrProperties();
	}

	public SfrFavorites getFavorites() {
		return fFavorites;
	}

	public SfrProperties getProperties() {
		return fProperties;
	}

	public static String toJson(ProjectState state) {
		return new Gson().toJson(state);
	}

	public static ProjectState fromJson(String json) {
		ProjectState state = null;
		try {
			state = new Gson().fromJson(json, ProjectState.class);
		} catch (JsonSyntaxException e) {

		}
		// A syntax error is swallowed, and a null result from Gson is also replaced by a new empty
		// state, so callers never receive null.
		return state != null ? state : new ProjectState();
	}
	
}
