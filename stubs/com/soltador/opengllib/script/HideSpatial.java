// Stand-in for the 3D engine (com.soltador.opengllib), which is not available: fades a spatial
// out and hides it.
package com.soltador.opengllib.script;

import com.soltador.opengllib.spatial.Spatial;

public class HideSpatial extends ScriptState {
    public HideSpatial(Spatial spatial) {
        ScriptedTransform transform = new ScriptedTransform();
        transform.setEndAlpha(0);
        transform.setEndVisible(false);
        addTransform(spatial, transform);
        setDuration(0.25f);
    }
}
