/*
 * Widget subtype adding an accessory type, button label, tap target and maximum activation count,
 * all nullable. Its setters return this typed as MessageWidget, so in a chain they must come
 * before inherited setters, which return the Widget type.
 */
package com.taldarex.seene.api.widget;

public class MessageWidget extends Widget {

	private static final long serialVersionUID = -8260520674290069577L;

	private String accessoryType;
	private String buttonLabel;
	private String tapTarget;
	private Integer maxActivations;

	public String getAccessoryType() {
		return accessoryType;
	}

	public MessageWidget setAccessoryType(String accessoryType) {
		this.accessoryType = accessoryType;
		return this;
	}

	public String getButtonLabel() {
		return buttonLabel;
	}

	public MessageWidget setButtonLabel(String buttonLabel) {
		this.buttonLabel = buttonLabel;
		return this;
	}

	public String getTapTarget() {
		return tapTarget;
	}

	public MessageWidget setTapTarget(String tapTarget) {
		this.tapTarget = tapTarget;
		return this;
	}

	/**
	 * Integer wrapper, so null means no value was set rather than zero.
	 */
	public Integer getMaxActivations() {
		return maxActivations;
	}

	public MessageWidget setMaxActivations(Integer maxActivations) {
		this.maxActivations = maxActivations;
		return this;
	}

}
