package com.st.stm32cube.ide.mcu.sfrview.ui;

/**
 * Helper class managing attributes of a tab in SfrView.
 *
 *
 */
public class SfrTabInfo {
	/**
	 * the tab's id
	 */
	private String				fId;

	/**
	 * the tab's text
	 */
	private String				fLabel;

	/**
	 * the tab's respective SfrTreeViewer which contains the actual tree view
	 * widgets and content provider
	 */
	private SfrView.SfrTreeViewer		fViewer;


	/**
	 * Plain holder; getViewer returns the same viewer passed in here, so the tab and this object
	 * share it.
	 */
	public SfrTabInfo(String id, String label, SfrView.SfrTreeViewer viewer) {
		super();
		this.fId = id;
		this.fLabel = label;
		this.fViewer = viewer;
	}

	public String getId() {
		return fId;
	}

	public String getLabel() {
		return fLabel;
	}

	public SfrView.SfrTreeViewer getViewer() {
		return fViewer;
	}

}
