// Stand-in for the 3D engine (com.soltador.opengllib), which is not available: a material
// without environment mapping.
package com.soltador.opengllib.shader;

public class NoEnvMaterial extends AbstractMaterial {
    @Override
    public NoEnvMaterial clone() {
        return (NoEnvMaterial) super.clone();
    }
}
