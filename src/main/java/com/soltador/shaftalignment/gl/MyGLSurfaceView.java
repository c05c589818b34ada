/*
 * Drives the 3D alignment scene. It looks up named geometries once a scene is set, listens for
 * device rotation, tolerance and measurement-state events, and turns them into queued scripts,
 * material colours and textures. Events and setResults store their values in fields. update() then
 * applies pending rotations and redraws live values while the view moves. Texture loads are
 * wrapped in Callables and enqueued to the render thread, while the bitmaps are drawn from
 * inflated Android layouts on the calling thread. Most behaviour is keyed on the numeric id of the
 * current measurement state, and mSceneInitialized holds back the rotation work in update() until
 * setScene has cached the arrow geometries.
 */
package com.soltador.shaftalignment.gl;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.soltador.activity.MeasureActivity;
import com.soltador.calculation.CalculationUtil;
import com.soltador.common.activity.BaseSensorActivity;
import com.soltador.common.application.TksaApplication;
import com.soltador.common.helper.FixedPositionsHelper;
import com.soltador.common.measurement.helper.DeviceRotationHelper;
import com.soltador.common.measurement.listener.IDeviceRotationListener;
import com.soltador.common.measurement.listener.IMeasureStateListener;
import com.soltador.common.measurement.listener.IToleranceLimitListener;
import com.soltador.common.measurement.state.BaseStateMachine;
import com.soltador.common.measurement.state.IMeasureState;
import com.soltador.common.measuringunit.Demo;
import com.soltador.common.measuringunit.Tksa71;
import com.soltador.common.service.DeviceType;
import com.soltador.math.FloatMath;
import com.soltador.opengllib.AbstractGLSurfaceView;
import com.soltador.opengllib.OpenGLUtil;
import com.soltador.opengllib.math.Quaternion;
import com.soltador.opengllib.renderer.GLRenderer;
import com.soltador.opengllib.script.ArrowScriptState;
import com.soltador.opengllib.script.HideSpatial;
import com.soltador.opengllib.script.ScriptState;
import com.soltador.opengllib.script.ShowSpatial;
import com.soltador.opengllib.shader.AdvancedMaterial;
import com.soltador.opengllib.shader.Material;
import com.soltador.opengllib.shader.NoEnvMaterial;
import com.soltador.opengllib.spatial.Geometry;
import com.soltador.opengllib.spatial.Node;
import com.soltador.opengllib.spatial.Spatial;
import com.soltador.shaftalignment.R;
import com.soltador.shaftalignment.gl.script.DefaultView;
import com.soltador.shaftalignment.gl.script.FlipResults;
import com.soltador.shaftalignment.gl.script.HorizontalAdjustmentView;
import com.soltador.shaftalignment.gl.script.InitialState;
import com.soltador.shaftalignment.gl.script.MoveShims;
import com.soltador.shaftalignment.gl.script.ResultsView;
import com.soltador.shaftalignment.gl.script.ScriptUtil;
import com.soltador.shaftalignment.gl.script.UnscrewScrews;
import com.soltador.shaftalignment.gl.script.VerticalAdjustmentView;
import com.soltador.shaftalignment.objects.ShaftMachine;
import com.soltador.shaftalignment.objects.ShaftReport;
import com.soltador.utilities.FontLoader;
import com.soltador.utilities.ImageHelper;
import com.soltador.utilities.Log;
import com.soltador.utilities.ValueFormatter;

import java.nio.IntBuffer;
import java.util.concurrent.Callable;

/**
 * This class implements the 3D scene and the functionality to manipulate it
 */
public class MyGLSurfaceView extends AbstractGLSurfaceView implements IDeviceRotationListener, IMeasureStateListener, IToleranceLimitListener
{
    /**
     * Opacity given to the rotation arrow scripts, and also used as the alpha channel of
     * GREY_COLOR.
     */
    private final static float ARROW_ALPHA = 0.75F;

    /**
     * Threshold under which a foot move or shim value counts as zero: a value whose absolute size
     * is at or below it gets no texture and no adjustment arrow. For example, 0.000005 is ignored
     * while 0.00002 is shown.
     */
    private static final float MINIMUM_OFFSET = 0.00001F;

    private static final String TAG = MyGLSurfaceView.class.getSimpleName();
    /**
     * RGBA colours with components from 0 to 1. BLUE and RED tint the rotation arrows by tolerance
     * state. WHITE and GREY tint the result geometries, depending on whether rotation is within
     * tolerance and detector values exist.
     */
    private static final float[] BLUE_COLOR = {0, 0, 1, 1};
    private static final float[] RED_COLOR = {1, 0, 0, 1};
    private static final float[] WHITE_COLOR = {1, 1, 1, 1};
    private static final float[] GREY_COLOR = {0.3F, 0.3F, 0.3F, ARROW_ALPHA};

    /**
     * Coupling node that update() gives the same target rotation as the movable part, so it turns
     * with the movable side.
     */
    private Node mCoupling;
    private Geometry mShaftLeft;

    // Cached arrows
    private Geometry mRotateLeftArrow;
    private Geometry mRotateRightArrow;

    // Results
    private Geometry mResultVertical;
    private Geometry mResultHorizontal;

    // Normal Horizontal_Adjustment view arrows
    private Geometry mArrowsFL;
    private Geometry mArrowsFR;
    private Geometry mArrowsBL;
    private Geometry mArrowsBR;

    // Normal Vertical_Adjustment view arrows
    private Geometry mArrowsFU;
    private Geometry mArrowsFD;
    private Geometry mArrowsBU;
    private Geometry mArrowsBD;

    // Code protect for updating my angles
    private boolean mSceneInitialized;

    // Current and wanted rotation arrow state
    private ArrowState lastArrowState;
    /**
     * Recomputed in updateArrowState. It is true while either device is in a WRONG tolerance
     * state, and then displayLiveValues hides the adjustment arrows and greys the result
     * geometries.
     */
    private boolean mRotationStateNotOK = false;

    /**
     * Which rotation arrow is shown. verifyAdjustmentArrows also uses it per foot, where RIGHT
     * stands for a negative value and LEFT for a positive one.
     */
    public enum ArrowState
    {
        NO_ARROWS_VISIBLE,
        RIGHT_ARROW_VISIBLE,
        LEFT_ARROW_VISIBLE
    }

    /**
     * Tint chosen from the incoming tolerance state and applied to both rotation arrows on every
     * updateArrowState call.
     */
    private float[] mCurrentArrowColor = RED_COLOR;
    /**
     * mCurrentArrowState is the arrow set an ArrowScriptState was last built for, and
     * mWantedArrowState is what tolerance events ask for. updateArrowState builds a script only
     * when they differ. Setting the current value to none directly, as states 15 and 17 do,
     * therefore forces a rebuild on the next call whenever a left or right arrow is wanted.
     */
    private ArrowState mCurrentArrowState = ArrowState.NO_ARROWS_VISIBLE;
    private ArrowState mWantedArrowState = ArrowState.NO_ARROWS_VISIBLE;

    // Show arrows
    private float mFrontFootMove;
    /**
     * Set together in setResults. The move pair holds the horizontal values, except in states 14
     * and 17, where setResults replaces them with the vertical ones. The shim pair always holds
     * the vertical values. They are read both here and inside render-thread callables, which check
     * them again before loading textures.
     */
    private float mBackFootMove;
    private float mFrontFootShims;
    private float mBackFootShims;

    /**
     * Last arrow direction shown for each foot in the adjustment views. verifyAdjustmentArrows
     * compares against these, so hide and show scripts are queued only when a direction changes.
     */
    private ArrowState mFrontFeetArrowState = ArrowState.NO_ARROWS_VISIBLE;
    private ArrowState mBackFeetArrowState = ArrowState.NO_ARROWS_VISIBLE;

    /**
     * Latest tolerance state reported for each device. Both start at EXCELLENT until
     * DeviceRotationHelper reports otherwise.
     */
    private ToleranceState mMovableToleranceState = ToleranceState.EXCELLENT;
    private ToleranceState mStationaryToleranceState = ToleranceState.EXCELLENT;

    /**
     * The one of the two device states with the lower ordinal. It is null until the first
     * tolerance event, or until a bundle restore of EXCELLENT.
     */
    private ToleranceState minimumState;

    /**
     * Texture ids for the left and right distance labels. They stay 0 until the render-thread
     * callable in onNewDistances stores loaded ids, and setScene applies them only when the left
     * id is non-zero.
     */
    private int mDistancesLeftTexture;
    private int mDistancesRightTexture;

    /**
     * Measurement state last handled by onNewMeasurementState. It is assigned at the end of that
     * method, so during its switch it still refers to the previous state.
     */
    private IMeasureState mCurrentState;

    // Is set when at brackets for left side of machine... used to flip around results
    private boolean mOnLeftSide;

    /**
     * Default and target zoom are read from the same resource, so both start equal.
     */
    public MyGLSurfaceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Adjust the field of view to fit the objects tighter (distance to objects)
        setDefaultZoom(getResources().getInteger(R.integer.gl_fov));
        setTargetZoom(getResources().getInteger(R.integer.gl_fov));

        // Don't use VBOs
        mRenderer.setUseVBOs(false);
    }

    public MyGLSurfaceView(Context context)
    {
        this(context, null);
    }

    /**
     * With a scene present, setActiveUnit receives true when the sensor activity's unit is a
     * Tksa71 or Demo instance or there is no unit, and false otherwise. The context is cast to
     * BaseSensorActivity, so the view must live in such an activity.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        BaseSensorActivity sensorActivity;

        Log.v(TAG, "onResume()");

        if (mScene != null)
        {
            sensorActivity = (BaseSensorActivity) getContext();

            setActiveUnit(sensorActivity.getUnitM() instanceof Tksa71 || sensorActivity.getUnitM() instanceof Demo || sensorActivity.getUnitM() == null);
        }
    }

    /**
     * Once the scene is set up, and while the state id isn't 13, pending rotations are copied onto
     * the scene nodes and their flags cleared, so each change is applied once. checkSide runs on
     * every update that has a state. In states 15 and 17 the live value textures are redrawn while
     * either view velocity lies outside ±0.01.
     */
    @Override
    public void update(float tpf)
    {
        super.update(tpf);

        if (mSceneInitialized && mCurrentState != null && mCurrentState.getId() != 13)
        {
            // Update arrows
            if (isUpdateRotationMoving() || isUpdateRotationStationary())
            {
                // The rotation arrows are updated before the blocks below clear the moving and
                // stationary flags; placed after them, they would never see a set flag.
                mRotateLeftArrow.setLocalRotation(getTargetRotationArrows());
                mRotateRightArrow.setLocalRotation(getTargetRotationArrows());
                mRotateLeftArrow.updateTransforms();
                mRotateRightArrow.updateTransforms();
            }

            if (isUpdateRotationMoving() && mMovablePart != null)
            {
                mMovablePart.setLocalRotation(getTargetRotationMovable());
                mCoupling.setLocalRotation(getTargetRotationMovable());
                mCoupling.updateTransforms();
                mMovablePart.updateTransforms();

                // Clearing the flag means this target is applied once, until a new target sets it
                // again.
                setUpdateRotationMoving(false);
            }

            if (isUpdateRotationStationary() && mStationaryPart != null)
            {
                mStationaryPart.setLocalRotation(getTargetRotationStationary());
                mStationaryPart.updateTransforms();

                setUpdateRotationStationary(false);
            }

            // Fixed-position arrow nodes are rotated only when the fixed-position mode is on and
            // the nodes exist, each with its own pending flag.
            if (mUsesFixedPosition)
            {
                if (isUpdateFixedPositionRotationM() && mFixedPositionArrowsM != null)
                {
                    mFixedPositionArrowsM.setLocalRotation(getTargetFixedPositionRotationM());
                    mFixedPositionArrowsM.updateTransforms();

                    setUpdateFixedPositionRotationM(false);
                }

                if (isUpdateFixedPositionRotationS() && mFixedPositionArrowsS != null)
                {
                    mFixedPositionArrowsS.setLocalRotation(getTargetFixedPositionRotationS());
                    mFixedPositionArrowsS.updateTransforms();

                    setUpdateFixedPositionRotationS(false);
                }
            }
        }

        if (mCurrentState != null)
        {
            checkSide();

            // Update live values on horizontal- and vertical-adjustment-views
            if ((mCurrentState.getId() == 15 || mCurrentState.getId() == 17) && (getVelocityY() > 0.01F || getVelocityY() < -0.01F || getVelocityX() > 0.01F || getVelocityX() < -0.01F))
            {
                displayLiveValues();
            }
        }
    }

    /**
     * Caches the named geometries of a newly set scene, gives them non-specular and mostly unlit
     * materials, and starts the initial script. mSceneInitialized is set last, so update() doesn't
     * touch the cached arrows before they are assigned.
     */
    @Override
    public void setScene(Node scene)
    {
        super.setScene(scene);

        Log.v(TAG, "setScene()");

        // Remove the All_Rot node from the default scene and add it to the main scene
        // to ensure proper rotation
        Node allRot;

        allRot = (Node) mScene.getChildNamed("All_Rot", true);
        allRot.getParent().detachChild(allRot);
        mScene.attachChild(allRot);

        mCoupling = (Node) scene.getChildNamed("Coupling", true);

        mShaftLeft = (Geometry) scene.getChildNamed("_0-0034_25Axel_1_Left", true);

        // Rotation arrows
        mRotateLeftArrow = (Geometry) scene.getChildNamed("RotationGreenLeft", true);
        // Each rotation arrow gets its own NoEnvMaterial with no specular highlight, so
        // updateArrowState can set its colour directly.
        mRotateLeftArrow.setMaterial(new NoEnvMaterial());
        ((NoEnvMaterial) mRotateLeftArrow.getMaterial()).setSpecularFactor(0.0f);

        mRotateRightArrow = (Geometry) scene.getChildNamed("RotationGreenRight", true);
        mRotateRightArrow.setMaterial(new NoEnvMaterial());
        ((NoEnvMaterial) mRotateRightArrow.getMaterial()).setSpecularFactor(0.0f);

        // Result geoms
        mResultVertical = (Geometry) scene.getChildNamed("ResultVertical", true);
        mResultHorizontal = (Geometry) scene.getChildNamed("ResultHorizontal", true);
        // Result geometries also have lighting off, so the WHITE or GREY colour set on them isn't
        // changed by scene lighting.
        mResultVertical.setMaterial(new NoEnvMaterial());
        ((NoEnvMaterial) mResultVertical.getMaterial()).setSpecularFactor(0.0f);
        ((NoEnvMaterial) mResultVertical.getMaterial()).setUseLighting(false);
        mResultHorizontal.setMaterial(new NoEnvMaterial());
        ((NoEnvMaterial) mResultHorizontal.getMaterial()).setSpecularFactor(0.0f);
        ((NoEnvMaterial) mResultHorizontal.getMaterial()).setUseLighting(false);

        mResultVertical.getParent().setLocalRotation(new Quaternion());

        Node horizontalArrows = (Node) scene.getChildNamed("Horizontal_Arrows", true);

        // Template material for the eight adjustment arrows: yellow, unlit and without specular.
        // Each arrow receives its own clone, so textures set later go onto that arrow's material.
        NoEnvMaterial mat = new NoEnvMaterial();
        mat.setSpecularFactor(0.0f);
        mat.setUseLighting(false);
        mat.setColor(new float[]{1, 1, 0, 1});

        mArrowsFL = (Geometry) horizontalArrows.getChildNamed("Arrow_Front_Left", true);
        mArrowsFL.setMaterial(mat.clone());
        mArrowsFR = (Geometry) horizontalArrows.getChildNamed("Arrow_Front_Right", true);
        mArrowsFR.setMaterial(mat.clone());

        mArrowsBL = (Geometry) horizontalArrows.getChildNamed("Arrow_Back_Left", true);
        mArrowsBL.setMaterial(mat.clone());
        mArrowsBR = (Geometry) horizontalArrows.getChildNamed("Arrow_Back_Right", true);
        mArrowsBR.setMaterial(mat.clone());

        Node verticalArrows = (Node) scene.getChildNamed("Vertical_Arrows", true);

        mArrowsFU = (Geometry) verticalArrows.getChildNamed("Arrows_Front_Up", true);
        mArrowsFU.setMaterial(mat.clone());
        mArrowsFD = (Geometry) verticalArrows.getChildNamed("Arrows_Front_Down", true);
        mArrowsFD.setMaterial(mat.clone());

        mArrowsBU = (Geometry) verticalArrows.getChildNamed("Arrows_Back_Up", true);
        mArrowsBU.setMaterial(mat.clone());
        mArrowsBD = (Geometry) verticalArrows.getChildNamed("Arrows_Back_Down", true);
        mArrowsBD.setMaterial(mat.clone());

        // Shim materials are replaced on the render thread. Two AdvancedMaterial instances are
        // made: shims2_6 and shims2_5 share the first, and shims2_4 and shims2_1 share the second.
        // A texture that displayShimValues later sets on shims2_6 or shims2_4 therefore also
        // appears on its partner.
        mRenderer.enqueue(new Callable<Object>()
        {

            @Override
            public Object call() throws Exception
            {
                Spatial shims;
                AdvancedMaterial mat;

                shims = scene.getChildNamed("_0-0034_shims2_6", true);
                mat = new AdvancedMaterial();
                mat.setSpecularFactor(0);
                shims.setMaterial(mat);

                shims = scene.getChildNamed("_0-0034_shims2_5", true);
                shims.setMaterial(mat);

                shims = scene.getChildNamed("_0-0034_shims2_4", true);
                mat = new AdvancedMaterial();
                mat.setSpecularFactor(0);
                shims.setMaterial(mat);

                shims = scene.getChildNamed("_0-0034_shims2_1", true);
                shims.setMaterial(mat);

                return null;
            }
        });

        // The initial script is installed with setScript before the cover fades.
        setScript(new InitialState(scene));

        // Finally fade out the cover
        fadeOutCover();

        // Applies any arrow state and colour that tolerance events stored before the scene
        // existed, because onToleranceLimitReached calls updateArrowState only when mScene is set.
        updateArrowState();

        // A non-zero id means onNewDistances has already loaded the label textures. Otherwise its
        // render-thread callable applies them once loading finishes.
        if (mDistancesLeftTexture != 0)
        {
            updateDistancesInScene();
        }

        setShouldRenderContinuously(true);

        mSceneInitialized = true;
        setAllowFreeRotation(true);
    }

    /**
     * Reading resources also rebuilds the distance label textures from the current preferences.
     */
    @Override
    protected void readResources()
    {
        super.readResources();

        Log.v(TAG, "readResources()");

        onNewDistances();
    }

    /**
     * When a measurement completes on the left side, the result node's rotation is reset to
     * identity and the side flag is cleared. The next checkSide sets the flag again, and queues a
     * new FlipResults, if the view still faces that side.
     */
    @Override
    public void onMeasurementComplete()
    {
        Log.v(TAG, "onMeasurementComplete() " + mOnLeftSide);

        Spatial root;

        if (mOnLeftSide)
        {
            // Reset the result rotation
            root = mScene.getChildNamed("ResultNode", true);
            root.setLocalRotation(new Quaternion());

            mOnLeftSide = false;
        }
    }

    /**
     * Any change of scene transform re-evaluates which side the view faces.
     */
    @Override
    public void setSceneTransform(float[] transformationMatrix)
    {
        super.setSceneTransform(transformationMatrix);

        Log.v(TAG, "setSceneTransform()");
        checkSide();
    }

    /**
     * Averages the movable and stationary roll and compares the negated average with the state's
     * target roll. When CalculationUtil.diffAngles reports more than 1.2 × HALF_PI between them,
     * the target roll is reversed. A NaN target roll is skipped. For example, rolls of 1.0 and 1.4
     * give an angle of 1.2, which is compared against -1.2.
     */
    @Override
    public void onRotationFeedbackValue(DeviceType type, float x, float z)
    {
        super.onRotationFeedbackValue(type, x, z);

        float angle;

        angle = (getMovableRoll() + getStationaryRoll()) * 0.5F;

        if (mCurrentState != null && !Float.isNaN(mCurrentState.getTargetRoll()) && CalculationUtil.diffAngles(mCurrentState.getTargetRoll(), -angle) > FloatMath.HALF_PI * 1.2F)
        {
            mCurrentState.reverseTargetRoll();
        }
    }

    @Override
    public void onRotationMeasurementValue(DeviceType type, float angle, float tolerance)
    {

    }

    /**
     * Handles only events from DeviceRotationHelper. The reporting device's state is stored, the
     * lower-ordinal of the two stored states decides which rotation arrow is wanted, and the
     * reported state alone decides the colour.
     */
    @Override
    public void onToleranceLimitReached(Class sender, DeviceType type, ToleranceState state)
    {
        if (sender == DeviceRotationHelper.class)
        {
            if (type == DeviceType.MOVABLE)
            {
                mMovableToleranceState = state;
            }
            else
            {
                mStationaryToleranceState = state;
            }

            // The pick follows ToleranceState's declaration order: whichever device's state has
            // the smaller ordinal decides the arrow for both.
            minimumState = ToleranceState.values()[Math.min(mMovableToleranceState.ordinal(), mStationaryToleranceState.ordinal())];

            // POS states want the left arrow, NEG states the right arrow, and EXCELLENT none. An
            // arrow that is already current is not requested again, and a state not listed leaves
            // the wanted arrow unchanged.
            switch (minimumState)
            {
                case WRONG_POS:
                case ACCEPTABLE_POS:
                    if (mCurrentArrowState != ArrowState.LEFT_ARROW_VISIBLE)
                    {
                        mWantedArrowState = ArrowState.LEFT_ARROW_VISIBLE;
                    }

                    break;
                case WRONG_NEG:
                case ACCEPTABLE_NEG:
                    if (mCurrentArrowState != ArrowState.RIGHT_ARROW_VISIBLE)
                    {
                        android.util.Log.d(TAG, "onToleranceLimitReached: @ACCEPTABLE_NEG" + mCurrentArrowState);
                        mWantedArrowState = ArrowState.RIGHT_ARROW_VISIBLE;
                    }

                    break;
                case EXCELLENT:
                    mWantedArrowState = ArrowState.NO_ARROWS_VISIBLE;
                    break;
            }

            // Colour follows the state just reported. WRONG gives blue during the first
            // measurement and red afterwards, ACCEPTABLE gives blue, and EXCELLENT keeps the
            // previous colour.
            switch (state)
            {
                case WRONG_POS:
                case WRONG_NEG:
                    if (mFirstMeasurement)
                    {
                        mCurrentArrowColor = BLUE_COLOR;
                    }
                    else
                    {
                        mCurrentArrowColor = RED_COLOR;
                    }

                    break;
                case ACCEPTABLE_POS:
                case ACCEPTABLE_NEG:
                    mCurrentArrowColor = BLUE_COLOR;

                    break;
            }

            // Without a scene the arrow geometries aren't assigned yet, so the update waits for
            // setScene, which calls updateArrowState itself.
            if (mScene != null)
            {
                updateArrowState();
            }
        }
    }

    /**
     * Returns null if no tolerance event or bundle value has set the state yet.
     */
    public ToleranceState getLastToleranceState()
    {
        return minimumState;
    }

    /**
     * Restores only the name EXCELLENT, in any letter case. Null or any other name leaves
     * minimumState untouched.
     */
    public void setToleranceStateFromBundle(String toleranceState)
    {
        if (toleranceState != null)
        {
            if (toleranceState.equalsIgnoreCase(ToleranceState.EXCELLENT.name()))
                minimumState = ToleranceState.EXCELLENT;

        }
    }

    /**
     * Reacts to a state change by building the scripts for that state's view and queuing them, or
     * by using setScript where the running script must be replaced. Scripts are chained with
     * setNextState. mCurrentState still holds the previous state until the end, which case 17 and
     * verifyAdjustmentArrows rely on. A null state is ignored.
     */
    @Override
    public void onNewMeasurementState(IMeasureState state)
    {
        ResultsView resultView;
        ScriptState animation = null;

        if (state != null)
        {
            Log.d(TAG, "onNewMeasurementState(" + BaseStateMachine.resolveStateName(state) + ")");

            switch (state.getId())
            {
                // States 11 and 12 show the results. The zoom is reset, free rotation is turned
                // off, and the done button stays disabled until the results script finishes and a
                // screenshot has been queued.
                case 11:
                case 12:

                    android.util.Log.d(TAG, "onNewMeasurementState: is tablet");

                    resetToDefaultZoom();
                    setAllowFreeRotation(false);
                    ((MeasureActivity) getContext()).getMeasurementControlFragment().disableDoneButton();
                    android.util.Log.d(TAG, "onNewMeasurementState: mScene " + mScene);
                    // resultView is the final script in both branches. When the camera is off its
                    // default position, it runs after a lead-in script instead of at once.
                    resultView = new ResultsView(mScene, isOnLeftSide(), mUsesFixedPosition);

                    // When R.bool.isMobile is true the lead-in is another ResultsView, otherwise a
                    // DefaultView. The lead-in's callback marks the view as back in its default
                    // position.
                    if (!isInDefaultPosition())
                    {
                        android.util.Log.d(TAG, "onNewMeasurementState: isNotInDefaultPosition " + isInDefaultPosition());

                        if (getResources().getBoolean(R.bool.isMobile))
                        {
                            android.util.Log.d(TAG, "onNewMeasurementState: is mobile resultview");
                            animation = new ResultsView(mScene, isOnLeftSide(), mUsesFixedPosition);
                        }
                        else
                        {
                            android.util.Log.d(TAG, "onNewMeasurementState: is tablet defaultview");
                            animation = new DefaultView(getUserMovement(), isOnLeftSide(), false);
                        }
                        animation.setNextState(resultView);
                        animation.setCallback(new ScriptState.Callback()
                        {
                            @Override
                            public void onComplete()
                            {
                                android.util.Log.d(TAG, "onNewMeasurementState onComplete: ");
                                setInDefaultPosition(true);
                            }
                        });
                    }
                    else
                    {
                        android.util.Log.d(TAG, "onNewMeasurementState: isInDefaultPosition " + isInDefaultPosition());
                        animation = resultView;
                    }

                    // The id is copied into a final local because the callback below runs later
                    // and must still know which report result the screenshot belongs to.
                    final int storedState = state.getId();

                    // After the results script finishes, the framebuffer is read on the render
                    // thread. The bitmap is then built, processed and written to disk in an
                    // AsyncTask, and the file path is stored in the ongoing report. The done
                    // button is re-enabled without waiting for the task.
                    resultView.setCallback(new ScriptState.Callback()
                    {
                        @Override
                        public void onComplete()
                        {
                            mRenderer.enqueue(new Callable<Object>()
                            {
                                @Override
                                public Object call() throws Exception
                                {
                                    // Width, height and pixels are read inside the render-thread
                                    // callable, where GL reads are made, and handed to the
                                    // background task as finals.
                                    final int height = GLRenderer.getHeight();
                                    final int width = GLRenderer.getWidth();
                                    final IntBuffer intBuffer = OpenGLUtil.readFullPixels();
                                    final Context context = getContext();

                                    new AsyncTask()
                                    {
                                        @Override
                                        protected Object doInBackground(Object[] params)
                                        {
                                            Bitmap bitmap;
                                            String filename;
                                            String fullpath;
                                            ShaftReport ongoingMeasurement;

                                            bitmap = OpenGLUtil.createBitmapFromIntBuffer(intBuffer, width, height);

                                            filename = ImageHelper.generateFilename();
                                            fullpath = ImageHelper.generateFullPath(context, filename);

                                            // Grey pixels are turned white before cropping and
                                            // scaling to the result size. The stored file path,
                                            // not the bitmap, goes into the report.
                                            ImageHelper.replaceGreyWithWhite(bitmap);
                                            ImageHelper.storeImage(ImageHelper.scaleBitmap(ImageHelper.cropResultImage(bitmap), ImageHelper.getResultSize()), fullpath);

                                            // If there is no ongoing measurement, the image file
                                            // is still written but no result records its path.
                                            ongoingMeasurement = (ShaftReport) ((TksaApplication) (((MeasureActivity) context).getApplication())).getOngoingMeasurement();

                                            // State 11 stores the as-found image, any other state the as-corrected one
                                            if (ongoingMeasurement != null && storedState == 11)
                                            {
                                                ongoingMeasurement.getResultAsFound().setImageData(fullpath);
                                            }
                                            else if (ongoingMeasurement != null)
                                            {
                                                ongoingMeasurement.getResultAsCorrected().setImageData(fullpath);
                                            }

                                            setAllowFreeRotation(true);

                                            return null;
                                        }
                                    }.execute();

                                    return null;
                                }
                            });

                            ((MeasureActivity) getContext()).getMeasurementControlFragment().enableDoneButton();
                        }
                    });

                    // animation is either resultView itself or the lead-in chained to it.
                    queueScript(animation);

                    break;
                // State 14 zooms closer, hides the rotation arrows and paints the shim values onto
                // the shim textures. It then queues a VerticalAdjustmentView built from the shim
                // amounts.
                case 14:

                    setTargetZoom(getResources().getInteger(R.integer.gl_fov_close));

                    // The wanted arrow is set to none and applied at once, so the rotation arrows
                    // go away while shims are shown.
                    mWantedArrowState = ArrowState.NO_ARROWS_VISIBLE;
                    updateArrowState();

                    displayShimValues();
                    // Passing zero for both feet hides any shown foot arrows, since zero lies
                    // within ±MINIMUM_OFFSET.
                    verifyAdjustmentArrows(0, 0);

                    // This view gets the shim values and false, while state 17's
                    // VerticalAdjustmentView gets the foot moves and true.
                    VerticalAdjustmentView shimView = new VerticalAdjustmentView(getUserMovement(), mFrontFootShims, mBackFootShims, false, isOnLeftSide());

                    if (mUsesFixedPosition)
                    {
                        ScriptUtil.hideFixedPositions(mScene, shimView);
                    }

                    queueScript(shimView);

                    break;
                // State 15 is the horizontal adjustment view. When fixed positions are used, only
                // the movable-side fixed-position arrows stay visible.
                case 15:

                    resetToDefaultZoom();

                    mCurrentArrowState = ArrowState.NO_ARROWS_VISIBLE;

                    // The live_shims preference defaults to false when it has never been set.
                    boolean liveShims = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("live_shims", false);
                    HorizontalAdjustmentView hview = new HorizontalAdjustmentView(getUserMovement(), liveShims);
                    if (mUsesFixedPosition)
                    {
                        mFixedPositionArrowsS.setVisible(false);
                        mFixedPositionArrowsM.setVisible(true);
                    }

                    if (mUsesFixedPosition)
                    {
                        ScriptUtil.toggleFixedPositionState(mScene, hview, true, false);
                    }

                    // When the view script finishes, the rotation arrows and live value textures
                    // are brought up to date.
                    hview.setCallback(new ScriptState.Callback()
                    {
                        @Override
                        public void onComplete()
                        {
                            updateArrowState();
                            displayLiveValues();
                        }
                    });

                    animation = hview;

                    // Replace the running script if shims are being moved or it is paused
                    boolean found = false;
                    // The whole chain, from the current script through each next state, is
                    // searched, not just the running one.
                    ScriptState res = getCurrentScriptState();
                    while (res != null)
                    {
                        if (res instanceof MoveShims || res.getName().equals("Pause"))
                        {
                            found = true;
                            break;
                        }
                        res = res.getNextState();
                    }

                    if (found)
                    {
                        setScript(animation);
                    }
                    else
                    {
                        queueScript(animation);
                    }

                    break;
                // State 16 hides fixed positions, colours the results white, and queues
                // UnscrewScrews followed by a DefaultView. The remeasure button is shown when that
                // DefaultView finishes.
                case 16:

                    resetToDefaultZoom();

                    animation = new DefaultView(getUserMovement(), isOnLeftSide(), true);
                    if (mUsesFixedPosition)
                    {
                        mFixedPositionArrowsS.setVisible(false);
                        mFixedPositionArrowsM.setVisible(false);
                    }

                    if (mUsesFixedPosition)
                    {
                        ScriptUtil.hideFixedPositions(mScene, animation);
                    }

                    ScriptState intro = new UnscrewScrews(mScene, false);
                    intro.setNextState(animation);

                    ((NoEnvMaterial) mResultVertical.getMaterial()).setColor(WHITE_COLOR);
                    ((NoEnvMaterial) mResultHorizontal.getMaterial()).setColor(WHITE_COLOR);

                    queueScript(intro);

                    // The callback is attached to the DefaultView chained after intro, not to
                    // intro itself. runOnUiThread makes the fragment call run on the Android UI
                    // thread, whatever thread completes the script.
                    animation.setCallback(new ScriptState.Callback()
                    {
                        @Override
                        public void onComplete()
                        {
                            ((MeasureActivity) getContext()).runOnUiThread(new Runnable()
                            {

                                @Override
                                public void run()
                                {
                                    ((MeasureActivity) getContext()).getMeasurementControlFragment().showRemeasureButton();
                                }
                            });

                        }
                    });

                    break;
                // State 17 is the vertical adjustment view built from the foot move values. Unlike
                // state 15, only the running script is checked. A MoveShims or Pause script is
                // paused and dropped. Otherwise, if the previous state was 14, a chain hiding the
                // back and then the front shims replaces the running script. The view is queued
                // afterwards in every case.
                case 17:

                    resetToDefaultZoom();

                    mCurrentArrowState = ArrowState.NO_ARROWS_VISIBLE;

                    VerticalAdjustmentView vview = new VerticalAdjustmentView(getUserMovement(), mFrontFootMove, mBackFootMove, true, isOnLeftSide());
                    if (mUsesFixedPosition)
                    {
                        mFixedPositionArrowsS.setVisible(false);
                        mFixedPositionArrowsM.setVisible(true);
                    }

                    if (mUsesFixedPosition)
                    {
                        ScriptUtil.toggleFixedPositionState(mScene, vview, true, false);
                    }

                    vview.setCallback(new ScriptState.Callback()
                    {
                        @Override
                        public void onComplete()
                        {
                            updateArrowState();
                            displayLiveValues();
                        }
                    });

                    animation = vview;

                    // A null running script skips both branches, and the view is just queued.
                    if (mCurrentScriptState != null)
                    {
                        if (mCurrentScriptState instanceof MoveShims || mCurrentScriptState.getName().equals("Pause"))
                        {
                            mCurrentScriptState.pause();
                            mCurrentScriptState = null;
                        }
                        else
                        {
                            // Hide the shims when coming from state 14
                            if (mCurrentState.getId() == 14)
                            {
                                Spatial frontShims = mScene.getChildNamed("_0-0034_shims2_4", true);
                                Spatial backShims = mScene.getChildNamed("_0-0034_shims2_6", true);

                                HideSpatial hideBackShims = new HideSpatial(backShims);
                                HideSpatial hideFrontShims = new HideSpatial(frontShims);

                                hideBackShims.setNextState(hideFrontShims);

                                setScript(hideBackShims);
                            }
                        }
                    }

                    queueScript(animation);

                    break;
                // State 2 marks the first measurement and rebuilds the distance textures. With no
                // break, it then runs the state 5 steps as well.
                case 2:
                    mFirstMeasurement = true;
                    onNewDistances();
                case 5:
                    resetToDefaultZoom();

                    ScriptState intro2 = new InitialState(mScene);
                    intro2.setDuration(0.5F);

                    // The fixed-position markers are hidden or shown as part of the shortened
                    // initial script, depending on mUsesFixedPosition.
                    if (!mUsesFixedPosition)
                    {
                        ScriptUtil.hideFixedPositions(mScene, intro2);
                    }
                    else
                    {
                        ScriptUtil.showFixedPositions(mScene, intro2);
                    }

                    animation = intro2;

                    queueScript(animation);

                    // Both fixed-position arrow sets become visible immediately, not through the
                    // queued scripts.
                    if (mUsesFixedPosition)
                    {
                        mFixedPositionArrowsS.setVisible(true);
                        mFixedPositionArrowsM.setVisible(true);
                    }

                    animation = new DefaultView(getUserMovement(), isOnLeftSide(), false);

                    queueScript(animation);

                    // The starting fixed-position roll takes the sign of the movable part's
                    // current roll. For example, a roll of -0.3 gives -FIXED_POSITIONS_START, and
                    // a roll of 0 gives the positive value.
                    if (mUsesFixedPosition)
                    {
                        float roll;

                        if (mMovablePart.getLocalRotation().getRoll() < 0)
                        {
                            roll = -FixedPositionsHelper.FIXED_POSITIONS_START;
                        }
                        else
                        {
                            roll = FixedPositionsHelper.FIXED_POSITIONS_START;
                        }

                        setFixedPositionUnitRoll(roll);
                        setFixedPositionArrowRoll(roll);
                    }
                    break;
            }

            // State 3 only resets the zoom. Ids without a case above queue nothing.
            if (state.getId() == 3)
            {
                resetToDefaultZoom();
            }

            // Stored last, so the cases above could still compare against the previous state.
            mCurrentState = state;
        }
    }

    /**
     * Puts the loaded distance textures on Distances_Left and Distances_Right. A geometry that has
     * no material, or a material of another type, first gets a fresh unlit NoEnvMaterial. This
     * runs from setScene and from the render-thread callable in onNewDistances.
     */
    private void updateDistancesInScene()
    {
        Log.v(TAG, "updateDistancesInScene()");

        Spatial spatial;
        Geometry geom;
        Material mat;

        spatial = mScene.getChildNamed("Distances_Left", true);
        geom = (Geometry) spatial;
        if ((mat = geom.getMaterial()) == null || mat instanceof NoEnvMaterial == false)
        {
            mat = new NoEnvMaterial();
            ((NoEnvMaterial) mat).setSpecularFactor(0.0f);
            ((NoEnvMaterial) mat).setUseLighting(false);
            spatial.setMaterial(mat);
        }
        ((NoEnvMaterial) geom.getMaterial()).setTexture(mDistancesLeftTexture);

        spatial = mScene.getChildNamed("Distances_Right", true);
        geom = (Geometry) spatial;
        if ((mat = geom.getMaterial()) == null || mat instanceof NoEnvMaterial == false)
        {
            mat = new NoEnvMaterial();
            ((NoEnvMaterial) mat).setSpecularFactor(0.0f);
            ((NoEnvMaterial) mat).setUseLighting(false);
            spatial.setMaterial(mat);
        }
        ((NoEnvMaterial) geom.getMaterial()).setTexture(mDistancesRightTexture);
    }

    /**
     * Renders the shim amounts as 256 × 256 bitmaps from the shim_distance layout, one for the
     * back foot and one for the front. The bitmaps are handed to the render thread for the
     * shims2_6 (back) and shims2_4 (front) materials. A shim value within ±MINIMUM_OFFSET gets no
     * bitmap.
     */
    private void displayShimValues()
    {
        Log.v(TAG, "displayShimValues()");

        LayoutInflater li;
        ValueFormatter vf;

        Bitmap backShimBitmap, frontShimBitmap;

        View distances;

        backShimBitmap = null;
        frontShimBitmap = null;
        vf = ValueFormatter.getInstance(getContext());

        li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        distances = li.inflate(R.layout.shim_distance, null);
        // The left arrow starts turned 180 degrees. Both arrows are set again below before each
        // bitmap is taken.
        distances.findViewById(R.id.left_arrow).setRotation(180);
        distances.setDrawingCacheEnabled(true);
        distances.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        try
        {
            // One inflated view is measured once and reused. Its text and arrow rotation are
            // overwritten before each bitmap is taken, so the back bitmap must be captured before
            // the view changes for the front one.
            distances.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            if (mBackFootShims > MINIMUM_OFFSET || mBackFootShims < -MINIMUM_OFFSET)
            {
                // Negative values turn both arrows 180 degrees and positive ones leave them at 0.
                // The text shows the absolute value, so the arrows carry the sign: for example,
                // -0.4 shows the formatted 0.4 with both arrows turned.
                if (mBackFootShims < 0)
                {
                    distances.findViewById(R.id.left_arrow).setRotation(180);
                    distances.findViewById(R.id.right_arrow).setRotation(180);
                }
                else
                {
                    distances.findViewById(R.id.left_arrow).setRotation(0);
                    distances.findViewById(R.id.right_arrow).setRotation(0);
                }
                ((TextView) distances.findViewById(R.id.distance)).setText(vf.fromOffsetValue(Math.abs(mBackFootShims), false));

                backShimBitmap = ImageHelper.getBitmapFromView(distances);
                backShimBitmap = Bitmap.createScaledBitmap(backShimBitmap, 256, 256, false);
            }

            if (mFrontFootShims > MINIMUM_OFFSET || mFrontFootShims < -MINIMUM_OFFSET)
            {
                if (mFrontFootShims < 0)
                {
                    distances.findViewById(R.id.left_arrow).setRotation(180);
                    distances.findViewById(R.id.right_arrow).setRotation(180);
                }
                else
                {
                    distances.findViewById(R.id.left_arrow).setRotation(0);
                    distances.findViewById(R.id.right_arrow).setRotation(0);
                }
                ((TextView) distances.findViewById(R.id.distance)).setText(vf.fromOffsetValue(Math.abs(mFrontFootShims), false));

                frontShimBitmap = ImageHelper.getBitmapFromView(distances);
                frontShimBitmap = ImageHelper.getBitmapFromView(distances);
                frontShimBitmap = Bitmap.createScaledBitmap(frontShimBitmap, 256, 256, false);
            }

        }
        catch (Exception e)
        {
            // An exception while drawing leaves any bitmap not yet made as null, and the render
            // callable then skips that shim.
            e.printStackTrace();
        }
        finally
        {
            distances.setDrawingCacheEnabled(false);
        }

        // Final copies for the callable. The shim fields are not copied and are read again when
        // the callable runs.
        final Bitmap backShim = backShimBitmap;
        final Bitmap frontShim = frontShimBitmap;

        // Textures are loaded on the render thread. The shim value is checked again when the
        // callable runs, a shim drawn no bitmap keeps its texture, and the current texture id is
        // passed in.
        enqueue(new Callable<Object>()
        {
            @Override
            public Object call() throws Exception
            {
                Spatial shims;
                AdvancedMaterial mat;

                // shims2_6 carries the back foot value and shims2_4 the front one. Their material
                // partners set up in setScene show the same texture.
                shims = mScene.getChildNamed("_0-0034_shims2_6", true);
                if (backShim != null && (mBackFootShims > MINIMUM_OFFSET || mBackFootShims < -MINIMUM_OFFSET))
                {
                    mat = (AdvancedMaterial) ((Geometry) shims).getMaterial();
                    mat.setTexture(OpenGLUtil.loadTexture(backShim, true, mat.getTexture()));
                }

                shims = mScene.getChildNamed("_0-0034_shims2_4", true);
                if (frontShim != null && (mFrontFootShims > MINIMUM_OFFSET || mFrontFootShims < -MINIMUM_OFFSET))
                {
                    mat = (AdvancedMaterial) ((Geometry) shims).getMaterial();
                    mat.setTexture(OpenGLUtil.loadTexture(frontShim, true, mat.getTexture()));
                }

                return null;
            }
        });
    }

    /**
     * Draws the foot move amounts as 128 × 128 textures from the horizontal_offset layout. Each
     * texture is shared between the horizontal and vertical arrows of its foot. The method then
     * shows or hides the adjustment arrows and colours the results. A value within ±MINIMUM_OFFSET
     * keeps its old texture.
     */
    private void displayLiveValues()
    {
        Log.v(TAG, "displayLiveValues()");

        LayoutInflater li;
        ValueFormatter vf;

        boolean front;

        View offset;

        vf = ValueFormatter.getInstance(getContext());

        li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view counts as facing the front when its Z rotation is above PI or negative. For
        // example, 4.0 or -0.5 is front and 1.0 is not, and in that case the bitmap is turned 180
        // degrees.
        front = getRotationZ() > FloatMath.PI || getRotationZ() < 0;
        offset = li.inflate(R.layout.horizontal_offset, null);
        offset.setDrawingCacheEnabled(true);
        offset.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);

        try
        {
            offset.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            if (mBackFootMove > MINIMUM_OFFSET || mBackFootMove < -MINIMUM_OFFSET)
            {
                android.util.Log.d(TAG, "displayLiveValues: mBackFootMove > minOffset " + mBackFootMove);
                ((TextView) offset.findViewById(R.id.distance)).setText(vf.fromOffsetValue(Math.abs(mBackFootMove), false));

                // The same view instance is reused for the front value below, so the back bitmap
                // is taken before its text changes.
                Bitmap bitmap = Bitmap.createScaledBitmap(ImageHelper.getBitmapFromView(offset), 128, 128, false);

                if (!front)
                {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(180);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }

                final Bitmap queuedBitmap = bitmap;

                enqueue(new Callable<Object>()
                {
                    @Override
                    public Object call() throws Exception
                    {
                        Spatial geom;
                        NoEnvMaterial mat;

                        // The field is checked again on the render thread, because setResults can
                        // change it after the bitmap was queued.
                        if (queuedBitmap != null && (mBackFootMove > MINIMUM_OFFSET || mBackFootMove < -MINIMUM_OFFSET))
                        {
                            android.util.Log.d(TAG, "call: queuedBitmap mBackFootMove > MINIMUM_OFFSET ");
                            geom = mScene.getChildNamed("Arrow_Back_Left", true);
                            mat = (NoEnvMaterial) ((Geometry) geom).getMaterial();
                            // One texture is loaded, passing Arrow_Back_Left's current id, and set
                            // on all four back arrows, so the horizontal and vertical arrows show
                            // the same label.
                            int tex = OpenGLUtil.loadTexture(queuedBitmap, true, mat.getTexture());
                            mat.setTexture(tex);

                            geom = mScene.getChildNamed("Arrow_Back_Right", true);
                            mat = (NoEnvMaterial) ((Geometry) geom).getMaterial();
                            mat.setTexture(tex);

                            geom = mScene.getChildNamed("Arrows_Back_Up", true);
                            mat = (NoEnvMaterial) ((Geometry) geom).getMaterial();
                            mat.setTexture(tex);

                            geom = mScene.getChildNamed("Arrows_Back_Down", true);
                            mat = (NoEnvMaterial) ((Geometry) geom).getMaterial();
                            mat.setTexture(tex);
                        }
                        return null;
                    }
                });
            }

            // Same steps for the front foot, with its texture shared by the four front arrows.
            if (mFrontFootMove > MINIMUM_OFFSET || mFrontFootMove < -MINIMUM_OFFSET)
            {
                android.util.Log.d(TAG, "displayLiveValues: mFrontFootMove > minOffset " + mFrontFootMove);
                ((TextView) offset.findViewById(R.id.distance)).setText(vf.fromOffsetValue(Math.abs(mFrontFootMove), false));

                Bitmap bitmap = Bitmap.createScaledBitmap(ImageHelper.getBitmapFromView(offset), 128, 128, false);

                if (!front)
                {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(180);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }

                final Bitmap queuedBitmap = bitmap;

                enqueue(new Callable<Object>()
                {
                    @Override
                    public Object call() throws Exception
                    {
                        Spatial geom;
                        NoEnvMaterial mat;

                        if (queuedBitmap != null && (mFrontFootMove > MINIMUM_OFFSET || mFrontFootMove < -MINIMUM_OFFSET))
                        {
                            android.util.Log.d(TAG, "call: mFrontFootMove > MINIMUM_OFFSET  queuedBitmap not null");
                            geom = mScene.getChildNamed("Arrow_Front_Left", true);
                            mat = (NoEnvMaterial) ((Geometry) geom).getMaterial();
                            int tex = OpenGLUtil.loadTexture(queuedBitmap, true, mat.getTexture());

                            mat.setTexture(tex);

                            geom = mScene.getChildNamed("Arrow_Front_Right", true);
                            mat = (NoEnvMaterial) ((Geometry) geom).getMaterial();
                            mat.setTexture(tex);

                            geom = mScene.getChildNamed("Arrows_Front_Up", true);
                            mat = (NoEnvMaterial) ((Geometry) geom).getMaterial();
                            mat.setTexture(tex);
                            geom = mScene.getChildNamed("Arrows_Front_Down", true);
                            mat = (NoEnvMaterial) ((Geometry) geom).getMaterial();
                            mat.setTexture(tex);

                        }
                        return null;
                    }
                });
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            offset.setDrawingCacheEnabled(false);
        }


        // Without detector values, or while rotation is out of tolerance, both foot arrows are
        // hidden and both results greyed. Otherwise the arrows follow the current move values and
        // the results are white.
        if (mNoDetectorValues || mRotationStateNotOK)
        {
            verifyAdjustmentArrows(0, 0);
            ((NoEnvMaterial) mResultHorizontal.getMaterial()).setColor(GREY_COLOR);
            ((NoEnvMaterial) mResultVertical.getMaterial()).setColor(GREY_COLOR);
        }
        else
        {
            android.util.Log.d(TAG, "displayLiveValues: else");
            verifyAdjustmentArrows(mFrontFootMove, mBackFootMove);
            ((NoEnvMaterial) mResultHorizontal.getMaterial()).setColor(WHITE_COLOR);
            ((NoEnvMaterial) mResultVertical.getMaterial()).setColor(WHITE_COLOR);
        }
    }

    /**
     * Builds a rotation-arrow script only when the wanted arrow set differs from the current one.
     * It then always reapplies the arrow colour, recomputes mRotationStateNotOK and tints the
     * result of the active adjustment view: horizontal in state 15, vertical in state 17, and none
     * in other states.
     */
    private void updateArrowState()
    {
        if (mWantedArrowState != mCurrentArrowState)
        {
            switch (mWantedArrowState)
            {
                case LEFT_ARROW_VISIBLE:
                    android.util.Log.d(TAG, "updateArrowState: LEFT_ARROW_VISIBLE");

                    // The script gets both arrows, whether each should be visible, and
                    // ARROW_ALPHA. It is stored in mArrowState rather than passed to queueScript.
                    mArrowState = new ArrowScriptState(mRotateLeftArrow, true, mRotateRightArrow, false, ARROW_ALPHA);

                    break;
                case RIGHT_ARROW_VISIBLE:
                    android.util.Log.d(TAG, "updateArrowState: case RIGHT_ARROW_VISIBLE");
                    mArrowState = new ArrowScriptState(mRotateLeftArrow, false, mRotateRightArrow, true, ARROW_ALPHA);

                    break;
                case NO_ARROWS_VISIBLE:
                    android.util.Log.d(TAG, "updateArrowState: NO_ARROWS_VISIBLE");

                    mArrowState = new ArrowScriptState(mRotateLeftArrow, false, mRotateRightArrow, false, ARROW_ALPHA);
                    break;
            }

            mCurrentArrowState = mWantedArrowState;
        }
        lastArrowState = mWantedArrowState;
        ((NoEnvMaterial) mRotateLeftArrow.getMaterial()).setColor(mCurrentArrowColor);
        ((NoEnvMaterial) mRotateRightArrow.getMaterial()).setColor(mCurrentArrowColor);

        // True when either device is in WRONG_NEG or WRONG_POS. ACCEPTABLE and EXCELLENT states
        // don't set it.
        mRotationStateNotOK = mMovableToleranceState == ToleranceState.WRONG_NEG || mMovableToleranceState == ToleranceState.WRONG_POS || mStationaryToleranceState == ToleranceState.WRONG_NEG || mStationaryToleranceState == ToleranceState.WRONG_POS;

        if (mCurrentState != null)
        {
            if (mRotationStateNotOK)
            {
                if (mCurrentState.getId() == 15)
                {
                    ((NoEnvMaterial) mResultHorizontal.getMaterial()).setColor(GREY_COLOR);
                }
                else if (mCurrentState.getId() == 17)
                {
                    ((NoEnvMaterial) mResultVertical.getMaterial()).setColor(GREY_COLOR);
                }
            }
            else
            {
                if (mCurrentState.getId() == 15)
                {
                    ((NoEnvMaterial) mResultHorizontal.getMaterial()).setColor(WHITE_COLOR);
                }
                else if (mCurrentState.getId() == 17)
                {
                    ((NoEnvMaterial) mResultVertical.getMaterial()).setColor(WHITE_COLOR);
                }
            }
        }
    }

    /**
     * Syncs lastArrowState to the wanted arrow state and returns it, so the result reflects the
     * latest tolerance event even if updateArrowState hasn't run since.
     */
    public MyGLSurfaceView.ArrowState getLastArrowState()
    {
        lastArrowState = mWantedArrowState;
        return lastArrowState;
    }

    /**
     * Only NO_ARROWS_VISIBLE, in any letter case, is restored and applied at once; other names are
     * ignored. arrowState must not be null, because equalsIgnoreCase is called on it.
     */
    public void setArrowStateFromBundle(String arrowState)
    {
        android.util.Log.d(TAG, "setArrowStateFromBundle: " + arrowState);
        if (arrowState.equalsIgnoreCase(MyGLSurfaceView.ArrowState.NO_ARROWS_VISIBLE.name()))
        {
            mWantedArrowState = ArrowState.NO_ARROWS_VISIBLE;
            updateArrowState();
        }
    }

    /**
     * Maps each foot value to an arrow direction and queues hide and show scripts when it changes.
     * Negative values give RIGHT, positive values LEFT, and NaN or values within ±MINIMUM_OFFSET
     * none. In state 15 the left and right arrows are used, otherwise the up and down arrows. For
     * example, a back value of -0.002 after a LEFT state hides mArrowsBL or mArrowsBU, then shows
     * mArrowsBR or mArrowsBD.
     */
    private void verifyAdjustmentArrows(float frontFoot, float backFoot)
    {
        android.util.Log.d(TAG, "verifyAdjustmentArrows: mFrontFootMove " + frontFoot + " mBackFootMove " + backFoot);
        boolean horizontal;
        ArrowState next;

        // Read from mCurrentState, so when called from onNewMeasurementState this is the previous
        // state's id. mCurrentState must be non-null here.
        horizontal = mCurrentState.getId() == 15;

        if (!Float.isNaN(backFoot) && backFoot < -MINIMUM_OFFSET)
        {
            next = ArrowState.RIGHT_ARROW_VISIBLE;
        }
        else if (!Float.isNaN(backFoot) && backFoot > MINIMUM_OFFSET)
        {
            next = ArrowState.LEFT_ARROW_VISIBLE;
        }
        else
        {
            next = ArrowState.NO_ARROWS_VISIBLE;
        }

        // The old arrow's hide script is queued before the new arrow's show script. The stored
        // state is then updated, so an unchanged direction queues nothing on the next call.
        if (next != mBackFeetArrowState)
        {
            if (mBackFeetArrowState == ArrowState.RIGHT_ARROW_VISIBLE)
            {
                queueScript(new HideSpatial(horizontal ? mArrowsBR : mArrowsBD));
            }

            if (mBackFeetArrowState == ArrowState.LEFT_ARROW_VISIBLE)
            {
                queueScript(new HideSpatial(horizontal ? mArrowsBL : mArrowsBU));
            }

            if (next == ArrowState.RIGHT_ARROW_VISIBLE)
            {
                queueScript(new ShowSpatial(horizontal ? mArrowsBR : mArrowsBD, 1));
            }
            else if (next == ArrowState.LEFT_ARROW_VISIBLE)
            {
                queueScript(new ShowSpatial(horizontal ? mArrowsBL : mArrowsBU, 1));
            }

            mBackFeetArrowState = next;
        }

        // The front foot follows the same rules with the front arrows.
        if (!Float.isNaN(frontFoot) && frontFoot < -MINIMUM_OFFSET)
        {
            next = ArrowState.RIGHT_ARROW_VISIBLE;
        }
        else if (!Float.isNaN(frontFoot) && frontFoot > MINIMUM_OFFSET)
        {
            next = ArrowState.LEFT_ARROW_VISIBLE;
        }
        else
        {
            next = ArrowState.NO_ARROWS_VISIBLE;
        }

        if (next != mFrontFeetArrowState)
        {
            if (mFrontFeetArrowState == ArrowState.RIGHT_ARROW_VISIBLE)
            {
                android.util.Log.d(TAG, "verifyAdjustmentArrows: HideSpatial RIGHT_ARROW_VISIBLE");
                queueScript(new HideSpatial(horizontal ? mArrowsFR : mArrowsFD));
            }

            if (mFrontFeetArrowState == ArrowState.LEFT_ARROW_VISIBLE)
            {
                android.util.Log.d(TAG, "verifyAdjustmentArrows: HideSpatial LEFT_ARROW_VISIBLE");
                queueScript(new HideSpatial(horizontal ? mArrowsFL : mArrowsFU));
            }

            if (next == ArrowState.RIGHT_ARROW_VISIBLE)
            {
                android.util.Log.d(TAG, "verifyAdjustmentArrows:ShowSpatial RIGHT_ARROW_VISIBLE");
                queueScript(new ShowSpatial(horizontal ? mArrowsFR : mArrowsFD, 1));
            }
            else if (next == ArrowState.LEFT_ARROW_VISIBLE)
            {
                android.util.Log.d(TAG, "verifyAdjustmentArrows: ShowSpatial LEFT_ARROW_VISIBLE");
                queueScript(new ShowSpatial(horizontal ? mArrowsFL : mArrowsFU, 1));
            }

            mFrontFeetArrowState = next;
        }
    }

    /**
     * Side as last decided by checkSide, which FlipResults and the result scripts receive.
     */
    public boolean isOnLeftSide()
    {
        return mOnLeftSide;
    }

    /**
     * Decides the side from the view rotation by comparing two tests: X below PI, and Z inside
     * (HALF_PI, TWO_PI − HALF_PI). Equal results mean the left side. For example, X 1.0 with Z 3.0
     * gives true and true, so left; X 4.0 with Z 3.0 gives false and true, so not left. Only a
     * change of side queues FlipResults and asks the activity to update its result papers.
     */
    private void checkSide()
    {
        boolean switchSides;
        boolean rotationXState;
        boolean rotationZState;

        rotationXState = getRotationX() < FloatMath.PI;
        rotationZState = (getRotationZ() > FloatMath.HALF_PI && getRotationZ() < FloatMath.TWO_PI - FloatMath.HALF_PI);

        switchSides = false;

        if (!mOnLeftSide && rotationXState == rotationZState)
        {
            switchSides = true;
            android.util.Log.d(TAG, "checkSide: rotationXState == rotationZState");
            mOnLeftSide = true;
        }
        else if (mOnLeftSide && rotationXState != rotationZState)
        {
            switchSides = true;
            android.util.Log.d(TAG, "checkSide: rotationXState != rotationZState ");
            mOnLeftSide = false;
        }

        if (switchSides)
        {
            queueScript(new FlipResults(mScene, mOnLeftSide, mCurrentState));

            ((MeasureActivity) getContext()).updateResultPapers();
        }
    }

    /**
     * Rebuilds both distance label textures. The four lengths are read from preferences into the
     * shared machine and written into the left and right layouts. They are drawn to bitmaps on
     * this thread and loaded as textures on the render thread, which then calls
     * updateDistancesInScene.
     */
    public void onNewDistances()
    {
        Log.v(TAG, "onNewDistances()");

        LayoutInflater li;
        ShaftMachine machine;
        View distances;
        View distancesRight;
        ValueFormatter vf;

        Bitmap distancesLeftBitmap;
        Bitmap distancesRightBitmap;

        li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        distances = li.inflate(R.layout.distances_layout_left, null);
        machine = (ShaftMachine) ((TksaApplication) getContext().getApplicationContext()).getMachine();
        vf = ValueFormatter.getInstance(getContext());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        // The lengths are stored as strings. Double.valueOf throws NumberFormatException for text
        // that isn't a number, and these reads sit before the try block.
        machine.setLengthSToC(Double.valueOf(prefs.getString("vertical_s_length_s_to_c", String.valueOf(0.05000000074505806))));
        machine.setLengthCToM(Double.valueOf(prefs.getString("m_length_c_to_m", String.valueOf(0.05000000074505806))));
        machine.setLengthMToF1(Double.valueOf(prefs.getString("m_length_m_to_f1", String.valueOf(0.05000000074505806))));
        machine.setLengthF1ToF2(Double.valueOf(prefs.getString("m_length_f1_to_f2", String.valueOf(0.05000000074505806))));

        ((TextView) distances.findViewById(R.id.distance_1)).setText(vf.fromDistanceValue(machine.getLengthSToC(), false) + "");
        ((TextView) distances.findViewById(R.id.distance_2)).setText(vf.fromDistanceValue(machine.getLengthCToM(), false) + "");
        ((TextView) distances.findViewById(R.id.distance_3)).setText(vf.fromDistanceValue(machine.getLengthMToF1(), false) + "");
        ((TextView) distances.findViewById(R.id.distance_4)).setText(vf.fromDistanceValue(machine.getLengthF1ToF2(), false) + "");

        ((TextView) distances.findViewById(R.id.distance_1)).setTypeface(FontLoader.getTypeface(getContext(), 1));
        ((TextView) distances.findViewById(R.id.distance_2)).setTypeface(FontLoader.getTypeface(getContext(), 1));
        ((TextView) distances.findViewById(R.id.distance_3)).setTypeface(FontLoader.getTypeface(getContext(), 1));
        ((TextView) distances.findViewById(R.id.distance_4)).setTypeface(FontLoader.getTypeface(getContext(), 1));

        // In the left layout, distance_1 through distance_4 hold S to C, C to M, M to F1 and F1 to
        // F2, in that order.
        distances.setDrawingCacheEnabled(true);
        distances.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);

        // The right layout gets the same values in reverse order, so its distance_4 holds S to C
        // and its distance_1 holds F1 to F2.
        distancesRight = li.inflate(R.layout.distances_layout_right, null);

        ((TextView) distancesRight.findViewById(R.id.distance_4)).setText(vf.fromDistanceValue(machine.getLengthSToC(), false) + "");
        ((TextView) distancesRight.findViewById(R.id.distance_3)).setText(vf.fromDistanceValue(machine.getLengthCToM(), false) + "");
        ((TextView) distancesRight.findViewById(R.id.distance_2)).setText(vf.fromDistanceValue(machine.getLengthMToF1(), false) + "");
        ((TextView) distancesRight.findViewById(R.id.distance_1)).setText(vf.fromDistanceValue(machine.getLengthF1ToF2(), false) + "");

        ((TextView) distancesRight.findViewById(R.id.distance_4)).setTypeface(FontLoader.getTypeface(getContext(), 1));
        ((TextView) distancesRight.findViewById(R.id.distance_3)).setTypeface(FontLoader.getTypeface(getContext(), 1));
        ((TextView) distancesRight.findViewById(R.id.distance_2)).setTypeface(FontLoader.getTypeface(getContext(), 1));
        ((TextView) distancesRight.findViewById(R.id.distance_1)).setTypeface(FontLoader.getTypeface(getContext(), 1));

        distancesRight.setDrawingCacheEnabled(true);
        distancesRight.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);

        // Both layouts are measured before their bitmaps are taken. A failure is printed and no
        // textures are queued, while the drawing caches are disabled in every case.
        try
        {
            distances.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            distancesLeftBitmap = ImageHelper.getBitmapFromView(distances, true);

            distancesRight.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            distancesRightBitmap = ImageHelper.getBitmapFromView(distancesRight, true);

            enqueue(new Callable<Object>()
            {
                @Override
                public Object call() throws Exception
                {
                    // The ids are stored on the render thread, and from then on the non-zero check
                    // in setScene applies them.
                    mDistancesLeftTexture = OpenGLUtil.loadTexture(distancesLeftBitmap, true);
                    mDistancesRightTexture = OpenGLUtil.loadTexture(distancesRightBitmap, true);

                    updateDistancesInScene();

                    return null;
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            distances.setDrawingCacheEnabled(false);
            distancesRight.setDrawingCacheEnabled(false);
        }
    }

    /**
     * Takes the result textures and four foot values: vertical shims fvs and bvs, horizontal moves
     * fha and bha. Textures are loaded on the render thread, and null or recycled bitmaps are
     * skipped. The values are stored at once, and in states 14, 15 and 17 the live values are
     * redrawn.
     */
    public void setResults(final Bitmap verticalBitmap, final Bitmap horizontalBitmap, float fvs, float bvs, float fha, float bha)
    {
        android.util.Log.d(TAG, "setResults: ");

        Callable<Object> updateTexture = new Callable<Object>()
        {

            @Override
            public Object call() throws Exception
            {

                NoEnvMaterial mat;

                if (verticalBitmap != null && !verticalBitmap.isRecycled())
                {
                    mat = (NoEnvMaterial) mResultVertical.getMaterial();
                    mat.setTexture(OpenGLUtil.loadTexture(verticalBitmap, true, mat.getTexture()));
                }

                if (horizontalBitmap != null && !horizontalBitmap.isRecycled())
                {
                    android.util.Log.d(TAG, "call: horizontalBitmap " + horizontalBitmap + " isRecycled" + !horizontalBitmap.isRecycled());
                    mat = (NoEnvMaterial) mResultHorizontal.getMaterial();
                    mat.setTexture(OpenGLUtil.loadTexture(horizontalBitmap, true, mat.getTexture()));
                }

                return null;
            }
        };
        // While FlipResults is the running script, the upload is enqueued 50 ms later from a new
        // thread. An interrupt during the wait drops the upload.
        if (mCurrentScriptState != null && mCurrentScriptState instanceof FlipResults)
        {
            // If the results are being flipped, delay the texture update
            android.util.Log.d(TAG, "setResults:  else");
            Thread thread = new Thread()
            {
                @Override
                public void run()
                {
                    super.run();
                    try
                    {
                        sleep(50);
                        mRenderer.enqueue(updateTexture);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            };

            thread.start();
        }
        else
        {
            android.util.Log.d(TAG, "setResults: mCurrentScriptState " + mCurrentScriptState);
            android.util.Log.d(TAG, "setResults: mCurrentScriptState instance " + (mCurrentScriptState instanceof FlipResults == false));
            mRenderer.enqueue(updateTexture);
        }

        // Stored before the state check, so the values are kept even when no state is set or the
        // state has no case below.
        mFrontFootMove = fha;
        mBackFootMove = bha;
        mFrontFootShims = fvs;
        mBackFootShims = bvs;

        if (mCurrentState != null)
        {
            switch (mCurrentState.getId())
            {
                // In states 14 and 17 the move fields take the vertical values, overwriting the
                // horizontal ones just stored. State 15 keeps them, and any other state returns
                // without redrawing.
                case 14:
                case 17:
                    mFrontFootMove = fvs;
                    mBackFootMove = bvs;
                    break;
                case 15:
                    break;
                default:
                    return;
            }

            // Redraws when at least one move value is a number. For example, in state 17 with fvs
            // 0.3 and bvs NaN, the front foot gets its LEFT (up) arrow, provided detector values
            // exist and rotation is in tolerance, and the back foot gets none.
            if (!Float.isNaN(mFrontFootMove) || !Float.isNaN(mBackFootMove))
            {
                displayLiveValues();
            }
        }
    }
}
