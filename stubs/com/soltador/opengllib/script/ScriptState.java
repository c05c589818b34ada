// Stand-in for the 3D engine (com.soltador.opengllib), which is not available: one timed step of
// a scene script. The view's frames advance it; over its duration it moves its transforms from
// start to end values, then the view calls its callback and starts its next state.
package com.soltador.opengllib.script;

import com.soltador.opengllib.spatial.Spatial;

import java.util.ArrayList;
import java.util.List;

public class ScriptState {
    public interface Callback {
        void onComplete();
    }

    private final List<Spatial> mSpatials = new ArrayList<>();
    private final List<ScriptedTransform> mTransforms = new ArrayList<>();
    private String mName = getClass().getSimpleName();
    private float mDuration = 1;
    private float mCurrentTime;
    private boolean mStarted;
    private boolean mPaused;
    private boolean mLockMovement;
    private float[] mEndUserTransform;
    private Callback mCallback;
    private ScriptState mNextState;

    public void addTransform(Spatial spatial, ScriptedTransform transform) {
        mSpatials.add(spatial);
        mTransforms.add(transform);
    }

    public void update(float tpf) {
        if (mPaused) {
            return;
        }
        if (!mStarted) {
            mStarted = true;
            for (int i = 0; i < mTransforms.size(); i++) {
                mTransforms.get(i).start(mSpatials.get(i));
            }
        }
        mCurrentTime = Math.min(mCurrentTime + tpf, mDuration);
        float t = mDuration > 0 ? mCurrentTime / mDuration : 1;
        for (int i = 0; i < mTransforms.size(); i++) {
            mTransforms.get(i).apply(mSpatials.get(i), t);
        }
    }

    public boolean isFinished() {
        return mStarted && !mPaused && mCurrentTime >= mDuration;
    }

    /** A state that moves nothing only waits. */
    public boolean isWaiting() {
        return mTransforms.isEmpty();
    }

    /** Calls the callback once and returns the state that follows. */
    public ScriptState complete() {
        Callback callback = mCallback;
        mCallback = null;
        if (callback != null) {
            callback.onComplete();
        }
        return mNextState;
    }

    public void pause() {
        mPaused = true;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    protected float getCurrentTime() {
        return mCurrentTime;
    }

    protected float getDuration() {
        return mDuration;
    }

    public void setDuration(float duration) {
        mDuration = duration;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public ScriptState getNextState() {
        return mNextState;
    }

    public void setNextState(ScriptState nextState) {
        mNextState = nextState;
    }

    public boolean isLockMovement() {
        return mLockMovement;
    }

    protected void setLockMovement(boolean lockMovement) {
        mLockMovement = lockMovement;
    }

    /** Camera angles (x, y, z) that the view takes when this state ends; null keeps them. */
    public float[] getEndUserTransform() {
        return mEndUserTransform;
    }

    protected void setEndUserTransform(float[] transform) {
        mEndUserTransform = transform;
    }
}
