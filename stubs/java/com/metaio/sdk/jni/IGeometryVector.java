/*
 * Stand-in for the Metaio SDK's IGeometryVector (the AR engine is not served anywhere).
 */
package com.metaio.sdk.jni;

import java.util.ArrayList;
import java.util.List;

public class IGeometryVector {

	private final List<IGeometry> items;

	IGeometryVector(List<IGeometry> items) {
		this.items = new ArrayList<IGeometry>(items);
	}

	public long size() {
		return items.size();
	}

	public IGeometry get(int i) {
		return items.get(i);
	}
}
