// Stand-in for the 3D engine (com.soltador.opengllib), which is not available: a leaf of the
// scene graph holding a material (no mesh: nothing is drawn).
package com.soltador.opengllib.spatial;

import com.soltador.opengllib.shader.AbstractMaterial;
import com.soltador.opengllib.shader.AdvancedMaterial;
import com.soltador.opengllib.shader.Material;

public class Geometry extends Spatial {
    private Material mMaterial = new AdvancedMaterial();

    public Geometry(String name) {
        super(name);
    }

    public Material getMaterial() {
        return mMaterial;
    }

    @Override
    public void setMaterial(Material material) {
        mMaterial = material;
    }

    @Override
    public float getAlpha() {
        return mMaterial instanceof AbstractMaterial ? ((AbstractMaterial) mMaterial).getAlpha() : 1;
    }

    @Override
    public void setAlpha(float alpha) {
        if (mMaterial instanceof AbstractMaterial) {
            ((AbstractMaterial) mMaterial).setAlpha(alpha);
        }
    }
}
