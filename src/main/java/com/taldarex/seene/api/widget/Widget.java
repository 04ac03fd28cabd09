/*
 * Base record for a display widget. It carries an id, a content type, a list of WidgetContent
 * items, title and body text with their colours, a data source URL with timing values, and
 * creation and update dates. It implements Serializable, and Gson reads the id from the JSON key
 * identifier. Every setter returns this so calls can be chained, and subclasses add their own
 * fields with setters that return the subclass type.
 */
package com.taldarex.seene.api.widget;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Widget implements Serializable {

	private static final long serialVersionUID = -9219346827994419742L;

	/**
	 * Constant type names. Nothing in this class reads them or checks contentType against them, so
	 * contentType accepts any string.
	 */
	public static final String TYPE_MESSAGE = "message";
	public static final String TYPE_SPACER = "spacer";
	public static final String TYPE_SINGLE_SCENE = "single_scene";
	public static final String TYPE_VIRTUAL_ALBUM = "virtual_album";
	public static final String TYPE_USER_COLLECTION = "user_collection";
	public static final String TYPE_ALBUM_COLLECTION = "album_collection";
	public static final String TYPE_HASHTAG_COLLECTION = "hashtag_collection";

	/**
	 * Gson maps the JSON key identifier onto this field, while the Java accessors still use the
	 * name id.
	 */
	@SerializedName("identifier")
	private String id;

	private String contentType;
	/**
	 * Held and returned by reference: the getter hands back the same list, so a caller's changes
	 * to it show up in this widget.
	 */
	private List<WidgetContent> contents;

	private String title;
	private String titleTextColor;
	private String titleBackgroundColor;
	private String body;
	private String bodyTextColor;
	private String bodyBackgroundColor;

	private String datasourceUrl;
	/**
	 * Date fields keep the exact object passed in and return it as is, so a caller changing a
	 * returned Date changes this widget.
	 */
	private Date dataRequestedAt;
	/**
	 * Integer, not int, so an absent value stays null after deserialisation instead of becoming
	 * zero.
	 */
	private Integer dismissAfterInterval;
	private Integer expirationInterval;

	private Date createdAt;
	private Date updatedAt;

	public String getId() {
		return id;
	}

	/**
	 * Setters return Widget, so a chain started on a subclass loses the subclass type after the
	 * first inherited setter.
	 */
	public Widget setId(String id) {
		this.id = id;
		return this;
	}

	public String getContentType() {
		return contentType;
	}

	public Widget setContentType(String contentType) {
		this.contentType = contentType;
		return this;
	}

	public List<WidgetContent> getContents() {
		return contents;
	}

	public Widget setContents(List<WidgetContent> contents) {
		this.contents = contents;
		return this;
	}

	public String getTitle() {
		return title;
	}

	public Widget setTitle(String title) {
		this.title = title;
		return this;
	}

	public String getTitleTextColor() {
		return titleTextColor;
	}

	public Widget setTitleTextColor(String titleTextColor) {
		this.titleTextColor = titleTextColor;
		return this;
	}

	public String getTitleBackgroundColor() {
		return titleBackgroundColor;
	}

	public Widget setTitleBackgroundColor(String titleBackgroundColor) {
		this.titleBackgroundColor = titleBackgroundColor;
		return this;
	}

	public String getBody() {
		return body;
	}

	public Widget setBody(String body) {
		this.body = body;
		return this;
	}

	public String getBodyTextColor() {
		return bodyTextColor;
	}

	public Widget setBodyTextColor(String bodyTextColor) {
		this.bodyTextColor = bodyTextColor;
		return this;
	}

	public String getBodyBackgroundColor() {
		return bodyBackgroundColor;
	}

	public Widget setBodyBackgroundColor(String bodyBackgroundColor) {
		this.bodyBackgroundColor = bodyBackgroundColor;
		return this;
	}

	public String getDatasourceUrl() {
		return datasourceUrl;
	}

	public Widget setDatasourceUrl(String datasourceUrl) {
		this.datasourceUrl = datasourceUrl;
		return this;
	}

	public Integer getExpirationInterval() {
		return expirationInterval;
	}

	public Widget setExpirationInterval(Integer expirationInterval) {
		this.expirationInterval = expirationInterval;
		return this;
	}

	public Integer getDismissAfterInterval() {
		return dismissAfterInterval;
	}

	public Widget setDismissAfterInterval(Integer dismissAfterInterval) {
		this.dismissAfterInterval = dismissAfterInterval;
		return this;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public Widget setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
		return this;
	}

	public Date getUpdatedAt() {
		return updatedAt;
	}

	public Widget setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
		return this;
	}

	public Date getDataRequestedAt() {
		return dataRequestedAt;
	}

	public Widget setDataRequestedAt(Date dataRequestedAt) {
		this.dataRequestedAt = dataRequestedAt;
		return this;
	}

}
