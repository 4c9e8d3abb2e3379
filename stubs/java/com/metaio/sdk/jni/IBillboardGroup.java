/*
 * Stand-in for the Metaio SDK's IBillboardGroup (the AR engine is not served anywhere): it keeps
 * the billboards added to it.
 */
package com.metaio.sdk.jni;

import java.util.ArrayList;
import java.util.List;

public class IBillboardGroup {

	private final List<IGeometry> billboards = new ArrayList<IGeometry>();

	IBillboardGroup() {
	}

	public boolean addBillboard(IGeometry geometry) {
		return billboards.add(geometry);
	}

	public IGeometryVector getBillboards() {
		return new IGeometryVector(billboards);
	}
}
