/*
 * Holds raw pixel bytes with their width and height, converting from a Bitmap through BitmapUtils.
 * Custom serialization writes only the compressed image, and reading decodes it back, taking width
 * and height from the decoded bitmap.
 */
package com.taldarex.seene.ndk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.taldarex.seene.ndk.util.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Texture implements Serializable {

    private static final long serialVersionUID = 6703247912961255855L;

	private byte[] byteArray;
	private int width;
	private int height;

	public Texture(byte[] textureData, int width, int height) {
        this.width = width;
        this.height = height;

        this.byteArray = textureData;
	}

	public Texture(Bitmap bitmap) throws OutOfMemoryError {
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();

        this.byteArray = BitmapUtils.toByteArray(bitmap);
	}

	public byte[] toByteArray() {
		return byteArray;
	}

	public Texture setByteArray(byte[] byteArray) {
		this.byteArray = byteArray;
		return this;
	}

	public int getWidth() {
		return width;
	}

	public Texture setWidth(int width) {
		this.width = width;
		return this;
	}

	public int getHeight() {
		return height;
	}

	public Texture setHeight(int height) {
		this.height = height;
		return this;
	}

	/**
	 * Rebuilds a Bitmap from the raw bytes at the stored size, then compresses it with the format
	 * and quality set in Constants.
	 */
	public byte[] getCompressedByteArray() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		Bitmap bitmap = BitmapUtils.fromByteArray(byteArray, width, height);
		bitmap.compress(Constants.IMAGE_COMPRESS_FORMAT, Constants.JPEG_IMAGE_QUALITY, bos);
		return bos.toByteArray();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		byte[] bytes = getCompressedByteArray();
		// Only the compressed bytes go out, with no length, width or height fields.
		out.write(bytes, 0, bytes.length);
	}

	private void readObject(ObjectInputStream in) throws IOException, OutOfMemoryError{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int b;
		// With no stored length, every remaining byte of the stream is read one at a time until
		// read returns -1.
		while((b = in.read()) != -1){
			bos.write(b);
		}
		byte[] bytes = bos.toByteArray();
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		this.byteArray = BitmapUtils.toByteArray(bitmap);
		// Width and height come from the decoded image, so any size set before serializing is
		// replaced by the image's own.
		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();
	}
}
