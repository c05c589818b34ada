// Stand-in for the 3D engine (com.soltador.opengllib), which is not available: the start and end
// translation, rotation, alpha and visibility that a script state moves one spatial through.
// Values left unset are not driven, except that a missing start is taken from the spatial when
// the state starts.
package com.soltador.opengllib.script;

import com.soltador.opengllib.math.Quaternion;
import com.soltador.opengllib.math.Vector3f;
import com.soltador.opengllib.spatial.Spatial;

public class ScriptedTransform {
    Spatial spatial;
    Vector3f startTranslation, endTranslation;
    Quaternion startRotation, endRotation;
    Float startAlpha, endAlpha;
    Boolean startVisible, endVisible;

    public void setSpatial(Spatial spatial) {
        this.spatial = spatial;
    }

    public void setStartTranslation(Vector3f translation) {
        startTranslation = translation;
    }

    public void setEndTranslation(Vector3f translation) {
        endTranslation = translation;
    }

    public void setStartRotation(Quaternion rotation) {
        startRotation = rotation;
    }

    public void setEndRotation(Quaternion rotation) {
        endRotation = rotation;
    }

    public void setStartAlpha(float alpha) {
        startAlpha = alpha;
    }

    public void setEndAlpha(float alpha) {
        endAlpha = alpha;
    }

    public void setStartVisible(boolean visible) {
        startVisible = visible;
    }

    public void setEndVisible(boolean visible) {
        endVisible = visible;
    }

    void start(Spatial target) {
        if (startTranslation == null && endTranslation != null) {
            startTranslation = target.getLocalTranslation().clone();
        }
        if (startRotation == null && endRotation != null) {
            startRotation = target.getLocalRotation().clone();
        }
        if (startAlpha == null && endAlpha != null) {
            startAlpha = target.getAlpha();
        }
        if (startVisible == null && endVisible != null) {
            startVisible = target.isVisible();
        }
        // A change of visibility without alphas fades between hidden (0) and shown (1).
        if (startAlpha == null && startVisible != null) {
            startAlpha = startVisible ? 1f : 0f;
            endAlpha = endVisible == null || endVisible ? 1f : 0f;
        }
    }

    /** Puts the spatial at fraction t (0 to 1) of the way from start to end. */
    void apply(Spatial target, float t) {
        if (startTranslation != null) {
            target.setLocalTranslation(new Vector3f(0, 0, 0).interpolate(startTranslation,
                    endTranslation != null ? endTranslation : startTranslation, t));
        }
        if (startRotation != null) {
            target.setLocalRotation(new Quaternion().slerp(startRotation,
                    endRotation != null ? endRotation : startRotation, t));
        }
        float alpha = target.getAlpha();
        if (startAlpha != null) {
            alpha = startAlpha + ((endAlpha != null ? endAlpha : startAlpha) - startAlpha) * t;
            target.setAlpha(alpha);
        }
        if (startVisible != null) {
            boolean end = endVisible != null ? endVisible : startVisible;
            target.setVisible(t < 1 ? startVisible || end : end);
        } else if (startAlpha != null) {
            target.setVisible(alpha > 0);
        }
    }
}
