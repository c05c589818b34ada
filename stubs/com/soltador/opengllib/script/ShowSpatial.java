// Stand-in for the 3D engine (com.soltador.opengllib), which is not available: shows a spatial
// and fades it in to the given alpha.
package com.soltador.opengllib.script;

import com.soltador.opengllib.spatial.Spatial;

public class ShowSpatial extends ScriptState {
    public ShowSpatial(Spatial spatial, float alpha) {
        ScriptedTransform transform = new ScriptedTransform();
        transform.setEndAlpha(alpha);
        transform.setStartVisible(true);
        transform.setEndVisible(true);
        addTransform(spatial, transform);
        setDuration(0.25f);
    }
}
