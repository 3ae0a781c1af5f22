/*
 * Shows the 32 bits of the selected register as buttons between MSB and LSB labels, and turns a
 * button press into a register write. showBitButtons records the active register, enables the
 * buttons that belong to writable bit fields and labels every button with its current bit as 0 or
 * 1. A press maps the button back to its bit index and builds a new register value from
 * activeRegister. That value is handed to the view through requestWriteRegister. The press handler
 * and showBitButtons share activeRegister, so presses act on whatever register was shown last.
 */
package com.st.stm32cube.ide.mcu.sfrview.ui;

import com.st.stm32cube.ide.mcu.sfr.model.SfrBitField;
import com.st.stm32cube.ide.mcu.sfr.model.SfrRegister;
import com.st.stm32cube.ide.mcu.sfr.model.SfrTreeNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SfrRegisterBitWidget extends Composite {

	private List<Button>	bitButtons;
	private SfrRegister		activeRegister	= null;
	private SfrView view;

	public SfrRegisterBitWidget(Composite parent, int style, SfrView view) {
		super(parent, style);
		this.view = view;

		bitButtons = new ArrayList<Button>();

		// Six columns hold the MSB label, the four byte groups and the LSB label in one row.
		GridLayoutFactory.swtDefaults().numColumns(6).margins(0, 3).spacing(3, 0).applyTo(this);
		GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, false).minSize(SWT.DEFAULT, 50).applyTo(this);

		final int BITS_PER_BYTE = 8;
		final int BYTES_PER_REG = 4;

		Label msbLabel = new Label(this, SWT.NONE);
		msbLabel.setText(Messages.MSB);

		Composite[] byteGrps = { new Composite(this, SWT.NONE), new Composite(this, SWT.NONE),
				new Composite(this, SWT.NONE), new Composite(this, SWT.NONE) };

		for (Composite grp : byteGrps) {
			GridLayoutFactory.fillDefaults().numColumns(BITS_PER_BYTE).margins(0, 0).spacing(0, 0).applyTo(grp);
			GridDataFactory.swtDefaults().grab(false, true).applyTo(grp);
		}

		Label lsbLabel = new Label(this, SWT.NONE);
		lsbLabel.setText(Messages.LSB);

		for (int i = 0; i < (BITS_PER_BYTE * BYTES_PER_REG); i++) {
			// i / 8 chooses the group, so buttons 0 to 7 fill the leftmost group next to the MSB
			// label. For example, i = 9 lands in byteGrps[1].
			Button btn = new Button(byteGrps[i / BITS_PER_BYTE], SWT.FLAT);
			btn.setText(" ");
			btn.setSize(10, 10);
			btn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Button btnPressed = (Button) e.getSource();

					// Scans the list to turn the pressed button back into its bit index. After the
					// reversal below, that index counts from the LSB.
					for (int i = 0; i < bitButtons.size(); i++) {
						if (btnPressed.equals(bitButtons.get(i))) {
							bitButtonPressed(i);
						}
					}
				}
			});
			// Buttons are added in MSB-first screen order. The reversal that follows moves the
			// button created at i = 9 to index 31 - 9 = 22, which is bit 22.
			bitButtons.add(btn);
		}

		/* first element of bitButtons must represent the LSB */
		Collections.reverse(bitButtons);
	}

	/**
	 * If pressed, toggle this bit in the active register. If the register is WO,
	 * the value will show 0/1, but in fact it's only a toggle, so the value in the
	 * SFR will always show 0.
	 *
	 * @param bitIdx
	 *            index of the pressed button, starting with 0 at the LSB and 31 at
	 *            MSB
	 */
	private void bitButtonPressed(int bitIdx) {
		long newRegVal = 0;

		if (bitIdx < 0 || bitIdx >= 32) {
			return;
		}
		if (activeRegister == null) {
			return;
		}

		// For a write-only register only a one-bit mask is sent, so bitIdx 5 writes 0x20. For
		// read-write, the current value is XORed, so 0x0F with bitIdx 2 becomes 0x0B. Any other
		// access value does nothing. Any exception while reading drops the press.
		if (activeRegister.getAccessPermission().equals("WO")) {
			newRegVal = 1L << bitIdx;
			commitChange(activeRegister, newRegVal);
		} else if (activeRegister.getAccessPermission().equals("RW")) {
			try {
				newRegVal = activeRegister.getValue().longValue();
				newRegVal = newRegVal ^ (1L << bitIdx);
				commitChange(activeRegister, newRegVal);
			} catch (Exception e) {
				return;
			}
		}
	}

	public void showBitButtons(SfrBitField bf, SfrRegister reg) {

		activeRegister = reg;

		if (reg != null) {

			// With a register selected and no field, every bit of each RW or WO child field
			// becomes pressable, from lsb through msb inclusive. Field bits must lie in 0..31,
			// because get() on the 32-entry list throws otherwise.
			if (bf == null) {
				enableBitButtons(false);

				for (SfrTreeNode n : reg.getChildren()) {
					if (n instanceof SfrBitField) {
						SfrBitField singleBitField = (SfrBitField) n;

						switch (singleBitField.getAccessPermission()) {
						case "RW":
						case "WO":
							break;
						default:
							continue;
						}

						int lsb = singleBitField.getLsb();
						int msb = singleBitField.getMsb();
						for (int bitNo = lsb; bitNo <= msb; bitNo++) {
							bitButtons.get(bitNo).setEnabled(true);
						}
					}
				}
			}

			/* display current register value */
			Long regValAsLong = reg.getValue().longValue();
			if (regValAsLong == null) {
				for (Button b : bitButtons) {
					b.setText(" ");
				}
			} else {
				// Index 0 is the LSB, so bit idx of the value sets the text of button idx.
				for (int idx = 0; idx < bitButtons.size(); idx++) {
					boolean bitState = (regValAsLong & (1 << idx)) != 0;
					bitButtons.get(idx).setText(bitState ? "1" : "0");
				}
			}
		}

		// With a bit field selected, only that field's bits stay enabled, and only if the field is
		// RW. A WO field leaves every button disabled here.
		if (bf != null) {
			enableBitButtons(false);
			int lsb = bf.getLsb();
			int msb = bf.getMsb();

			/* enable bits which belong to selected bitfield */
			switch (bf.getAccessPermission()) {
			case "RW":
				for (int bitNo = lsb; bitNo <= msb; bitNo++) {
					bitButtons.get(bitNo).setEnabled(true);
				}
				break;
			default:
				break;
			}
		}
	}

	private void enableBitButtons(boolean enable) {
		for (Button b : bitButtons) {
			b.setEnabled(enable);
		}
	}

	/**
	 * Also disables each button individually, not just the container.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		enableBitButtons(enabled);
		super.setEnabled(enabled);
	}

	/**
	 * The widget never writes itself; the view performs the write.
	 */
	private void commitChange(SfrRegister reg, long newValInDec) {
		view.requestWriteRegister(reg, newValInDec);
	}
}
