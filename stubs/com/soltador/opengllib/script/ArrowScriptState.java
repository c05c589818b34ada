// Stand-in for the 3D engine (com.soltador.opengllib), which is not available: fades each of two
// arrows to the given alpha when shown, or out when not.
package com.soltador.opengllib.script;

import com.soltador.opengllib.spatial.Geometry;

public class ArrowScriptState extends ScriptState {
    public ArrowScriptState(Geometry left, boolean showLeft, Geometry right, boolean showRight, float alpha) {
        fade(left, showLeft, alpha);
        fade(right, showRight, alpha);
        setDuration(0.25f);
    }

    private void fade(Geometry arrow, boolean show, float alpha) {
        ScriptedTransform transform = new ScriptedTransform();
        transform.setEndAlpha(show ? alpha : 0);
        transform.setStartVisible(show || arrow.isVisible());
        transform.setEndVisible(show);
        addTransform(arrow, transform);
    }
}
