package com.taldarex.seene.ndk;

import com.taldarex.seene.ndk.io.LittleEndianDataInputStream;
import com.taldarex.seene.ndk.io.LittleEndianDataOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.ByteOrder;

/**
 * Camera intrinsics together with an 8-bit depth map. Files are read in either format version and
 * always written as version 3, little-endian.
 */
public class DepthMap implements Serializable {

    /**
     * <pre>
     * -------------------------------------
     * Seene Depth Map (Version 2)
     *
     * 4B   FORMAT_VERSION     Binary file format version (2).
     * 4B   CAMERA_WIDTH       Width of the camera image used to produce this depthmap.
     * 4B   CAMERA_HEIGHT      Height of the camera image used to produce this depthmap.
     * 4B   INTRINSIC_FX       Lens focal length in X direction (in pixel units).
     * 4B   INTRINSIC_FY       Lens focal length in Y direction (in pixel units).
     * 4B   INTRINSIC_K1       Lens distortion factor K1 (one component of the quadratic factor)
     * 4B   INTRINSIC_K2       Lens distortion factor K2 (other component of the quadratic factor)
     * 4B   DEPTHMAP_WIDTH     Width of the packed depthmap data.
     * 4B   DEPTHMAP_HEIGHT    Height of the packed depthmap data.
     * ( DEPTHMAP_WIDTH * DEPTHMAP_HEIGHT )B DEPTHMAP_DATA  Packed byte values from the depthmap.
     *
     * -------------------------------------
     * Seene Depth Map (Version 3)
     *
     * 4B   FORMAT_VERSION     Binary file format version (3).
     * 4B   CAMERA_WIDTH       Width of the camera image used to produce this depthmap.
     * 4B   CAMERA_HEIGHT      Height of the camera image used to produce this depthmap.
     * 4B   INTRINSIC_FX       Lens focal length in X direction (in pixel units).
     * 4B   INTRINSIC_FY       Lens focal length in Y direction (in pixel units).
     * 4B   INTRINSIC_K1       Lens distortion factor K1 (one component of the quadratic factor)
     * 4B   INTRINSIC_K2       Lens distortion factor K2 (other component of the quadratic factor)
     * 4B   DEPTHMAP_WIDTH     Width of the packed depthmap data.
     * 4B   DEPTHMAP_HEIGHT    Height of the packed depthmap data.
     * 4B   MIN_DEPTH          The depth that corresponds to 0x00 values in the depthmap data.
     * 4B   MAX_DEPTH          The depth that corresponds to 0xff values in the depthmap data.
     * ( DEPTHMAP_WIDTH * DEPTHMAP_HEIGHT )B DEPTHMAP_DATA  Packed byte values from the depthmap.
     * </pre>
     */

    private static final long serialVersionUID = -5798462132031784659L;

    public static final int BINARY_V2 = 2;
    public static final int BINARY_V3 = 3;

    public static final ByteOrder BINARY_BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;

    public static final float DEPTH_MIN_DEFAULT = 0.6f;
    public static final float DEPTH_MAX_DEFAULT = 10f;

    private int cameraWidth, cameraHeight;
    private float cameraFx, cameraFy;
    private float cameraK1, cameraK2;
    private int depthmapWidth, depthmapHeight;
    private float minDepth, maxDepth;
    private byte[] depthmapData;

    private DepthMap() {
    }

    public byte[] getDepthmapData() {
        return depthmapData;
    }

    public int getDepthmapWidth() {
        return depthmapWidth;
    }

    public int getDepthmapHeight() {
        return depthmapHeight;
    }

    /**
     * Returns null when the data cannot be read, for example an unsupported version or truncated
     * data, instead of throwing.
     */
    public static DepthMap from(byte[] byteArray) {
        ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);

        DepthMap map = null;
        try {
            map = DepthMap.from(bais);
        } catch (IOException ignore) {

        } finally {
            try {
                bais.close();
            } catch (IOException ignore) {
            }
        }

        return map;
    }

    public static DepthMap from(InputStream in) throws IOException {
        DepthMap out = new DepthMap();
        out.read(in);

        return out;
    }

    /**
     * Returns null if writing fails, for example when depthmapData is null.
     */
    public byte[] toByteArray() {
        byte[] data = null;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            write(out);
            data = out.toByteArray();
        } catch (IOException ignore) {
        } finally {
            try {
                out.close();
            } catch (IOException ignore) {
            }
        }

        return data;
    }

    public void read(InputStream in) throws IOException {
        LittleEndianDataInputStream dataInputStream = new LittleEndianDataInputStream(in);

        // Every header field is a 4-byte little-endian value. Nine such values come before the
        // data, plus two more in version 3.
        int version = dataInputStream.readInt();
        if (version != BINARY_V2 && version != BINARY_V3) {
            throw new IOException("Unsupported version number: " + version);
        }

        cameraWidth = dataInputStream.readInt();
        cameraHeight = dataInputStream.readInt();

        cameraFx = dataInputStream.readFloat();
        cameraFy = dataInputStream.readFloat();
        cameraK1 = dataInputStream.readFloat();
        cameraK2 = dataInputStream.readFloat();

        depthmapWidth = dataInputStream.readInt();
        depthmapHeight = dataInputStream.readInt();

        // Version 2 has no depth range, so the defaults 0.6 and 10 stand in for it. Byte 0x00 maps
        // to 0.6 and 0xff maps to 10.
        minDepth = DEPTH_MIN_DEFAULT;
        maxDepth = DEPTH_MAX_DEFAULT;

        if (version == BINARY_V3) {
            minDepth = dataInputStream.readFloat();
            maxDepth = dataInputStream.readFloat();
        }

        // Takes everything left in the stream as the depth data, without checking it against
        // width*height. Any trailing bytes become part of the data.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = dataInputStream.read(buffer, 0, buffer.length)) != -1) {
                baos.write(buffer, 0, read);
            }
            baos.flush();
        }
        depthmapData = baos.toByteArray();
    }

    public void write(OutputStream os) throws IOException {
        LittleEndianDataOutputStream dos = new LittleEndianDataOutputStream(os);

        // Always writes version 3, so a version 2 map gains an explicit depth range when written
        // back.
        dos.writeInt(BINARY_V3);

        dos.writeInt(cameraWidth);
        dos.writeInt(cameraHeight);

        dos.writeFloat(cameraFx);
        dos.writeFloat(cameraFy);
        dos.writeFloat(cameraK1);
        dos.writeFloat(cameraK2);

        dos.writeInt(depthmapWidth);
        dos.writeInt(depthmapHeight);

        dos.writeFloat(minDepth);
        dos.writeFloat(maxDepth);

        dos.write(depthmapData);
    }

    /**
     * Java serialization uses the binary format. Because read() consumes to end of stream, a
     * DepthMap must be the last thing read from an object stream.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        write(out);
    }

    private void readObject(ObjectInputStream in) throws IOException {
        read(in);
    }

    /**
     * Unset fields stay at zero or null. minDepth and maxDepth do not fall back to the defaults
     * here.
     */
    public static class Builder {

        int cameraWidth, cameraHeight;
        float cameraFx, cameraFy;
        float cameraK1, cameraK2;
        int depthmapWidth, depthmapHeight;
        float minDepth, maxDepth;
        byte[] depthmapData;

        public Builder() {
        }

        public Builder setCameraWidth(int cameraWidth) {
            this.cameraWidth = cameraWidth;
            return this;
        }

        public Builder setCameraHeight(int cameraHeight) {
            this.cameraHeight = cameraHeight;
            return this;
        }

        public Builder setCameraFx(float cameraFx) {
            this.cameraFx = cameraFx;
            return this;
        }

        public Builder setCameraFy(float cameraFy) {
            this.cameraFy = cameraFy;
            return this;
        }

        public Builder setCameraK1(float cameraK1) {
            this.cameraK1 = cameraK1;
            return this;
        }

        public Builder setCameraK2(float cameraK2) {
            this.cameraK2 = cameraK2;
            return this;
        }

        public Builder setDepthmapWidth(int depthmapWidth) {
            this.depthmapWidth = depthmapWidth;
            return this;
        }

        public Builder setDepthmapHeight(int depthmapHeight) {
            this.depthmapHeight = depthmapHeight;
            return this;
        }

        public Builder setMinDepth(float minDepth) {
            this.minDepth = minDepth;
            return this;
        }

        public Builder setMaxDepth(float maxDepth) {
            this.maxDepth = maxDepth;
            return this;
        }

        public Builder setDepthmapData(byte[] depthmapData) {
            this.depthmapData = depthmapData;
            return this;
        }

        public DepthMap build() {
            DepthMap out = new DepthMap();

            out.cameraWidth = cameraWidth;
            out.cameraHeight = cameraHeight;
            out.cameraFx = cameraFx;
            out.cameraFy = cameraFy;
            out.cameraK1 = cameraK1;
            out.cameraK2 = cameraK2;
            out.depthmapWidth = depthmapWidth;
            out.depthmapHeight = depthmapHeight;
            out.minDepth = minDepth;
            out.maxDepth = maxDepth;
            // The array is shared with the builder and is not copied.
            out.depthmapData = depthmapData;

            return out;
        }
    }
}
