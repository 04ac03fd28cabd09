/*
 * Manages a scene's assets: a per-scene directory under oeModelsDir holding a JPEG poster texture
 * and a depth-map file, plus exported JPEGs, GIFs and MP4s in a folder under the public Pictures
 * directory. Loading an OeModel tries the in-memory model cache, then the local pair of files,
 * then the scene's model and poster URLs; bytes are downloaded through the OkHttp client and
 * posters are decoded with Picasso. Each getScene* export method creates its file only when the
 * file is missing, so a file that exists is reused. Saving writes both scene files and clears the
 * image cache, and uploading PUTs both files to URLs taken from a SceneUploadResource. Gallery
 * files are registered with the MediaStore and then broadcast for media scanning.
 */
package com.taldarex.seene.android.persistence;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.android.apps.refocus.image.RGBZ;
import com.taldarex.android.oemap.OeMap;
import com.taldarex.android.oemap.gdepth.RGBZTypeAdapter;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.util.FileUtils;
import com.taldarex.seene.android.util.ImageCache;
import com.taldarex.seene.android.util.OeModelCache;
import com.taldarex.seene.android.util.TransformUrlBuilder;
import com.taldarex.seene.android.util.URIUtils;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.api.SceneMedia;
import com.taldarex.seene.api.SceneUploadResource;
import com.taldarex.seene.api.service.seene.SceneService;
import com.taldarex.seene.ndk.DepthMap;
import com.taldarex.seene.ndk.OeModel;
import com.taldarex.seene.ndk.Texture;
import com.taldarex.seene.ndk.util.BitmapUtils;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;

import timber.log.Timber;

public class DefaultAssetStore implements AssetStore {

    private static final String ENCODING_GZIP = "gzip";
    private static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
    private static final String HEADER_CACHE_CONTROL = "Cache-Control";
    /**
     * Sent in the Cache-Control request header as a number of seconds: 365 × 86400 = 31536000.
     */
    private static final int MAX_AGE = 31536000; // 1 year
    /**
     * Milliseconds, and applied only to downloads made by fetchBytesFrom.
     */
    private static final int READ_TIMEOUT = 60000; // 1 minute

    /**
     * A single static converter with an RGBZ type adapter registered; saveSceneImageWithDepth uses
     * it to turn an OeModel into an RGBZ.
     */
    private static final OeMap OEMAP = new OeMap.Builder()
            .registerTypeAdapter(RGBZ.class, new RGBZTypeAdapter())
            .create();

    private final Context context;
    private final ImageCache imageCache;
    private final AssetManager assetManager;
    private final OkHttpClient okHttpClient;
    private final Picasso picasso;
    private final OeModelCache oeModelCache;
    private final File oeModelsDir;
    private final SceneService sceneService;

    public DefaultAssetStore(Context context,
                             OkHttpClient okHttpClient,
                             Picasso picasso,
                             ImageCache imageCache,
                             OeModelCache oeModelCache,
                             File oeModelsDir,
                             SceneService sceneService,
                             AssetManager assetManager) {
        // The application context is kept instead of the caller's context, so the store does not
        // hold on to a short-lived component; it is used for the content resolver, broadcasts and
        // TransformUrlBuilder.
        this.context = context.getApplicationContext();
        this.okHttpClient = okHttpClient;
        this.picasso = picasso;
        this.imageCache = imageCache;
        this.oeModelCache = oeModelCache;
        this.oeModelsDir = oeModelsDir;
        this.sceneService = sceneService;
        this.assetManager = assetManager;
    }

    @Override
    public File sceneTextureFile(Scene scene) {
        return sceneTextureFile(getOeModelDir(scene));
    }

    private static File sceneTextureFile(File rootDir) {
        // The texture and the depth map share the directory named after the scene id, for example
        // scene "abc" gives oeModelsDir/abc/poster.jpg and oeModelsDir/abc/scene.oemodel.
        return new File(rootDir, String.format("%s.%s", "poster", "jpg"));
    }

    @Override
    public File sceneDepthmapFile(Scene scene) {
        return sceneDepthmapFile(getOeModelDir(scene));
    }

    private static File sceneDepthmapFile(File rootDir) {
        return new File(rootDir, String.format("%s.%s", "scene", "oemodel"));
    }

    @Override
    public File sceneShareImageFile(Scene scene) {
        // The share preview lives inside the per-scene directory, so deleteSceneFiles removes it
        // along with the model files.
        return new File(getOeModelDir(scene), String.format("%s_%s.%s", "preview", scene.getId(), "jpg"));
    }

    @Override
    public File sceneGalleryImageFile(Scene scene) {
        // Gallery exports sit outside the per-scene directory, for example seene_abc.jpg and
        // seene_original_abc.jpg, so deleting a scene's files leaves them in place.
        return new File(getGalleryDir(), String.format("%s_%s.%s", "seene", scene.getId(), "jpg"));
    }

    @Override
    public File sceneGalleryOriginalImageFile(Scene scene) {
        return new File(getGalleryDir(), String.format("%s_%s_%s.%s", "seene", "original", scene.getId(), "jpg"));
    }

    @Override
    public File sceneGalleryGifFile(Scene scene) {
        return new File(getGalleryDir(), String.format("%s_%s.%s", "seene", scene.getId(), "gif"));
    }

    @Override
    public File sceneGalleryVideoFile(Scene scene) {
        return new File(getGalleryDir(), String.format("%s_%s.%s", "seene", scene.getId(), "mp4"));
    }

    @Override
    public File getSceneShareImage(Scene scene) throws IOException {
        File sceneShareImageFile = sceneShareImageFile(scene);
        if (!sceneShareImageFile.exists()) {
            // The share image is the RGBZ JPEG with the depth data embedded, built from the
            // scene's OeModel rather than from the texture alone.
            saveSceneImageWithDepth(sceneShareImageFile, scene);
        }
        return sceneShareImageFile;
    }

    @Override
    public File getSceneGalleryImage(Scene scene) throws IOException {
        File sceneGalleryImageFile = sceneGalleryImageFile(scene);
        if (!sceneGalleryImageFile.exists()) {
            saveSceneImageWithDepth(sceneGalleryImageFile, scene);
        }
        return sceneGalleryImageFile;
    }

    @Override
    public File getSceneGalleryOriginalImage(Scene scene) throws IOException {
        File originalGalleryImageFile = sceneGalleryOriginalImageFile(scene);
        if (!originalGalleryImageFile.exists()) {
            // -1 fails the greater-than-zero checks in both sceneTextureBitmapFrom variants, so
            // the local path skips resizeDimen and the URL path skips setDim.
            int imagePreviewSize = -1; // No resizing
            saveScenePreviewImageToFile(originalGalleryImageFile, scene, imagePreviewSize, imagePreviewSize);
        }
        return originalGalleryImageFile;
    }

    @Override
    public File getSceneGalleryGif(Scene scene) throws IOException {
        File sceneGalleryGifFile = sceneGalleryGifFile(scene);
        if (!sceneGalleryGifFile.exists()) {
            // The bytes are downloaded from the media URL that the scene service reports for this
            // scene and format; no local copy is kept apart from this file.
            FileUtils.writeFile(getSceneMediaBytes(scene, "gif"), sceneGalleryGifFile);
        }
        return sceneGalleryGifFile;
    }

    @Override
    public File getSceneGalleryVideo(Scene scene) throws IOException {
        File sceneGalleryVideoFile = sceneGalleryVideoFile(scene);
        if (!sceneGalleryVideoFile.exists()) {
            FileUtils.writeFile(getSceneMediaBytes(scene, "mp4"), sceneGalleryVideoFile);
        }
        return sceneGalleryVideoFile;
    }

    @Override
    public Uri addFileToGallery(File file) throws IOException {
        // An existing MediaStore row for the same path is reused, so adding a file twice does not
        // insert a second entry.
        Uri uri = getContentUriFromFilePath(file);
        if (uri == null) {
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            String mimeType = FileUtils.getMimetype(file);
            // The MIME type chooses between the images table and the video table; any other type
            // leaves uri null and ends in the IOException below.
            switch (mimeType) {
                case "image/jpeg":
                case "image/gif":
                    // Dates, size and path are all taken from the file on disk, so the entry
                    // describes the exported file itself.
                    values.put(MediaStore.Images.Media.DATE_ADDED, file.lastModified());
                    values.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
                    values.put(MediaStore.Images.Media.SIZE, file.length());
                    values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                    values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
                    uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    break;
                case "video/mp4":
                    values.put(MediaStore.Video.Media.DATE_ADDED, file.lastModified());
                    values.put(MediaStore.Video.Media.DATE_TAKEN, file.lastModified());
                    values.put(MediaStore.Video.Media.SIZE, file.length());
                    values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
                    values.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
                    uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                    break;
            }
        }

        // Reached with null when the type is unsupported or when the content resolver refuses the
        // insert.
        if (uri == null) {
            throw new IOException(String.format("Failed to add file %s to the gallery", file));
        }
        // Ask the MediaScanner to scan the new file
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        // The scan request carries the content URI found or created above.
        context.sendBroadcast(scanIntent);
        return uri;
    }

    /**
     * Finds the _ID of the MediaStore row whose DATA column matches the file's absolute path and
     * builds base/id from it, for example the images URI followed by /42; it returns null for
     * unsupported types or when no row matches.
     */
    private Uri getContentUriFromFilePath(File file) {
        Uri uri = null;
        Uri baseUri = null;
        String dataColumnName = null;
        String[] projection = new String[1];
        ContentResolver contentResolver = context.getContentResolver();
        String mimeType = FileUtils.getMimetype(file);
        switch (mimeType) {
            case "image/jpeg":
            case "image/gif":
                baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                dataColumnName = MediaStore.Images.ImageColumns.DATA;
                projection[0] = MediaStore.Images.ImageColumns._ID;
                break;
            case "video/mp4":
                baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                dataColumnName = MediaStore.Video.VideoColumns.DATA;
                projection[0] = MediaStore.Video.VideoColumns._ID;
                break;
        }
        if (baseUri != null) {
            Cursor cursor = contentResolver.query(baseUri, projection, dataColumnName + " LIKE ?", new String[]{file.getAbsolutePath()}, null);
            // Only the first matching row is used, and an id of -1 is treated as no match.
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(projection[0]);
                long id = cursor.getLong(columnIndex);
                if (id != -1) {
                    uri = Uri.parse(baseUri.toString() + "/" + id);
                }
            }
            cursor.close();
        }
        return uri;
    }

    @Override
    public Bitmap getScenePreviewBitmap(Scene scene,
                                        int previewTextureWidth,
                                        int previewTextureHeight) throws IOException {
        // The texture comes from the local poster file if it exists, otherwise from the poster
        // URL, and is then rotated for preview.
        Bitmap textureBitmap = sceneTextureBitmapFrom(scene, previewTextureWidth, previewTextureHeight);
        return toScenePreviewBitmap(textureBitmap);
    }

    @Override
    public void saveSceneFiles(OeModel oeModel, Scene scene) throws IOException {
        Texture texture = oeModel.getTexture();
        DepthMap depthMap = oeModel.getDepthMap();
        // Both parts are checked before anything is written, so a texture is never saved without
        // its depth map; getOeModel reads local files only when both exist.
        if (texture == null || depthMap == null) {
            throw new IllegalArgumentException("Incomplete data supplied");
        }
        byte[] textureBytes = texture.getCompressedByteArray();
        byte[] depthmapBytes = depthMap.toByteArray();
        FileUtils.writeFile(textureBytes, sceneTextureFile(scene));
        FileUtils.writeFile(depthmapBytes, sceneDepthmapFile(scene));
        imageCache.clear();
    }

    private void saveScenePreviewImageToFile(File outputFile,
                                             Scene scene,
                                             int imagePreviewWidth,
                                             int imagePreviewHeight) throws IOException {
        // A null bitmap makes toScenePreviewBytes return null, and that becomes the IOException
        // below.
        Bitmap textureBitmap = sceneTextureBitmapFrom(scene, imagePreviewWidth, imagePreviewHeight);
        byte[] bytes = toScenePreviewBytes(textureBitmap);
        if (bytes == null) {
            throw new IOException("Could not construct a valid gallery image");
        }
        FileUtils.writeFile(bytes, outputFile);
    }

    private void saveSceneImageWithDepth(File outputFile, Scene scene) throws IOException {
        OeModel oeModel;
        try {
            // getOeModel declares Exception, so any failure is wrapped to fit this method's
            // IOException contract.
            oeModel = getOeModel(scene);
        } catch (Exception e) {
            throw new IOException("Failed to retrieve OeModel", e);
        }
        RGBZ rgbz = OEMAP.fromOeModel(oeModel, RGBZ.class);
        if (rgbz == null) {
            throw new IOException("Failed to convert OeModel to RGBZ");
        }
        // The output quality matches the JPEG quality used for previews.
        RGBZ.Data data = rgbz.createRgbzFile(ContentConstants.COMPRESS_QUALITY_JPEG);
        // Empty output is rejected so that no zero-length file is written, because the exists()
        // checks in the getScene* methods would then keep reusing it.
        if (data.fileData == null || data.fileData.length <= 0) {
            throw new IOException("RGBZ does not contain any data");
        }
        FileUtils.writeFile(data.fileData, outputFile);
    }

    @Override
    public Scene uploadSceneFiles(Scene scene, SceneUploadResource sceneUploadResource) throws IOException {
        Timber.d("Upload files for scene id: %s, sceneUploadResource: %s", scene.getId(), sceneUploadResource);
        // Upload depth map and texture
        File depthMapFile = sceneDepthmapFile(scene);
        File textureFile = sceneTextureFile(scene);

        // The depth map goes to the model URL as application/octet-stream, and the texture goes to
        // the poster URL as image/jpeg, both by PUT.
        Request depthMapRequest = new Request.Builder()
            .url(sceneUploadResource.getModelUrl())
            .put(RequestBody.create(MediaType.parse("application/octet-stream"), depthMapFile))
            .build();
        Request textureMapRequest = new Request.Builder()
            .url(sceneUploadResource.getPosterUrl())
            .put(RequestBody.create(MediaType.parse("image/jpeg"), textureFile))
            .build();
        // Both uploads run before either status is checked, so a failed model upload is reported
        // only after the poster upload has also been tried.
        Response depthmapResponse = okHttpClient.newCall(depthMapRequest).execute();
        Response textureResponse = okHttpClient.newCall(textureMapRequest).execute();
        if (!depthmapResponse.isSuccessful()) {
            throw new IOException("Uploading scene model failed " + depthmapResponse);
        }
        if (!textureResponse.isSuccessful()) {
            throw new IOException("Uploading scene poster failed " + textureResponse);
        }
        // The scene's URLs are set only after both uploads succeed, and they are passed through
        // URIUtils.lessQuery instead of storing the upload URLs as given.
        scene.setModelUrl(URIUtils.lessQuery(sceneUploadResource.getModelUrl()));
        scene.setPosterUrl(URIUtils.lessQuery(sceneUploadResource.getPosterUrl()));
        return scene;
    }

    @Override
    public void deleteSceneFiles(Scene scene) throws IOException {
        // Removes the whole per-scene directory, including the share preview; gallery exports
        // remain.
        FileUtils.deleteRecursive(getOeModelDir(scene));
    }

    @Override
    public OeModel getOeModel(Scene scene) throws Exception {
        // The id is both the cache key and the directory name, so it is checked before either is
        // used.
        if (TextUtils.isEmpty(scene.getId())) {
            throw new IllegalArgumentException("Scene id must not be empty or null");
        }

        long start = System.currentTimeMillis();

        // A cache hit returns without touching disk or network.
        OeModel oeModel = oeModelCache.get(scene.getId());
        if (oeModel == null) {
            try {
                File oeModelDir = getOeModelDir(scene);
                // The local files are used only when both exist; if just one is present, both
                // parts are fetched from the scene's URLs.
                if (sceneDepthmapFile(oeModelDir).exists() && sceneTextureFile(oeModelDir).exists()) {
                    oeModel = getOeModel(oeModelDir);
                } else {
                    oeModel = getOeModel(scene.getModelUrl(), scene.getPosterUrl());
                }
                // The model is cached under the scene id whichever source it came from.
                oeModelCache.put(scene.getId(), oeModel);
            } catch (OutOfMemoryError e) {
                // Out of memory: free the cached images before rethrowing
                imageCache.clear();
                // The error is rethrown after the image cache is cleared, so callers still see the
                // out-of-memory failure.
                throw e;
            }
        }
        // The logged time includes cache hits, which return almost at once.
        Timber.d("OeModel load completed in %sms", System.currentTimeMillis() - start);
        return oeModel;
    }

    @Override
    public OeModel getOeModel(File rootDir) throws Exception {
        byte[] depthmapBuffer = sceneDepthmapBytesFrom(sceneDepthmapFile(rootDir));
        Bitmap posterBitmap = sceneTextureBitmapFrom(sceneTextureFile(rootDir), R.dimen.scene_poster_full, R.dimen.scene_poster_full);
        // DepthMap.from receives a clone, so the model gets its own copy of the buffer.
        return new OeModel(new Texture(posterBitmap), DepthMap.from(depthmapBuffer.clone()));
    }

    @Override
    public OeModel getOeModel(String depthmapUrl, String textureUrl) throws Exception {
        byte[] depthmapBuffer = sceneDepthmapBytesFrom(depthmapUrl);
        Bitmap posterBitmap = sceneTextureBitmapFrom(textureUrl, R.dimen.scene_poster_full, R.dimen.scene_poster_full);
        return new OeModel(new Texture(posterBitmap), DepthMap.from(depthmapBuffer.clone()));
    }

    @Override
    public OeModel getOeModelFromAssets(File rootDir) throws Exception {
        String depthmapPath = sceneDepthmapFile(rootDir).toString();
        // rootDir is treated as relative to the app's assets: the texture is given to Picasso
        // under the /android_asset path, while the depth map is opened through the AssetManager
        // with the plain relative path.
        File textureFile = new File(new File("/android_asset"), sceneTextureFile(rootDir).toString());
        Bitmap posterBitmap = sceneTextureBitmapFrom(textureFile, R.dimen.scene_poster_full, R.dimen.scene_poster_full);
        byte[] depthmapBuffer = IOUtils.toByteArray(assetManager.open(depthmapPath));
        return new OeModel(new Texture(posterBitmap), DepthMap.from(depthmapBuffer.clone()));
    }

    private Bitmap sceneTextureBitmapFrom(Scene scene, int toWidth, int toHeight) throws IOException {
        File textureFile = sceneTextureFile(scene);
        // The local poster file is preferred; the poster URL is used only when it is absent.
        return textureFile.exists() ?
                sceneTextureBitmapFrom(textureFile, toWidth, toHeight) :
                sceneTextureBitmapFrom(scene.getPosterUrl(), toWidth, toHeight);
    }

    private Bitmap sceneTextureBitmapFrom(File textureFile, int toWidth, int toHeight) throws IOException {
        RequestCreator requestCreator = picasso.load(textureFile);
        // Resizing needs both values positive; resizeDimen takes dimension resource ids such as
        // R.dimen.scene_poster_full, not pixel counts.
        if (toWidth > 0 && toHeight > 0) {
            requestCreator.resizeDimen(toWidth, toHeight);
        }
        // Picasso's get() decodes synchronously, so these loaders block the calling thread.
        return requestCreator.get();
    }

    private Bitmap sceneTextureBitmapFrom(String posterUrl, int toWidth, int toHeight) throws IOException {
        TransformUrlBuilder builder = new TransformUrlBuilder(posterUrl).with(context);
        // Only the width is passed on, to TransformUrlBuilder.setDim, and only when it is
        // positive; the height is not used on this path.
        if (toWidth > 0) {
            builder.setDim(toWidth);
        }
        RequestCreator requestCreator = picasso.load(builder.build());
        return requestCreator.get();
    }

    private byte[] sceneDepthmapBytesFrom(File depthmapFile) throws IOException {
        return FileUtils.readFile(depthmapFile);
    }

    private byte[] sceneDepthmapBytesFrom(String depthmapUrl) throws IOException {
        return fetchBytesFrom(depthmapUrl);
    }

    private byte[] getSceneMediaBytes(Scene scene, String format) throws IOException {
        SceneMedia sceneMedia = sceneService.getSceneMedia(scene.getId(), format);
        return fetchBytesFrom(sceneMedia.getUrl());
    }

    private byte[] fetchBytesFrom(String url) throws IOException {
        // OkUrlFactory exposes the OkHttp client through the HttpURLConnection API, so these
        // downloads use the same client as the uploads.
        HttpURLConnection httpURLConnection = new OkUrlFactory(okHttpClient).open(new URL(url));
        httpURLConnection.setRequestProperty(HEADER_CACHE_CONTROL, "public, max-age=" + MAX_AGE);
        httpURLConnection.setRequestProperty(HEADER_ACCEPT_ENCODING, ENCODING_GZIP);
        httpURLConnection.setReadTimeout(READ_TIMEOUT);
        // Any status other than 200, including other 2xx codes, fails with the server's response
        // message.
        if (httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException(httpURLConnection.getResponseMessage());
        }
        byte[] resBytes = null;
        // Because Accept-Encoding is set by hand, the body is decompressed here only when the
        // response reports gzip content encoding; otherwise the raw stream is read.
        DataInputStream dis = new DataInputStream(ENCODING_GZIP.equalsIgnoreCase(httpURLConnection.getContentEncoding())
                ? new GZIPInputStream(httpURLConnection.getInputStream())
                : httpURLConnection.getInputStream());
        try {
            // The body is read to its end, so a missing Content-Length is handled.
            resBytes = IOUtils.toByteArray(dis);
        } finally {
            // The stream is closed and the connection disconnected even when reading fails.
            dis.close();
            httpURLConnection.disconnect();
        }
        return resBytes;
    }

    private File getOeModelDir(Scene scene) {
        // Without this check an empty id would resolve to oeModelsDir itself, and deleteSceneFiles
        // would then remove every scene's files.
        if (TextUtils.isEmpty(scene.getId())) {
            throw new IllegalArgumentException("Scene id cannot be null or empty!");
        }
        return new File(oeModelsDir, scene.getId());
    }

    private File getGalleryDir() {
        // Gallery exports go into a fixed subfolder of the shared external Pictures directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Seene");
    }

    private Bitmap toScenePreviewBitmap(Bitmap textureBitmap) {
        return BitmapUtils.rotate(textureBitmap, ContentConstants.ROTATION_TEXTURE_PREVIEW);
    }

    private byte[] toScenePreviewBytes(Bitmap textureBitmap) {
        Bitmap bitmap = null;
        byte[] bytes = null;
        // A null texture gives null bytes; compression happens only on the rotated bitmap.
        if (textureBitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                bitmap = toScenePreviewBitmap(textureBitmap);
                // The rotated copy is recycled below once compressed.
                bitmap.compress(Bitmap.CompressFormat.JPEG, ContentConstants.COMPRESS_QUALITY_JPEG, baos);
                bytes = baos.toByteArray();
            } finally {
                if (bitmap != null) {
                    bitmap.recycle();
                }
                // A failure to close the stream is only logged, because the bytes have already
                // been copied out.
                try {
                    baos.close();
                } catch (IOException e) {
                    Timber.e(e, "Exception closing stream");
                }
            }
        }
        return bytes;
    }
}
