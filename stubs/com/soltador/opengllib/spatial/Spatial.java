// Stand-in for the 3D engine (com.soltador.opengllib), which is not available: a named scene
// graph element with a parent, a local rotation and translation, visibility and alpha.
package com.soltador.opengllib.spatial;

import com.soltador.opengllib.math.Quaternion;
import com.soltador.opengllib.math.Vector3f;
import com.soltador.opengllib.shader.Material;

public abstract class Spatial {
    private final String mName;
    private final Quaternion mLocalRotation = new Quaternion();
    private final Vector3f mLocalTranslation = new Vector3f(0, 0, 0);
    private boolean mVisible = true;
    Node mParent;

    protected Spatial(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public Node getParent() {
        return mParent;
    }

    public Quaternion getLocalRotation() {
        return mLocalRotation;
    }

    public void setLocalRotation(Quaternion rotation) {
        mLocalRotation.set(rotation);
    }

    public Vector3f getLocalTranslation() {
        return mLocalTranslation;
    }

    public void setLocalTranslation(Vector3f translation) {
        mLocalTranslation.set(translation.x, translation.y, translation.z);
    }

    /** Turns the spatial further by the given angles, in its own frame. */
    public void rotate(float x, float y, float z) {
        mLocalRotation.set(mLocalRotation.mult(new Quaternion().fromAngles(x, y, z)));
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    /** Nothing is rendered, so there is no world transform to refresh. */
    public void updateTransforms() {
    }

    public abstract void setMaterial(Material material);

    /** Alpha of the material (of the first geometry below a node); 1 without one. */
    public abstract float getAlpha();

    public abstract void setAlpha(float alpha);
}
