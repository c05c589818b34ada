// Stand-in for the 3D engine's view (com.soltador.opengllib), which is not available. It draws
// nothing. While resumed, a frame loop on the main looper runs the enqueued work and calls
// update(tpf) about 60 times a second; update runs the scene scripts. The camera angles follow
// setSceneTransform and dragging (when free rotation is allowed), and the rotation targets of
// the movable and stationary units follow the rotation feedback the view is given.
package com.soltador.opengllib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.soltador.common.measurement.helper.DeviceRotationHelper;
import com.soltador.common.service.DeviceType;
import com.soltador.opengllib.math.Quaternion;
import com.soltador.opengllib.renderer.GLRenderer;
import com.soltador.opengllib.script.ArrowScriptState;
import com.soltador.opengllib.script.ScriptState;
import com.soltador.opengllib.spatial.Node;
import com.soltador.opengllib.spatial.Spatial;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Callable;

public abstract class AbstractGLSurfaceView extends View {
    private static final long FRAME_MILLIS = 16;
    /** Radians the camera turns per pixel dragged. */
    private static final float DRAG_RADIANS = 0.01f;

    protected GLRenderer mRenderer = new GLRenderer();
    protected Node mScene;
    protected ScriptState mCurrentScriptState;
    protected ArrowScriptState mArrowState;
    protected Spatial mMovablePart;
    protected Spatial mStationaryPart;
    protected Spatial mFixedPositionArrowsM;
    protected Spatial mFixedPositionArrowsS;
    protected boolean mUsesFixedPosition;
    protected boolean mFirstMeasurement;
    protected boolean mNoDetectorValues;

    private final Node mUserMovement = new Node("UserMovement");
    private final Deque<ScriptState> mQueue = new ArrayDeque<>();
    /** A queued script that runs beside a current state that only waits. */
    private ScriptState mSideState;
    private final float[] mRotation = new float[3];
    private float mDefaultZoom;
    private float mZoom;
    private boolean mAllowFreeRotation;
    private boolean mInDefaultPosition = true;
    private float mVelocityX;
    private float mVelocityY;
    private float mLastTouchX;
    private float mLastTouchY;
    private boolean mActiveUnit;
    private boolean mResumed;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mLastFrame;

    /** Rotation helpers that fixed positions drive, by unit. */
    private final Map<DeviceType, DeviceRotationHelper> mListeners = new EnumMap<>(DeviceType.class);
    private float mMovableRoll;
    private float mStationaryRoll;
    private final Quaternion mTargetRotationMovable = new Quaternion();
    private final Quaternion mTargetRotationStationary = new Quaternion();
    private final Quaternion mTargetRotationArrows = new Quaternion();
    private final Quaternion mTargetFixedPositionRotationM = new Quaternion();
    private final Quaternion mTargetFixedPositionRotationS = new Quaternion();
    private boolean mUpdateRotationMoving;
    private boolean mUpdateRotationStationary;
    private boolean mUpdateFixedPositionRotationM;
    private boolean mUpdateFixedPositionRotationS;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            if (!mResumed) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            float tpf = (now - mLastFrame) / 1000f;
            mLastFrame = now;
            mRenderer.runQueue();
            update(tpf);
            mHandler.postDelayed(this, FRAME_MILLIS);
        }
    };

    protected AbstractGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onResume() {
        if (!mResumed) {
            mResumed = true;
            readResources();
            mLastFrame = SystemClock.uptimeMillis();
            mHandler.postDelayed(mFrame, FRAME_MILLIS);
        }
    }

    public void onPause() {
        mResumed = false;
        mHandler.removeCallbacks(mFrame);
    }

    /** Called when the view (re)starts, as a GL view does when its context comes back. */
    protected void readResources() {
    }

    /** Runs the callable at the next frame, where the render thread's work runs. */
    public void enqueue(Callable<?> callable) {
        mRenderer.enqueue(callable);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        GLRenderer.setSize(w, h);
    }

    public void setScene(Node scene) {
        if (mScene != null) {
            mUserMovement.detachChild(mScene);
        }
        mScene = scene;
        mUserMovement.attachChild(scene);
        mMovablePart = scene.getChildNamed("LDM_Bracket", true);
        mStationaryPart = scene.getChildNamed("LDS_Bracket", true);
        Node indicator = (Node) scene.getChildNamed("_0-0064_FixedAnglePointerTannenbaum2_iam", true);
        mFixedPositionArrowsM = indicator.getChildNamed("_pos_1", true);
        mFixedPositionArrowsS = indicator.getChildNamed("_pos_2", true);
    }

    /** The node that the camera angles turn; the scene is its first child. */
    protected Node getUserMovement() {
        return mUserMovement;
    }

    public void update(float tpf) {
        if (mArrowState != null && step(mArrowState, tpf) != mArrowState) {
            mArrowState = null;
        }
        if (mCurrentScriptState == null) {
            mCurrentScriptState = mQueue.poll();
        } else if (mSideState == null && mCurrentScriptState.isWaiting()) {
            mSideState = mQueue.poll();
        }
        if (mCurrentScriptState != null) {
            mCurrentScriptState = step(mCurrentScriptState, tpf);
        }
        if (mSideState != null) {
            mSideState = step(mSideState, tpf);
        }
    }

    /** Advances a state; returns it, or what follows it once it ends. */
    private ScriptState step(ScriptState state, float tpf) {
        state.update(tpf);
        if (!state.isFinished()) {
            return state;
        }
        if (state.getEndUserTransform() != null) {
            setSceneTransform(state.getEndUserTransform());
        }
        return state.complete();
    }

    /** Appends the script; it starts when what runs and is queued before it has ended. */
    protected void queueScript(ScriptState script) {
        mQueue.add(script);
    }

    /** Replaces what runs and is queued with the script. */
    protected void setScript(ScriptState script) {
        mQueue.clear();
        mCurrentScriptState = script;
    }

    protected ScriptState getCurrentScriptState() {
        return mCurrentScriptState;
    }

    /** Camera angles (x, y, z) in radians. */
    public void setSceneTransform(float[] transform) {
        System.arraycopy(transform, 0, mRotation, 0, 3);
        mUserMovement.setLocalRotation(new Quaternion().fromAngles(mRotation[0], mRotation[1], mRotation[2]));
    }

    @Override
    public float getRotationX() {
        return mRotation[0];
    }

    @Override
    public float getRotationY() {
        return mRotation[1];
    }

    public float getRotationZ() {
        return mRotation[2];
    }

    /** Dragging turns the camera (x by vertical, z by horizontal moves) while free rotation is on. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean locked = mCurrentScriptState != null && mCurrentScriptState.isLockMovement();
        if (!mAllowFreeRotation || locked || mScene == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            mVelocityX = (event.getX() - mLastTouchX) * DRAG_RADIANS;
            mVelocityY = (event.getY() - mLastTouchY) * DRAG_RADIANS;
            float twoPi = (float) (2 * Math.PI);
            setSceneTransform(new float[]{((mRotation[0] + mVelocityY) % twoPi + twoPi) % twoPi, mRotation[1],
                    ((mRotation[2] + mVelocityX) % twoPi + twoPi) % twoPi});
            mInDefaultPosition = false;
        } else if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            mVelocityX = mVelocityY = 0;
        }
        mLastTouchX = event.getX();
        mLastTouchY = event.getY();
        return true;
    }

    protected float getVelocityX() {
        return mVelocityX;
    }

    protected float getVelocityY() {
        return mVelocityY;
    }

    protected void setAllowFreeRotation(boolean allow) {
        mAllowFreeRotation = allow;
    }

    protected boolean isInDefaultPosition() {
        return mInDefaultPosition;
    }

    protected void setInDefaultPosition(boolean inDefaultPosition) {
        mInDefaultPosition = inDefaultPosition;
    }

    protected void setDefaultZoom(float zoom) {
        mDefaultZoom = zoom;
    }

    protected void setTargetZoom(float zoom) {
        mZoom = zoom;
    }

    protected void resetToDefaultZoom() {
        mZoom = mDefaultZoom;
    }

    /** Nothing is drawn, so frames are the same either way. */
    protected void setShouldRenderContinuously(boolean continuously) {
    }

    /** Nothing is drawn, so there is no loading cover to fade. */
    protected void fadeOutCover() {
    }

    protected void setActiveUnit(boolean active) {
        mActiveUnit = active;
    }

    public void setFirstmeasurement(boolean firstMeasurement) {
        mFirstMeasurement = firstMeasurement;
    }

    public void setUsesFixedPosition(boolean usesFixedPosition) {
        mUsesFixedPosition = usesFixedPosition;
    }

    public void onMeasurementComplete() {
    }

    protected float getMovableRoll() {
        return mMovableRoll;
    }

    protected float getStationaryRoll() {
        return mStationaryRoll;
    }

    /**
     * Rotation feedback of a unit: x is its latest roll as the scene shows it (the negated
     * measured roll), z the same averaged.
     */
    public void onRotationFeedbackValue(DeviceType type, float x, float z) {
        setRoll(type == DeviceType.MOVABLE, x);
    }

    /** In fixed positions the view sets the units' roll, and hands it to these helpers. */
    public void addListener(DeviceType type, DeviceRotationHelper helper) {
        mListeners.put(type, helper);
    }

    /** Shows both units at the given roll, as fixed positions put them, and reports it. */
    protected void setFixedPositionUnitRoll(float roll) {
        setRoll(true, roll);
        setRoll(false, roll);
        for (DeviceRotationHelper helper : mListeners.values()) {
            helper.setFakeRoll(-roll);
        }
    }

    protected void setFixedPositionArrowRoll(float roll) {
        mTargetFixedPositionRotationM.fromAngles(0, roll, 0);
        mTargetFixedPositionRotationS.fromAngles(0, roll, 0);
        mUpdateFixedPositionRotationM = true;
        mUpdateFixedPositionRotationS = true;
    }

    /** Sets the roll (about the shaft) of one unit; the rotation arrows follow the mean roll. */
    private void setRoll(boolean movable, float roll) {
        if (movable) {
            mMovableRoll = roll;
            mTargetRotationMovable.fromAngles(0, roll, 0);
            mUpdateRotationMoving = true;
        } else {
            mStationaryRoll = roll;
            mTargetRotationStationary.fromAngles(0, roll, 0);
            mUpdateRotationStationary = true;
        }
        mTargetRotationArrows.fromAngles(0, (mMovableRoll + mStationaryRoll) / 2, 0);
    }

    protected Quaternion getTargetRotationMovable() {
        return mTargetRotationMovable;
    }

    protected Quaternion getTargetRotationStationary() {
        return mTargetRotationStationary;
    }

    protected Quaternion getTargetRotationArrows() {
        return mTargetRotationArrows;
    }

    protected Quaternion getTargetFixedPositionRotationM() {
        return mTargetFixedPositionRotationM;
    }

    protected Quaternion getTargetFixedPositionRotationS() {
        return mTargetFixedPositionRotationS;
    }

    protected boolean isUpdateRotationMoving() {
        return mUpdateRotationMoving;
    }

    protected void setUpdateRotationMoving(boolean update) {
        mUpdateRotationMoving = update;
    }

    protected boolean isUpdateRotationStationary() {
        return mUpdateRotationStationary;
    }

    protected void setUpdateRotationStationary(boolean update) {
        mUpdateRotationStationary = update;
    }

    protected boolean isUpdateFixedPositionRotationM() {
        return mUpdateFixedPositionRotationM;
    }

    protected void setUpdateFixedPositionRotationM(boolean update) {
        mUpdateFixedPositionRotationM = update;
    }

    protected boolean isUpdateFixedPositionRotationS() {
        return mUpdateFixedPositionRotationS;
    }

    protected void setUpdateFixedPositionRotationS(boolean update) {
        mUpdateFixedPositionRotationS = update;
    }
}
