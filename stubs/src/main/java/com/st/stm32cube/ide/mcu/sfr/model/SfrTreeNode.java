/*
 * Stand-in for the vendor's register model (not available outside its IDE): a node of the register tree.
 */
package com.st.stm32cube.ide.mcu.sfr.model;

import java.util.ArrayList;
import java.util.List;

public class SfrTreeNode {

	public static final String NODE_PATH_SEPARATOR = "/";

	private final String fName;
	private final String fDescription;
	private final SfrTreeNode fParent;
	private final List<SfrTreeNode> fChildren = new ArrayList<>();
	private SfrHexOrDecimal fValue = SfrHexOrDecimal.NO_VALUE;
	private boolean fDirty;

	public SfrTreeNode(SfrTreeNode parent, String name, String description) {
		fParent = parent;
		fName = name;
		fDescription = description;
		if (parent != null) {
			parent.fChildren.add(this);
		}
	}

	public String getName() {
		return fName;
	}

	public String getDescription() {
		return fDescription;
	}

	public SfrTreeNode getParent() {
		return fParent;
	}

	public List<SfrTreeNode> getChildren() {
		return fChildren;
	}

	public boolean hasChildren() {
		return !fChildren.isEmpty();
	}

	/** The names from the device down, joined by NODE_PATH_SEPARATOR. */
	public String getPath() {
		if (fParent == null || fParent.getName().isEmpty()) {
			return fName;
		}
		return fParent.getPath() + NODE_PATH_SEPARATOR + fName;
	}

	public SfrHexOrDecimal getValue() {
		return fValue;
	}

	/** Marks the node dirty when a defined value changes to a different defined one. */
	public void setValue(SfrHexOrDecimal value) {
		if (fValue.isDefined() && value.isDefined() && !fValue.equals(value)) {
			fDirty = true;
		}
		fValue = value;
	}

	public boolean isDirty() {
		return fDirty;
	}

	public void setDirty(boolean dirty) {
		fDirty = dirty;
	}

	@Override
	public String toString() {
		return fName;
	}
}
