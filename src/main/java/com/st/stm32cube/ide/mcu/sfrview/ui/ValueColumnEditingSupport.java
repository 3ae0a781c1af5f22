package com.st.stm32cube.ide.mcu.sfrview.ui;

import com.st.stm32cube.ide.mcu.sfr.model.SfrBitField;
import com.st.stm32cube.ide.mcu.sfr.model.SfrHexOrDecimal;
import com.st.stm32cube.ide.mcu.sfr.model.SfrRegister;
import com.st.stm32cube.ide.mcu.sfr.model.SfrTreeNode;
import com.st.stm32cube.ide.mcu.sfr.model.SfrViewUtil;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Edits the Value column in a debug context: the typed value (decimal, 0x hex or 0b binary) is written to the
 * register, a bit field's value into its bits of the register's current value.
 */
public class ValueColumnEditingSupport extends EditingSupport {

	private final SfrView view;
	private final TextCellEditor editor;

	public ValueColumnEditingSupport(TreeViewer viewer, SfrView view) {
		super(viewer);
		this.view = view;
		// One editor serves every row.
		this.editor = new TextCellEditor(viewer.getTree());
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return editor;
	}

	/**
	 * Writable registers (RW or WO) and RW bit fields, of registers 8, 16 or 32 bits wide.
	 */
	@Override
	protected boolean canEdit(Object element) {
		if (!view.inDebugContext()) {
			return false;
		}
		if (element instanceof SfrRegister) {
			SfrRegister reg = (SfrRegister) element;
			String access = reg.getAccessPermission();
			// Access strings compare case-sensitively. A getWordSize of -1 marks a width other
			// than 8, 16 or 32.
			return (access.equals("RW") || access.equals("WO")) && SfrViewHelper.getWordSize(reg) != -1;
		} else if (element instanceof SfrBitField) {
			SfrBitField bf = (SfrBitField) element;
			return bf.getAccessPermission().equals("RW") && SfrViewHelper.getWordSize((SfrRegister) bf.getParent()) != -1;
		}
		return false;
	}

	@Override
	protected Object getValue(Object element) {
		String value = SfrViewUtil.format(((SfrTreeNode) element).getValue(), view.getValueFormat());
		return value == null ? "" : value; //$NON-NLS-1$
	}

	/**
	 * Unchanged text writes nothing, nor does a bit field of a register without a value; illegal or out-of-range
	 * input is refused with an error dialog.
	 */
	@Override
	protected void setValue(Object element, Object value) {
		String text = ((String) value).trim();
		// Compared with the text in the current format, so typing 16 where 0x10 is shown still
		// writes the same value.
		if (text.equals(getValue(element))) {
			return;
		}
		long newValue;
		try {
			newValue = SfrHexOrDecimal.fromString(text).longValue();
		} catch (NumberFormatException e) {
			view.showErrorDialog(Messages.SfrView_VALUE, Messages.ValueColumnEditingSupport_ERROR_ILLEGAL_INPUT);
			return;
		}
		SfrRegister reg;
		int width;
		if (element instanceof SfrBitField) {
			reg = (SfrRegister) ((SfrBitField) element).getParent();
			width = ((SfrBitField) element).getSize();
		} else {
			reg = (SfrRegister) element;
			width = reg.getSize().intValue();
		}
		// Refuses negative values and values wider than the target. Width 4 takes 0 to 15; 16 >>>
		// 4 is 1, so 16 is refused.
		if (newValue < 0 || (newValue >>> width) != 0) {
			view.showErrorDialog(Messages.SfrView_VALUE, Messages.ValueColumnEditingSupport_ERROR_NEW_VALUE_OUT_OF_RANGE);
			return;
		}
		if (element instanceof SfrBitField) {
			int lsb = ((SfrBitField) element).getLsb();
			// Width 3 at lsb 4 gives mask 0x70.
			long mask = ((1L << width) - 1) << lsb;
			Long regValue = reg.getValue().longValue();
			if (regValue == null) {
				return;
			}
			// Read-modify-write on the value last read into the view, not a fresh target read.
			// Register 0xF5 with field value 2 gives (0xF5 & ~0x70) | 0x20 = 0xA5.
			newValue = (regValue & ~mask) | (newValue << lsb);
		}
		// A field edit writes the whole register.
		view.requestWriteRegister(reg, newValue);
	}
}
