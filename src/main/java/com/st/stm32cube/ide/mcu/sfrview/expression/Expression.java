/*
 * Parses a disableCondition string with the generated ANTLR lexer and parser, then computes it as
 * 64-bit integers from values read on the target. The constructor first empties the static read
 * cache if the suspend time it belongs to differs from the given one. It then evaluates once and
 * keeps the outcome for getResult. Evaluator pushes literals and register or bit-field values onto
 * a stack, and its operator callbacks replace the top two values with their result. Any runtime
 * exception during parsing or evaluation makes the result INVALID.
 */
package com.st.stm32cube.ide.mcu.sfrview.expression;

import com.st.stm32cube.ide.mcu.sfr.model.SfrBitField;
import com.st.stm32cube.ide.mcu.sfr.model.SfrHexOrDecimal;
import com.st.stm32cube.ide.mcu.sfr.model.SfrRegister;
import com.st.stm32cube.ide.mcu.sfr.model.SfrTreeNode;
import com.st.stm32cube.ide.mcu.sfrview.ITargetDataProvider;
import com.st.stm32cube.ide.mcu.sfrview.expression.antlr.DisableConditionBaseListener;
import com.st.stm32cube.ide.mcu.sfrview.expression.antlr.DisableConditionLexer;
import com.st.stm32cube.ide.mcu.sfrview.expression.antlr.DisableConditionParser;
import com.st.stm32cube.ide.mcu.sfrview.ui.SfrViewHelper;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.LongBinaryOperator;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.misc.NotNull;
import org.antlr.v4.runtime.misc.ParseCancellationException;
import org.antlr.v4.runtime.tree.ParseTreeWalker;

/**
 * Evaluates a peripheral's disableCondition on the target. Registers referenced by the condition are read through
 * the data provider; what was read is reused while the time of the last suspend stays the same.
 */
public class Expression {

	public enum ResType {
		TRUE, FALSE, INVALID
	}

	// Values read from the target (key: address and byte count) during the halt at fCacheTime.
	private static final Map<String, Long> fReadCache = new HashMap<>();
	/**
	 * Suspend time the cached reads belong to; shared by all instances and guarded by fReadCache's
	 * lock.
	 */
	private static long fCacheTime;

	private final ITargetDataProvider fDataProvider;
	private final SfrTreeNode fRoot;
	private final ResType fResult;

	public Expression(ITargetDataProvider dataProvider, SfrTreeNode root, String condition, long timeOfLastSuspend) {
		fDataProvider = dataProvider;
		fRoot = root;
		// Any different time, newer or older, discards every cached read.
		synchronized (fReadCache) {
			if (fCacheTime != timeOfLastSuspend) {
				fReadCache.clear();
				fCacheTime = timeOfLastSuspend;
			}
		}
		fResult = evaluate(condition);
	}

	/**
	 * @return TRUE for a non-zero result, FALSE for zero, INVALID for a syntax error, an unknown register or field,
	 *         or a failed read
	 */
	public ResType getResult() {
		return fResult;
	}

	private ResType evaluate(String condition) {
		BaseErrorListener failOnError = new BaseErrorListener() {
			@Override
			public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPositionInLine,
					String msg, RecognitionException e) {
				throw new ParseCancellationException(msg);
			}
		};
		try {
			DisableConditionLexer lexer = new DisableConditionLexer(CharStreams.fromString(condition));
			// ANTLR's default console listener only prints errors and lets the parser recover into
			// a partial tree, whereas failOnError aborts.
			lexer.removeErrorListeners();
			lexer.addErrorListener(failOnError);
			DisableConditionParser parser = new DisableConditionParser(new CommonTokenStream(lexer));
			parser.removeErrorListeners();
			parser.addErrorListener(failOnError);
			Evaluator evaluator = new Evaluator();
			ParseTreeWalker.DEFAULT.walk(evaluator, parser.disableCondition());
			// Rule exits fire children first, so operands are on the stack before their operator,
			// and the condition's value ends on top.
			return evaluator.fStack.pop() != 0 ? ResType.TRUE : ResType.FALSE;
		} catch (RuntimeException e) {
			// This catches ParseCancellationException, IllegalArgumentException for unknown names,
			// ClassCastException and NumberFormatException alike.
			return ResType.INVALID;
		}
	}

	/**
	 * Reads a word from the target, or takes it from what was read during this halt.
	 */
	private long read(String address, int nrBytes) {
		// The key joins the address text and width, e.g. "0x40000000:4", so the same address with
		// another width or spelling is a separate entry.
		String key = address + ":" + nrBytes; //$NON-NLS-1$
		synchronized (fReadCache) {
			Long value = fReadCache.get(key);
			if (value == null) {
				// Only uncached keys reach the target, so a register named twice during one halt
				// is read once. The string must parse as a decimal long, or the result becomes
				// INVALID.
				value = Long.valueOf(SfrViewHelper.rawToValueString(fDataProvider.readMemory(address, nrBytes)));
				fReadCache.put(key, value);
			}
			return value;
		}
	}

	private SfrTreeNode child(SfrTreeNode parent, String name) {
		// The first child whose name matches exactly wins; no match throws, which ends as INVALID.
		return parent.getChildren().stream().filter(c -> c.getName().equals(name)).findFirst()
				.orElseThrow(() -> new IllegalArgumentException("Unknown: " + name)); //$NON-NLS-1$
	}

	/**
	 * Walks the parse tree bottom-up over a value stack.
	 */
	private class Evaluator extends DisableConditionBaseListener {

		private final Deque<Long> fStack = new ArrayDeque<>();

		/**
		 * The right operand was pushed last, so it is popped first: for 1 << 3, right is 3, left
		 * is 1, and 8 is pushed.
		 */
		private void binary(LongBinaryOperator op) {
			long right = fStack.pop();
			fStack.push(op.applyAsLong(fStack.pop(), right));
		}

		@Override
		public void exitVar(@NotNull DisableConditionParser.VarContext ctx) {
			// The peripheral is searched among the peripherals of every device under the root. The
			// second name is a register of it, and an optional third is a bit field of that
			// register.
			SfrTreeNode periph = fRoot.getChildren().stream().flatMap(device -> device.getChildren().stream())
					.filter(p -> p.getName().equals(ctx.ID(0).getText())).findFirst()
					.orElseThrow(() -> new IllegalArgumentException("Unknown: " + ctx.ID(0).getText())); //$NON-NLS-1$
			SfrRegister reg = (SfrRegister) child(periph, ctx.ID(1).getText());
			long value = read(SfrViewHelper.getRegisterAddress(reg), SfrViewHelper.getWordSize(reg));
			if (ctx.ID().size() > 2) {
				SfrBitField field = (SfrBitField) child(reg, ctx.ID(2).getText());
				// This keeps size bits starting at lsb: for 0xA5 with lsb 4 and size 3, 0xA5 >>> 4
				// is 0xA, and masking with 0b111 gives 2.
				value = (value >>> field.getLsb()) & ((1L << field.getSize()) - 1);
			}
			fStack.push(value);
		}

		@Override
		public void exitNumber(@NotNull DisableConditionParser.NumberContext ctx) {
			fStack.push(Long.parseLong(ctx.getText()));
		}

		@Override
		public void exitHex(@NotNull DisableConditionParser.HexContext ctx) {
			// The two-character prefix is dropped, so "0x1F" gives 31; digits beyond
			// Long.MAX_VALUE throw.
			fStack.push(Long.parseLong(ctx.getText().substring(2), 16));
		}

		@Override
		public void exitBinary(@NotNull DisableConditionParser.BinaryContext ctx) {
			fStack.push(Long.parseLong(ctx.getText().substring(2), 2));
		}

		@Override
		public void exitAddr(@NotNull DisableConditionParser.AddrContext ctx) {
			// the memory word at the address that follows '*'
			fStack.push(read(SfrHexOrDecimal.fromString(ctx.getText().substring(1)).hexString(), 4));
		}

		@Override
		public void exitOpLShift(@NotNull DisableConditionParser.OpLShiftContext ctx) {
			// Java uses only the low six bits of the shift distance, so 1 << 64 yields 1.
			binary((a, b) -> a << b);
		}

		@Override
		public void exitOpRShift(@NotNull DisableConditionParser.OpRShiftContext ctx) {
			binary((a, b) -> a >>> b);
		}

		@Override
		public void exitOpEq(@NotNull DisableConditionParser.OpEqContext ctx) {
			// Comparisons push 1 or 0, so they combine with the other operators.
			binary((a, b) -> a == b ? 1 : 0);
		}

		@Override
		public void exitOpNeq(@NotNull DisableConditionParser.OpNeqContext ctx) {
			binary((a, b) -> a != b ? 1 : 0);
		}

		@Override
		public void exitOpBwAnd(@NotNull DisableConditionParser.OpBwAndContext ctx) {
			binary((a, b) -> a & b);
		}

		@Override
		public void exitOpBwOr(@NotNull DisableConditionParser.OpBwOrContext ctx) {
			binary((a, b) -> a | b);
		}

		@Override
		public void exitOpLogAnd(@NotNull DisableConditionParser.OpLogAndContext ctx) {
			// Both subtrees were already walked, so neither side short-circuits and every register
			// named is read.
			binary((a, b) -> a != 0 && b != 0 ? 1 : 0);
		}

		@Override
		public void exitOpLogOr(@NotNull DisableConditionParser.OpLogOrContext ctx) {
			binary((a, b) -> a != 0 || b != 0 ? 1 : 0);
		}
	}
}
