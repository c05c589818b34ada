// Stand-in for the 3D engine (com.soltador.opengllib), which is not available: the lit material
// that the blank scene's geometries start with.
package com.soltador.opengllib.shader;

public class AdvancedMaterial extends AbstractMaterial {
}
