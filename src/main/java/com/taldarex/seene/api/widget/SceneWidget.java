/*
 * Widget subtype with one tap target string; its setter returns SceneWidget for chaining.
 */
package com.taldarex.seene.api.widget;

public class SceneWidget extends Widget {

	private static final long serialVersionUID = -5654464990354064832L;

	private String tapTarget;

	public String getTapTarget() {
		return tapTarget;
	}

	public SceneWidget setTapTarget(String tapTarget) {
		this.tapTarget = tapTarget;
		return this;
	}
}
