// Stand-in for the 3D engine (com.soltador.opengllib), which is not available: what a geometry
// is drawn with. Nothing is drawn here.
package com.soltador.opengllib.shader;

public interface Material {
}
