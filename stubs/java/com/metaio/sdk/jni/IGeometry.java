/*
 * Stand-in for the Metaio SDK's IGeometry (the AR engine is not served anywhere): a geometry
 * keeps its texture, name, LLA translation and visibility; nothing is rendered.
 */
package com.metaio.sdk.jni;

public class IGeometry {

	public static final int ANCHOR_TR = 0x12;

	private final String texturePath;
	private final boolean billboard;
	private String name = "";
	private LLACoordinate translationLLA;
	private boolean visible = true;

	IGeometry(String texturePath, boolean billboard) {
		this.texturePath = texturePath;
		this.billboard = billboard;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public LLACoordinate getTranslationLLA() {
		return translationLLA;
	}

	public void setTranslationLLA(LLACoordinate translation) {
		translationLLA = translation;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
