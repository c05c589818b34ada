// Stand-in for the 3D engine (com.soltador.opengllib), which is not available: the settings a
// material holds (alpha, colour, texture id, lighting, specular). Nothing is drawn with them.
package com.soltador.opengllib.shader;

public abstract class AbstractMaterial implements Material, Cloneable {
    private float mAlpha = 1;
    private float[] mColor = {1, 1, 1, 1};
    private int mTexture;
    private boolean mUseLighting = true;
    private float mSpecularFactor = 1;

    public float getAlpha() {
        return mAlpha;
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    public void setColor(float[] color) {
        mColor = color.clone();
    }

    public int getTexture() {
        return mTexture;
    }

    public void setTexture(int texture) {
        mTexture = texture;
    }

    public void setUseLighting(boolean useLighting) {
        mUseLighting = useLighting;
    }

    public void setSpecularFactor(float specularFactor) {
        mSpecularFactor = specularFactor;
    }

    @Override
    protected AbstractMaterial clone() {
        try {
            AbstractMaterial copy = (AbstractMaterial) super.clone();
            copy.mColor = mColor.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
