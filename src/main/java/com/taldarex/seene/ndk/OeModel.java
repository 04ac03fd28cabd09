/*
 * Serializable pair of a Texture and a DepthMap; the first constructor wraps raw texture bytes
 * with the preview size and parses depth bytes through DepthMap.from. Setters return this, so
 * calls can be chained.
 */
package com.taldarex.seene.ndk;

import java.io.Serializable;

public class OeModel implements Serializable {

	private static final long serialVersionUID = -856514768917173769L;

	private Texture texture;
	private DepthMap depthMap;

	public OeModel(int previewWidth, int previewHeight, byte[] depthData, byte[] textureData) {
		texture = new Texture(textureData, previewWidth, previewHeight);
		depthMap = DepthMap.from(depthData);
	}
	
	public OeModel(Texture texture, DepthMap depthMap) {
		this.texture = texture;
		this.depthMap = depthMap;
	}

	public Texture getTexture() {
		return texture;
	}

	public OeModel setTexture(Texture texture) {
		this.texture = texture;
		return this;
	}

	public DepthMap getDepthMap() {
		return depthMap;
	}

	public OeModel setDepthMap(DepthMap depthMap) {
		this.depthMap = depthMap;
		return this;
	}
}
