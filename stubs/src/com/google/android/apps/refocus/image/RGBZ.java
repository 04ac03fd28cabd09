package com.google.android.apps.refocus.image;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.android.camera.exif.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the refocus library's RGBZ image (com.google.android.apps.refocus.image): a JPEG
 * colour image with a depth map in its XMP, in Google's GDepth form. The depth image is a PNG,
 * base64 in GDepth:Data, which as in camera files sits in the extended XMP (split over further
 * APP1 segments named by the MD5 of their content in xmpNote:HasExtendedXMP); GDepth:Format
 * (RangeInverse or RangeLinear), GDepth:Near, GDepth:Far and GDepth:Mime sit in the main XMP.
 */
public class RGBZ {

    public static final String GDEPTH_NAMESPACE = "http://ns.google.com/photos/1.0/depthmap/";
    private static final String XMP_NOTE_NAMESPACE = "http://ns.adobe.com/xmp/note/";
    private static final String XMP_HEADER = "http://ns.adobe.com/xap/1.0/\0";
    private static final String EXTENDED_XMP_HEADER = "http://ns.adobe.com/xmp/extension/\0";
    private static final int EXTENDED_CHUNK_SIZE = 65000;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * The bytes of a written RGBZ file.
     */
    public static class Data {
        public byte[] fileData;
    }

    private Bitmap bitmap;
    private Bitmap preview;
    private Depthmap depthmap;
    private final DepthTransform transform;
    private ExifInterface exif;

    /**
     * An image whose depth map, once set, follows the given transform.
     */
    public RGBZ(Bitmap bitmap, RangeInverseDepthTransform transform) {
        this.bitmap = bitmap;
        this.transform = transform;
    }

    /**
     * Reads a JPEG, with its depth map when its XMP has GDepth data.
     */
    public RGBZ(Uri uri, ContentResolver contentResolver) throws IOException {
        byte[] file = readAll(contentResolver.openInputStream(uri));
        bitmap = BitmapFactory.decodeByteArray(file, 0, file.length);
        if (bitmap == null) {
            throw new IOException("Not an image: " + uri);
        }
        exif = new ExifInterface();
        try {
            exif.readExif(file);
        } catch (IOException ignore) {
            // An image without readable EXIF has no tags.
        }

        String[] xmp = readXmp(file);
        String format = attribute(xmp, GDEPTH_NAMESPACE, "Format");
        String data = attribute(xmp, GDEPTH_NAMESPACE, "Data");
        String near = attribute(xmp, GDEPTH_NAMESPACE, "Near");
        String far = attribute(xmp, GDEPTH_NAMESPACE, "Far");
        DepthTransform fileTransform = null;
        if (near != null && far != null) {
            fileTransform = "RangeLinear".equals(format)
                    ? new RangeLinearDepthTransform(Float.parseFloat(near), Float.parseFloat(far))
                    : new RangeInverseDepthTransform(Float.parseFloat(near), Float.parseFloat(far));
        }
        transform = fileTransform;
        if (data != null && fileTransform != null) {
            byte[] depthImage = Base64.decode(data, Base64.DEFAULT);
            Bitmap depthBitmap = BitmapFactory.decodeByteArray(depthImage, 0, depthImage.length);
            if (depthBitmap != null) {
                depthmap = new Depthmap(depthBitmap, fileTransform);
            }
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setPreview(Bitmap preview) {
        this.preview = preview;
    }

    public boolean hasDepthmap() {
        return depthmap != null;
    }

    public Depthmap getDepthmap() {
        return depthmap;
    }

    public void setDepthmap(Depthmap depthmap) {
        this.depthmap = depthmap;
    }

    /**
     * The EXIF of a read file; null for an image made in memory.
     */
    public ExifInterface getExif() {
        return exif;
    }

    /**
     * Writes the preview (or the image) as a JPEG of the given quality with the depth map in its
     * XMP.
     */
    public Data createRgbzFile(int quality) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        (preview != null ? preview : bitmap).compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
        byte[] image = jpeg.toByteArray();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int insertAt = 2;
        // After SOI, and after a JFIF APP0 segment when there is one.
        if ((image[2] & 0xff) == 0xff && (image[3] & 0xff) == 0xe0) {
            insertAt = 4 + ((image[4] & 0xff) << 8 | (image[5] & 0xff));
        }
        out.write(image, 0, insertAt);
        if (depthmap != null) {
            DepthTransform depthTransform = depthmap.getTransform() != null ? depthmap.getTransform() : transform;
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            depthmap.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, png);
            byte[] extended = ("<x:xmpmeta xmlns:x=\"adobe:ns:meta/\">"
                    + "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
                    + "<rdf:Description rdf:about=\"\" xmlns:GDepth=\"" + GDEPTH_NAMESPACE + "\""
                    + " GDepth:Data=\"" + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP) + "\"/>"
                    + "</rdf:RDF></x:xmpmeta>").getBytes(UTF8);
            String guid = md5(extended);
            byte[] main = ("<x:xmpmeta xmlns:x=\"adobe:ns:meta/\">"
                    + "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
                    + "<rdf:Description rdf:about=\"\" xmlns:GDepth=\"" + GDEPTH_NAMESPACE + "\""
                    + " xmlns:xmpNote=\"" + XMP_NOTE_NAMESPACE + "\""
                    + " GDepth:Format=\"" + depthTransform.getFormat() + "\""
                    + " GDepth:Near=\"" + depthTransform.getNear() + "\""
                    + " GDepth:Far=\"" + depthTransform.getFar() + "\""
                    + " GDepth:Mime=\"image/png\""
                    + " xmpNote:HasExtendedXMP=\"" + guid + "\"/>"
                    + "</rdf:RDF></x:xmpmeta>").getBytes(UTF8);
            writeApp1(out, XMP_HEADER.getBytes(UTF8), main, 0, main.length);
            for (int offset = 0; offset < extended.length; offset += EXTENDED_CHUNK_SIZE) {
                ByteBuffer header = ByteBuffer.allocate(EXTENDED_XMP_HEADER.length() + 40);
                header.put(EXTENDED_XMP_HEADER.getBytes(UTF8)).put(guid.getBytes(UTF8))
                        .putInt(extended.length).putInt(offset);
                writeApp1(out, header.array(), extended, offset,
                        Math.min(EXTENDED_CHUNK_SIZE, extended.length - offset));
            }
        }
        out.write(image, insertAt, image.length - insertAt);

        Data data = new Data();
        data.fileData = out.toByteArray();
        return data;
    }

    private static void writeApp1(ByteArrayOutputStream out, byte[] header, byte[] body, int offset, int length) {
        int segmentLength = 2 + header.length + length;
        out.write(0xff);
        out.write(0xe1);
        out.write(segmentLength >> 8);
        out.write(segmentLength & 0xff);
        out.write(header, 0, header.length);
        out.write(body, offset, length);
    }

    /**
     * The main XMP and the reassembled extended XMP (either may be null) of a JPEG's APP1
     * segments.
     */
    private static String[] readXmp(byte[] file) {
        String main = null;
        byte[] extended = null;
        int pos = 2;
        while (pos + 4 <= file.length && (file[pos] & 0xff) == 0xff) {
            int marker = file[pos + 1] & 0xff;
            if (marker == 0xda || marker == 0xd9) {
                break;
            }
            int length = (file[pos + 2] & 0xff) << 8 | (file[pos + 3] & 0xff);
            int start = pos + 4;
            int end = Math.min(file.length, pos + 2 + length);
            if (marker == 0xe1) {
                if (startsWith(file, start, XMP_HEADER)) {
                    int body = start + XMP_HEADER.length();
                    main = new String(file, body, end - body, UTF8);
                } else if (startsWith(file, start, EXTENDED_XMP_HEADER)) {
                    ByteBuffer header = ByteBuffer.wrap(file, start + EXTENDED_XMP_HEADER.length() + 32, 8);
                    int fullLength = header.getInt();
                    int offset = header.getInt();
                    if (extended == null) {
                        extended = new byte[fullLength];
                    }
                    int body = start + EXTENDED_XMP_HEADER.length() + 40;
                    System.arraycopy(file, body, extended, offset, Math.min(end - body, fullLength - offset));
                }
            }
            pos = pos + 2 + length;
        }
        return new String[]{main, extended != null ? new String(extended, UTF8) : null};
    }

    /**
     * An XMP property of the namespace, as attribute or element, under whatever prefix the packet
     * binds the namespace to.
     */
    private static String attribute(String[] xmpPackets, String namespace, String name) {
        for (String xmp : xmpPackets) {
            if (xmp == null) {
                continue;
            }
            Matcher prefix = Pattern.compile("xmlns:([\\w.-]+)\\s*=\\s*[\"']" + Pattern.quote(namespace) + "[\"']")
                    .matcher(xmp);
            while (prefix.find()) {
                String qualified = Pattern.quote(prefix.group(1) + ":" + name);
                Matcher value = Pattern.compile(qualified + "\\s*=\\s*\"([^\"]*)\"|" + qualified
                        + "\\s*=\\s*'([^']*)'|<" + qualified + ">([^<]*)</").matcher(xmp);
                if (value.find()) {
                    for (int group = 1; group <= 3; group++) {
                        if (value.group(group) != null) {
                            return value.group(group).trim();
                        }
                    }
                }
            }
        }
        return null;
    }

    private static boolean startsWith(byte[] bytes, int offset, String prefix) {
        byte[] p = prefix.getBytes(UTF8);
        if (offset + p.length > bytes.length) {
            return false;
        }
        for (int i = 0; i < p.length; i++) {
            if (bytes[offset + i] != p[i]) {
                return false;
            }
        }
        return true;
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("Cannot open image");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * GDepth's RangeLinear format: depth spread evenly between near and far.
     */
    private static class RangeLinearDepthTransform implements DepthTransform {
        private final float near;
        private final float far;

        RangeLinearDepthTransform(float near, float far) {
            this.near = near;
            this.far = far;
        }

        @Override
        public int quantize(float depth) {
            return Math.max(0, Math.min(255, Math.round((depth - near) / (far - near) * 255)));
        }

        @Override
        public float reconstruct(int value) {
            return near + value / 255f * (far - near);
        }

        @Override
        public String getFormat() {
            return "RangeLinear";
        }

        @Override
        public float getNear() {
            return near;
        }

        @Override
        public float getFar() {
            return far;
        }
    }
}
