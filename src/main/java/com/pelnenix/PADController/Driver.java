/*
 * Immutable pair of a driver name and its device root path.
 */
package com.pelnenix.PADController;

public class Driver {
	public final String mDriverName;
	public final String mDeviceRoot;

	public Driver(String name, String root) {
		mDriverName = name;
		mDeviceRoot = root;
	}
}
