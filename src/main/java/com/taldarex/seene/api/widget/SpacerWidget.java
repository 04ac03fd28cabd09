/*
 * Widget subtype carrying a nullable Integer height; its setter returns this typed as
 * SpacerWidget.
 */
package com.taldarex.seene.api.widget;

public class SpacerWidget extends Widget {

	private static final long serialVersionUID = -4508867805723016214L;

	private Integer height;

	public Integer getHeight() {
		return height;
	}

	public SpacerWidget setHeight(Integer height) {
		this.height = height;
		return this;
	}

}
