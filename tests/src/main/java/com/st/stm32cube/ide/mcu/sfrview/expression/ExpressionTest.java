/*
 * Evaluates disable-condition expressions against a small register tree and a fake target, and
 * checks the TRUE, FALSE or INVALID result. The constructor builds device D with peripheral P
 * (base 0x1000), register R at offset 0 with field F on bits 4 to 7, and register GONE at offset
 * 0x100. The fake target answers only reads at "0x1000" and records every address it is asked for,
 * so tests can count reads.
 */
package com.st.stm32cube.ide.mcu.sfrview.expression;

import static org.junit.Assert.assertEquals;

import com.st.stm32cube.ide.mcu.sfr.model.SfrBitField;
import com.st.stm32cube.ide.mcu.sfr.model.SfrDevice;
import com.st.stm32cube.ide.mcu.sfr.model.SfrHexOrDecimal;
import com.st.stm32cube.ide.mcu.sfr.model.SfrPeripheral;
import com.st.stm32cube.ide.mcu.sfr.model.SfrRegister;
import com.st.stm32cube.ide.mcu.sfr.model.SfrTreeNode;
import com.st.stm32cube.ide.mcu.sfrview.ITargetDataProvider;
import com.st.stm32cube.ide.mcu.sfrview.expression.Expression.ResType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.mi.service.command.output.MIDataReadMemoryInfo;
import org.eclipse.debug.core.model.MemoryByte;
import org.junit.Test;

/**
 * Evaluation of disable conditions on a target whose word at 0x1000 (P->R) holds 0x5A.
 */
public class ExpressionTest {

	private final SfrTreeNode fRoot = new SfrTreeNode(null, "", "");
	/**
	 * JUnit makes a new instance for each test, so this list starts empty in every test.
	 */
	private final List<String> fReads = new ArrayList<>();
	/**
	 * The halt stamp given to each Expression; readsAreReusedWithinOneHalt raises it to start a
	 * new halt.
	 */
	private long fHalt = System.nanoTime();
	private final ITargetDataProvider fTarget = new ITargetDataProvider() {
		@Override
		public MemoryByte[] readMemory(String address, int nrBytes) {
			fReads.add(address);
			// Bytes 5A 00 00 00 must give 0x5A, so the first byte is the lowest. Any other
			// address, such as GONE's 0x1100, gets null.
			return address.equals("0x1000") ? new MemoryByte[] { new MemoryByte((byte) 0x5A), new MemoryByte((byte) 0),
					new MemoryByte((byte) 0), new MemoryByte((byte) 0) } : null;
		}

		@Override
		public void readMemory(String address, int nrBytes, DataRequestMonitor<MIDataReadMemoryInfo> rm) {
			// The asynchronous read throws, so a test fails if evaluation ever takes that path.
			throw new UnsupportedOperationException();
		}
	};

	public ExpressionTest() {
		SfrDevice device = new SfrDevice(fRoot, "D", "", "1");
		SfrPeripheral p = new SfrPeripheral(device, "P", "", SfrHexOrDecimal.fromString("0x1000"), null);
		SfrHexOrDecimal size = SfrHexOrDecimal.fromString("32");
		SfrRegister r = new SfrRegister(p, "R", "", SfrHexOrDecimal.fromString("0"), size, "RW", size, size, "");
		new SfrBitField(r, "F", "", 4, 7, "RW", "");
		new SfrRegister(p, "GONE", "", SfrHexOrDecimal.fromString("0x100"), size, "RW", size, size, "");
	}

	private ResType eval(String condition) {
		return new Expression(fTarget, fRoot, condition, fHalt).getResult();
	}

	@Test
	public void operatorsFollowCPrecedence() {
		// 2 == 2 is 1, and 1 | 1 is 1; grouped as (1 | 2) == 2 it becomes 3 == 2, false.
		assertEquals(ResType.TRUE, eval("1 | 2 == 2")); // 1 | (2 == 2)
		assertEquals(ResType.TRUE, eval("2 & 1 << 1")); // 2 & (1 << 1)
		assertEquals(ResType.TRUE, eval("1 || 1 && 0")); // 1 || (1 && 0)
		// Left to right: 1 != 1 is 0, then 0 == 0 is 1, then 1 && 0 is 0.
		assertEquals(ResType.FALSE, eval("1 != 1 == 0 && 0"));
		// 8 >> 3 is 1, and the shift binds tighter than ==.
		assertEquals(ResType.TRUE, eval("8 >> 3 == 0b1"));
	}

	@Test
	public void parenthesesGroupFirst() {
		assertEquals(ResType.FALSE, eval("(1 | 2) == 2"));
		assertEquals(ResType.FALSE, eval("(2 & 1) << 1"));
		assertEquals(ResType.FALSE, eval("(1 || 1) && 0"));
	}

	@Test
	public void registersAndFieldsAreReadFromTheTarget() {
		assertEquals(ResType.TRUE, eval("P->R == 0x5A"));
		// Bits 7..4 of 0x5A (0101 1010) are 0101, which is 5.
		assertEquals(ResType.TRUE, eval("P->R->F == 5"));
		// A star reads the word at a literal address; 0x5A is 90.
		assertEquals(ResType.TRUE, eval("*0x1000 == 90"));
		// 5 & 2 is 0, so the result is FALSE.
		assertEquals(ResType.FALSE, eval("P->R->F & 0b10"));
	}

	@Test
	public void readsAreReusedWithinOneHalt() {
		// Both expressions need the word at 0x1000, and the field takes its bits from the
		// register's read, so only one address is recorded.
		eval("P->R == 1");
		eval("P->R->F == 1");
		assertEquals(1, fReads.size());
		// A new halt stamp makes the next evaluation read the target again.
		fHalt++;
		eval("P->R == 1");
		assertEquals(2, fReads.size());
	}

	@Test
	public void errorsGiveInvalid() {
		// In order: a missing operand, an unknown operator, an unknown register, an unknown
		// peripheral, an unknown field, and a register whose read returns null.
		assertEquals(ResType.INVALID, eval("P->R =="));
		assertEquals(ResType.INVALID, eval("P->R $ 1"));
		assertEquals(ResType.INVALID, eval("P->X == 1"));
		assertEquals(ResType.INVALID, eval("Q->R == 1"));
		assertEquals(ResType.INVALID, eval("P->R->G == 1"));
		assertEquals(ResType.INVALID, eval("P->GONE == 1"));
	}
}
