// Stand-in for the 3D engine (com.soltador.opengllib), which is not available: a plain vector.
package com.soltador.opengllib.math;

public class Vector3f implements Cloneable {
    public float x, y, z;

    public Vector3f(float x, float y, float z) {
        set(x, y, z);
    }

    public Vector3f set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    /** Returns a new vector; this one is left as it is. */
    public Vector3f add(float x, float y, float z) {
        return new Vector3f(this.x + x, this.y + y, this.z + z);
    }

    /** Sets this to the point at fraction t from a to b. */
    public Vector3f interpolate(Vector3f a, Vector3f b, float t) {
        return set(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t, a.z + (b.z - a.z) * t);
    }

    @Override
    public Vector3f clone() {
        return new Vector3f(x, y, z);
    }
}
