/*
 * Widget subtype with a tap target string, set through a setter returning VirtualAlbumWidget for
 * chaining.
 */
package com.taldarex.seene.api.widget;

public class VirtualAlbumWidget extends Widget {

	private static final long serialVersionUID = -7221355180338527034L;

	private String tapTarget;

	public String getTapTarget() {
		return tapTarget;
	}

	public VirtualAlbumWidget setTapTarget(String tapTarget) {
		this.tapTarget = tapTarget;
		return this;
	}

}
