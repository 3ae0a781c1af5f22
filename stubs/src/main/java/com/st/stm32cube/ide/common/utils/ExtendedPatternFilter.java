/*
 * Replacement of the vendor's tree filter: Eclipse's PatternFilter does the work.
 */
package com.st.stm32cube.ide.common.utils;

import org.eclipse.ui.dialogs.PatternFilter;

public class ExtendedPatternFilter extends PatternFilter {
}
