package com.st.stm32cube.ide.mcu.sfrview.ui;

import static org.junit.Assert.assertNotNull;

import org.eclipse.ui.PlatformUI;
import org.junit.Test;

public class SmokeTest {
	@Test
	public void opens() throws Exception {
		assertNotNull(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.st.stm32cube.ide.mcu.sfrview.ui.SfrView"));
	}
}
