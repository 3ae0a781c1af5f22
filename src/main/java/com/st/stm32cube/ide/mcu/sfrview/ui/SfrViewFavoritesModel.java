/*
 * Pairs a list of favorite path strings with the register model as a tree input. The content
 * provider shows only model nodes whose paths are a favorite or lie above or below one.
 */
package com.st.stm32cube.ide.mcu.sfrview.ui;

import com.st.stm32cube.ide.mcu.sfr.model.SfrRegisterModel;

import java.util.List;

/**
 * Data structure of a SFR View Favorites Model.
 *
 *
 */
public class SfrViewFavoritesModel {
	private List<String> fFavorites;
	private SfrRegisterModel fRegisterModel;

	public SfrViewFavoritesModel(List<String> favorites, SfrRegisterModel registerModel) {
		super();
		this.fFavorites = favorites;
		this.fRegisterModel = registerModel;
	}

	public List<String> getFavorites() {
		return fFavorites;
	}

	public SfrRegisterModel getRegisterModel() {
		return fRegisterModel;
	}
}
