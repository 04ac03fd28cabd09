/*
 * Widget subtype carrying one extra colour string; its setter returns this for chaining.
 */
package com.taldarex.seene.api.widget;

public class HashtagCollectionWidget extends Widget {

	private static final long serialVersionUID = 2995130377808624042L;

	private String secondColor;

	public String getSecondColor() {
		return secondColor;
	}

	public HashtagCollectionWidget setSecondColor(String secondColor) {
		this.secondColor = secondColor;
		return this;
	}

}
