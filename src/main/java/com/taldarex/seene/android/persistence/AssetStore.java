/*
 * Declares file operations for scenes: loading and saving OeModel data, deleting and uploading
 * scene files, decoding a preview bitmap at a target width and height, and producing gallery
 * image, GIF, video, original-image and share files. The getSceneGallery and getSceneShareImage
 * methods declare IOException, while the matching sceneXFile methods declare nothing and just
 * return a File. Every OeModel loader declares the broad Exception, so callers must catch any
 * checked failure.
 */
package com.taldarex.seene.android.persistence;

import android.graphics.Bitmap;
import android.net.Uri;

import com.taldarex.seene.api.Scene;
import com.taldarex.seene.api.SceneUploadResource;
import com.taldarex.seene.ndk.OeModel;

import java.io.File;
import java.io.IOException;

public interface AssetStore {

    Uri addFileToGallery(File file) throws IOException;

    Bitmap getScenePreviewBitmap(Scene scene, int targetWidth, int targetHeight) throws IOException;

    OeModel getOeModel(Scene scene) throws Exception;

    OeModel getOeModel(String oemodelPath, String textureName) throws Exception;

    OeModel getOeModel(File oemodelFile) throws Exception;

    OeModel getOeModelFromAssets(File oemodelFile) throws Exception;

    void deleteSceneFiles(Scene scene) throws IOException;

    void saveSceneFiles(OeModel oeModel, Scene scene) throws IOException;

    Scene uploadSceneFiles(Scene scene, SceneUploadResource uploadResource) throws IOException;

    File getSceneGalleryImage(Scene scene) throws IOException;

    File getSceneGalleryGif(Scene scene) throws IOException;

    File getSceneGalleryVideo(Scene scene) throws IOException;

    File getSceneGalleryOriginalImage(Scene scene) throws IOException;

    File getSceneShareImage(Scene scene) throws IOException;

    File sceneGalleryImageFile(Scene scene);

    File sceneGalleryGifFile(Scene scene);

    File sceneGalleryVideoFile(Scene scene);

    File sceneGalleryOriginalImageFile(Scene scene);

    File sceneShareImageFile(Scene scene);

    File sceneTextureFile(Scene scene);

    File sceneDepthmapFile(Scene scene);

}
