/*
 * Holds one item shown in a widget. Its fields are text such as body, label and button label,
 * image and tap targets, a template name, a priority, a visibility flag and a request date, plus
 * optional links to a hashtag, scene, user, nested widget or album. It is Serializable, and each
 * setter returns this for chaining. toString prints only id, body, label, priority and visible.
 */
package com.taldarex.seene.api.widget;

import com.taldarex.seene.api.Album;
import com.taldarex.seene.api.Hashtag;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.api.User;

import java.io.Serializable;
import java.util.Date;

public class WidgetContent implements Serializable {

	private static final long serialVersionUID = -7016621019538994624L;

	private String id;

	private String body;

	private String buttonLabel;
	private String imageTarget;
	private String imageUrl;
	private String label;

	private Hashtag hashtag;
	private Scene scene;
	private User user;
	/**
	 * A nested Widget; since Widget holds a list of WidgetContent, items and widgets can form a
	 * tree.
	 */
	private Widget widget;
	private Album album;

	/**
	 * Integer wrapper that is null when unset, so comparing or sorting items by it after unboxing
	 * throws NullPointerException for such items.
	 */
	private Integer priority;
	private Date requestedAt;

	private String tapTarget;
	private String template;

	private Boolean visible;

	public String getId() {
		return id;
	}

	public WidgetContent setId(String id) {
		this.id = id;
		return this;
	}

	public String getBody() {
		return body;
	}

	public WidgetContent setBody(String body) {
		this.body = body;
		return this;
	}

	public String getButtonLabel() {
		return buttonLabel;
	}

	public WidgetContent setButtonLabel(String buttonLabel) {
		this.buttonLabel = buttonLabel;
		return this;
	}

	public String getImageTarget() {
		return imageTarget;
	}

	public WidgetContent setImageTarget(String imageTarget) {
		this.imageTarget = imageTarget;
		return this;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public WidgetContent setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
		return this;
	}

	public String getLabel() {
		return label;
	}

	public WidgetContent setLabel(String label) {
		this.label = label;
		return this;
	}

	public Integer getPriority() {
		return priority;
	}

	public WidgetContent setPriority(Integer priority) {
		this.priority = priority;
		return this;
	}

	public Date getRequestedAt() {
		return requestedAt;
	}

	/**
	 * Stores the caller's Date object itself, so later changes to that Date show in this item.
	 */
	public WidgetContent setRequestedAt(Date requestedAt) {
		this.requestedAt = requestedAt;
		return this;
	}

	public String getTapTarget() {
		return tapTarget;
	}

	public WidgetContent setTapTarget(String tapTarget) {
		this.tapTarget = tapTarget;
		return this;
	}

	public String getTemplate() {
		return template;
	}

	public WidgetContent setTemplate(String template) {
		this.template = template;
		return this;
	}

	/**
	 * Returns the Boolean wrapper; using it directly in an if statement throws
	 * NullPointerException when visibility was never set.
	 */
	public Boolean isVisible() {
		return visible;
	}

	public WidgetContent setVisible(Boolean visible) {
		this.visible = visible;
		return this;
	}

	public Album getAlbum() {
		return album;
	}

	public WidgetContent setAlbum(Album album) {
		this.album = album;
		return this;
	}

	public Scene getScene() {
		return scene;
	}

	public WidgetContent setScene(Scene scene) {
		this.scene = scene;
		return this;
	}

	public User getUser() {
		return user;
	}

	public WidgetContent setUser(User user) {
		this.user = user;
		return this;
	}

	public Widget getWidget() {
		return widget;
	}

	public WidgetContent setWidget(Widget widget) {
		this.widget = widget;
		return this;
	}

	public Hashtag getHashtag() {
		return hashtag;
	}

	public WidgetContent setHashtag(Hashtag hashtag) {
		this.hashtag = hashtag;
		return this;
	}

	/**
	 * Leaves out the linked objects and URLs, which keeps the string short and avoids calling
	 * toString on the nested widget, user or other links; null fields print as null.
	 */
	@Override
	public String toString() {
		return getClass().getSimpleName() + "{" + "id=" + id + ", body=" + body + ", label=" + label + ", priority="
				+ priority + ", visible=" + visible + "}";
	}

}
