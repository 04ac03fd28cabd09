/*
 * Widget subtype adding a nullable sortable flag and a reorder URL string, each with a setter that
 * returns this typed as AlbumCollectionWidget for chaining.
 */
package com.taldarex.seene.api.widget;

public class AlbumCollectionWidget extends Widget {

	private static final long serialVersionUID = -7283278571960458722L;

	private Boolean sortable;
	private String patchReorderUrl;

	/**
	 * Returns the Boolean wrapper, so null means the flag was never set.
	 */
	public Boolean isSortable() {
		return sortable;
	}

	public AlbumCollectionWidget setSortable(Boolean sortable) {
		this.sortable = sortable;
		return this;
	}

	public String getPatchReorderUrl() {
		return patchReorderUrl;
	}

	public AlbumCollectionWidget setPatchReorderUrl(String patchReorderUrl) {
		this.patchReorderUrl = patchReorderUrl;
		return this;
	}

}
