/*
 * Immutable quaternion with the vector part in x, y and z and the scalar in w. The flag marks it
 * as either an absolute orientation or a per-sample delta.
 */
package com.taldarex.seene.ndk.sensor;

import org.apache.commons.math3.geometry.euclidean.threed.Rotation;

public class RotationValue {
    /**
     * Identity rotation: a zero vector part and a w of 1.
     */
    public static final RotationValue IDENTITY = new RotationValue(0, 0, 0, 1, true);

    public final double x;
    public final double y;
    public final double z;
    public final double w;
    public final boolean absolute;

    public RotationValue(Rotation r, boolean absolute) {
        // Rotation stores the scalar as q0, so it moves to w here, while q1 to q3 become x, y and
        // z.
        this(r.getQ1(), r.getQ2(), r.getQ3(), r.getQ0(), absolute);
    }

    public RotationValue(double x, double y, double z, double w, boolean absolute) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
        this.absolute = absolute;
    }
}
