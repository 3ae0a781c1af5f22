/*
 * Small replacement of CDT DSF's DsfServicesTracker (CDT is not served by any registry): hands out the services of
 * the simulated debug session.
 */
package org.eclipse.cdt.dsf.service;

import java.util.List;

public class DsfServicesTracker {

	private final List<Object> fServices;

	public DsfServicesTracker(List<Object> services) {
		fServices = services;
	}

	/** The session's service of that type, or null. */
	public <V> V getService(Class<V> serviceClass) {
		return fServices.stream().filter(serviceClass::isInstance).map(serviceClass::cast).findFirst().orElse(null);
	}
}
