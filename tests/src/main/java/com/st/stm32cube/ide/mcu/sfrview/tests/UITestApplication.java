/*
 * Runs as an Equinox application that reads the -tests class list, starts a watchdog, registers
 * itself as the workbench's test harness, then starts the IDE workbench on the calling thread. The
 * workbench calls runTests, which runs the JUnit classes and stores the Result in fResult. When
 * the workbench's start returns, start reads that field, prints each failure and an "N passed, N
 * failed" line, and picks the exit code.
 */
package com.st.stm32cube.ide.mcu.sfrview.tests;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.testing.ITestHarness;
import org.eclipse.ui.testing.TestableObject;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the IDE workbench and, once it runs, the JUnit 4 classes given with -tests on its UI thread; prints
 * "N passed, N failed" and returns 0 only when all passed.
 */
public class UITestApplication implements IApplication, ITestHarness {

	private TestableObject fTestableObject;
	private final List<Class<?>> fTestClasses = new ArrayList<>();
	/**
	 * Volatile because it is written inside runTest's runnable and read by start after the
	 * workbench returns.
	 */
	private volatile Result fResult;

	@Override
	public Object start(IApplicationContext context) throws Exception {
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		// A "-tests" with no value after it is skipped, and several -tests options add up. Names
		// are comma-separated and trimmed; one that does not load makes start throw.
		for (int i = 0; i + 1 < args.length; i++) {
			if ("-tests".equals(args[i])) { //$NON-NLS-1$
				for (String name : args[i + 1].split(",")) { //$NON-NLS-1$
					fTestClasses.add(getClass().getClassLoader().loadClass(name.trim()));
				}
			}
		}
		Thread watchdog = new Thread(() -> {
			try {
				// 1200_000 ms is 20 minutes. The message keeps the usual summary form, and halt(3)
				// ends the JVM at once without running shutdown hooks.
				Thread.sleep(1200_000L);
				System.out.println("Timed out\n0 passed, 1 failed"); //$NON-NLS-1$
				Runtime.getRuntime().halt(3);
			} catch (InterruptedException e) {
				// finished in time
			}
		});
		// A daemon thread, so it does not keep the JVM alive once the tests end in time.
		watchdog.setDaemon(true);
		watchdog.start();
		fTestableObject = PlatformUI.getTestableObject();
		fTestableObject.setTestHarness(this);
		IConfigurationElement run = Platform.getExtensionRegistry()
				.getExtension(Platform.PI_RUNTIME, Platform.PT_APPLICATIONS, "org.eclipse.ui.ide.workbench") //$NON-NLS-1$
				.getConfigurationElements()[0].getChildren("run")[0]; //$NON-NLS-1$
		((IApplication) run.createExecutableExtension("class")).start(context); //$NON-NLS-1$
		// No Result means runTests never finished its run, which gives exit code 2.
		if (fResult == null) {
			System.out.println("The tests did not run\n0 passed, 1 failed"); //$NON-NLS-1$
			return Integer.valueOf(2);
		}
		for (Failure failure : fResult.getFailures()) {
			System.out.println("FAILED: " + failure.getTestHeader() + "\n" + failure.getTrace()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		int failed = fResult.getFailureCount();
		System.out.println((fResult.getRunCount() - failed) + " passed, " + failed + " failed"); //$NON-NLS-1$ //$NON-NLS-2$
		return fResult.wasSuccessful() ? EXIT_OK : Integer.valueOf(1);
	}

	/** Called by the workbench on another thread once it runs. */
	@Override
	public void runTests() {
		fTestableObject.testingStarting();
		fTestableObject.runTest(() -> fResult = new JUnitCore().run(fTestClasses.toArray(new Class<?>[0])));
		// Waits up to 10 s, checking every 100 ms, for background jobs to finish before the
		// workbench is told testing is over; an interrupt stops the wait early.
		long end = System.currentTimeMillis() + 10_000L;
		while (!Job.getJobManager().isIdle() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				break;
			}
		}
		fTestableObject.testingFinished();
	}

	@Override
	public void stop() {
	}
}
