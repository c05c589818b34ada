// Stand-in for the 3D engine (com.soltador.opengllib), which is not available: a plain unit
// quaternion. Angles are (x, y, z) in radians, applied x first, then z, then y; y is the shaft
// axis of the alignment scene, so the roll of a unit is its y angle.
package com.soltador.opengllib.math;

public class Quaternion implements Cloneable {
    public float x, y, z, w = 1;

    public Quaternion set(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
        return this;
    }

    public Quaternion set(Quaternion q) {
        return set(q.x, q.y, q.z, q.w);
    }

    public Quaternion fromAngles(float ax, float ay, float az) {
        Quaternion qx = new Quaternion().set((float) Math.sin(ax / 2), 0, 0, (float) Math.cos(ax / 2));
        Quaternion qy = new Quaternion().set(0, (float) Math.sin(ay / 2), 0, (float) Math.cos(ay / 2));
        Quaternion qz = new Quaternion().set(0, 0, (float) Math.sin(az / 2), (float) Math.cos(az / 2));
        return set(qy.mult(qz).mult(qx));
    }

    /** Fills angles (x, y, z), as fromAngles takes them, and returns it. */
    public float[] toAngles(float[] angles) {
        angles[0] = (float) Math.atan2(2 * (w * x - y * z), 1 - 2 * (x * x + z * z));
        angles[1] = (float) Math.atan2(2 * (w * y - x * z), 1 - 2 * (y * y + z * z));
        angles[2] = (float) Math.asin(Math.max(-1, Math.min(1, 2 * (x * y + w * z))));
        return angles;
    }

    public float getRoll() {
        return toAngles(new float[3])[1];
    }

    /** Returns this * q as a new quaternion. */
    public Quaternion mult(Quaternion q) {
        return new Quaternion().set(w * q.x + x * q.w + y * q.z - z * q.y,
                w * q.y - x * q.z + y * q.w + z * q.x,
                w * q.z + x * q.y - y * q.x + z * q.w,
                w * q.w - x * q.x - y * q.y - z * q.z);
    }

    /** Sets this to the rotation at fraction t on the shortest arc from a to b. */
    public Quaternion slerp(Quaternion a, Quaternion b, float t) {
        float dot = a.x * b.x + a.y * b.y + a.z * b.z + a.w * b.w;
        float sign = dot < 0 ? -1 : 1;
        dot *= sign;
        float wa = 1 - t, wb = t;
        if (dot < 0.9995f) {
            double angle = Math.acos(dot);
            wa = (float) (Math.sin(wa * angle) / Math.sin(angle));
            wb = (float) (Math.sin(wb * angle) / Math.sin(angle));
        }
        wb *= sign;
        set(wa * a.x + wb * b.x, wa * a.y + wb * b.y, wa * a.z + wb * b.z, wa * a.w + wb * b.w);
        float n = (float) Math.sqrt(x * x + y * y + z * z + w * w);
        return set(x / n, y / n, z / n, w / n);
    }

    @Override
    public Quaternion clone() {
        return new Quaternion().set(this);
    }
}
