/*
 * Holds static helpers and shared pose constants for the scene scripts. These are alpha thresholds
 * that decide whether a part counts as shown or hidden, initial shim and screw positions, and
 * orientations for the engine, scene and result display. Each helper either returns a
 * ScriptedTransform for the caller to register or adds transforms directly to the ScriptState
 * passed in. Parts are found by name through recursive getChildNamed lookups. A device's
 * visibility is judged from the alpha of its first child's first child.
 */
package com.soltador.shaftalignment.gl.script;

import com.soltador.math.FloatMath;
import com.soltador.opengllib.math.Quaternion;
import com.soltador.opengllib.math.Vector3f;
import com.soltador.opengllib.script.ScriptState;
import com.soltador.opengllib.script.ScriptedTransform;
import com.soltador.opengllib.shader.AbstractMaterial;
import com.soltador.opengllib.spatial.Geometry;
import com.soltador.opengllib.spatial.Node;
import com.soltador.opengllib.spatial.Spatial;
import com.soltador.utilities.Log;

public class ScriptUtil {
    /**
     * Alpha thresholds: at or above MAX_ALPHA a part counts as shown, and at or below MIN_ALPHA as
     * hidden.
     */
    public static final float MAX_ALPHA = 0.99f;
    public static final float MIN_ALPHA = 0.01f;
    public static final float MINIMUM_OFFSET = 5e-05f;
    private static final String TAG = ScriptUtil.class.getSimpleName();
    
    /**
     * 3.1415927 is π, so ENGINE_ROT_INITIAL is a half-turn about the third axis.
     */
    protected static Vector3f ENGINE_POS_INITIAL = new Vector3f(0.0f, 0.0f, 0.06f);
    protected static Quaternion ENGINE_ROT_INITIAL = new Quaternion().fromAngles(0, 0, 3.1415927f);

    /**
     * 0.47123894 is 0.15π. The reverse variant's third angle, 2.6703537, is π minus 0.15π, which
     * mirrors the default about a quarter turn.
     */
    protected static Quaternion SCENE_DEFAULT_ROT = new Quaternion().fromAngles(0, 0.47123894f, 0.47123894f);
    protected static Quaternion SCENE_DEFAULT_ROT_REVERSE = new Quaternion().fromAngles(0, 0.47123894f, 2.6703537f);

    protected static Vector3f ENGINE_POS_SHIM = new Vector3f(0f, -0.15f, 0.1f);

    /**
     * LEFT is the identity rotation and RIGHT is a half-turn about the third axis; ResultsView
     * applies RIGHT when inverted.
     */
    protected static Quaternion RESULT_LEFT_ROT = new Quaternion().fromAngles(0, 0, 0);
    protected static Quaternion RESULT_RIGHT_ROT = new Quaternion().fromAngles(0, 0, 3.1415927f);
    
    /**
     * The left and right shims sit at x = ∓0.15, the front ones at y = -0.074 and the back ones at
     * y = -0.226, all at the same z. resetShims moves each of them 0.025 toward x = 0.
     */
    public static Vector3f SHIM_FL_INITIAL = new Vector3f(-0.15f, -0.074f, -0.121f);
    public static Vector3f SHIM_BL_INITIAL = new Vector3f(-0.15f, -0.226f, -0.121f);
    public static Vector3f SHIM_FR_INITIAL = new Vector3f(0.15f, -0.074f, -0.121f);
    public static Vector3f SHIM_BR_INITIAL = new Vector3f(0.15f, -0.226f, -0.121f);

    /**
     * The screws sit 0.024 closer to x = 0 than the shims and higher in z. UnscrewScrews offsets
     * this z by 0.005.
     */
    protected static Vector3f SCREW_FL_INITIAL = new Vector3f(-0.126f, -0.074f, -0.09696f);
    protected static Vector3f SCREW_BL_INITIAL = new Vector3f(-0.126f, -0.226f, -0.09696f);
    protected static Vector3f SCREW_FR_INITIAL = new Vector3f(0.126f, -0.074f, -0.09696f);
    protected static Vector3f SCREW_BR_INITIAL = new Vector3f(0.126f, -0.226f, -0.09696f);
    
    /**
     * Each green rotation arrow above MIN_ALPHA gets a fade from its current alpha to 0. The same
     * state is returned so calls can be chained. Both arrows must exist in the scene and be
     * Geometry.
     */
    protected static ScriptState hideRotationArrows(Node scene, ScriptState state) {
        Geometry greenLeft = (Geometry)(scene.getChildNamed("RotationGreenLeft", true));

        if(((AbstractMaterial) greenLeft.getMaterial()).getAlpha() > MIN_ALPHA) {
            ScriptedTransform transform = new ScriptedTransform();
            transform.setSpatial(greenLeft);
            transform.setStartAlpha(((AbstractMaterial) greenLeft.getMaterial()).getAlpha());
            transform.setEndAlpha(0.0f);
            state.addTransform(greenLeft, transform);
        }

        Geometry greenRight = (Geometry)(scene.getChildNamed("RotationGreenRight", true));
        if(((AbstractMaterial) greenRight.getMaterial()).getAlpha() > MIN_ALPHA) {
            ScriptedTransform transform = new ScriptedTransform();
            transform.setSpatial(greenRight);
            transform.setStartAlpha(((AbstractMaterial) greenRight.getMaterial()).getAlpha());
            transform.setEndAlpha(0.0f);
            state.addTransform(greenRight, transform);
        }
        
        return state;
    }
    
    /**
     * Returns null when the device already counts as shown (inner alpha at or above 0.99).
     * Otherwise it returns a transform that switches visibility from false to true. For example,
     * alpha 0.5 yields a transform and alpha 1.0 yields null. The device must have a Node as its
     * first child whose first child is a Geometry.
     */
    protected static ScriptedTransform checkShowDevice(Node device) {
    	Geometry inner = (Geometry) ((Node)device.getChild(0)).getChild(0);
    	if(((AbstractMaterial) inner.getMaterial()).getAlpha() < MAX_ALPHA) {
            ScriptedTransform transform = new ScriptedTransform();
            transform.setSpatial(device);
            transform.setStartVisible(false);
            transform.setEndVisible(true);
            return transform;
        }
    	
    	return null;
    }
    
    /**
     * Unlike checkHideDevice, this skips the alpha test and never returns null. Visibility is
     * false at both ends, so the device stays hidden throughout the state.
     */
    protected static ScriptedTransform checkHideDeviceForced(Node device) {
    	ScriptedTransform transform = new ScriptedTransform();
        transform.setSpatial(device);
        transform.setStartVisible(false);
        transform.setEndVisible(false);
        return transform;
    }
    
    /**
     * This mirrors checkShowDevice. An inner alpha above MIN_ALPHA yields a visible-to-invisible
     * transform, and an alpha of 0.005 yields null.
     */
    protected static ScriptedTransform checkHideDevice(Node device) {
    	Geometry inner = (Geometry)((Node)device.getChild(0)).getChild(0);
        if(((AbstractMaterial) inner.getMaterial()).getAlpha() > MIN_ALPHA) {
            ScriptedTransform transform = new ScriptedTransform();
            transform.setSpatial(device);
            transform.setStartVisible(true);
            transform.setEndVisible(false);
            return transform;
        }
        
        return null;
    }
    
    /**
     * Each shim stays visible and ends at its initial position shifted toward the centre. Left
     * shims get +0.025 and right shims get -0.025, so FL ends at x = -0.125 and FR at x = 0.125.
     */
    protected static void resetShims(Node scene, ScriptState state) {
        // The name suffixes map 4 to front-left, 1 to front-right, 6 to back-left and 5 to
        // back-right.
        final Spatial shim_FL = scene.getChildNamed("_0-0034_shims2_4", true);
        Spatial shim_FR = scene.getChildNamed("_0-0034_shims2_1", true);
        Spatial shim_BL = scene.getChildNamed("_0-0034_shims2_6", true);
        Spatial shim_BR = scene.getChildNamed("_0-0034_shims2_5", true);
        
        ScriptedTransform trans = new ScriptedTransform();
        trans.setSpatial(shim_FL);
        trans.setStartVisible(true);
        trans.setEndVisible(true);
        trans.setEndTranslation(SHIM_FL_INITIAL.add(0.025f, 0, 0));
        
        ScriptedTransform trans2 = new ScriptedTransform();
        trans2.setSpatial(shim_FR);
        trans2.setStartVisible(true);
        trans2.setEndVisible(true);
        trans2.setEndTranslation(SHIM_FR_INITIAL.add(-0.025f, 0, 0));
        
        ScriptedTransform trans3 = new ScriptedTransform();
        trans3.setSpatial(shim_BL);
        trans3.setStartVisible(true);
        trans3.setEndVisible(true);
        trans3.setEndTranslation(SHIM_BL_INITIAL.add(0.025f, 0, 0));
        
        ScriptedTransform trans4 = new ScriptedTransform();
        trans4.setSpatial(shim_BR);
        trans4.setStartVisible(true);
        trans4.setEndVisible(true);
        trans4.setEndTranslation(SHIM_BR_INITIAL.add(-0.025f, 0, 0));
        
        state.addTransform(shim_FL, trans);
        state.addTransform(shim_FR, trans2);
        state.addTransform(shim_BL, trans3);
        state.addTransform(shim_BR, trans4);
    }
    
    /**
     * Passing false for both positions fades and hides both pointers.
     */
    public static void hideFixedPositions(Node scene, ScriptState state) {
    	Log.d(TAG, "hideFixedPositions()");

    	toggleFixedPositionState(scene, state, false, false);
    }
    
    public static void showFixedPositions(Node scene, ScriptState state) {
    	Log.d(TAG, "showFixedPositions()");
    	toggleFixedPositionState(scene, state, true, true);
    }
    
    /**
     * Builds one transform per pointer position and adds it only when something changes. Showing
     * raises alpha to 1 if it is below MAX_ALPHA and turns visibility on if it is off. Hiding
     * turns visibility off, and fades alpha to 0 only when the other position is also hidden. For
     * example, with show1 true and show2 false, an invisible ind1 at alpha 0.3 fades 0.3→1 and
     * becomes visible, while a visible ind2 at alpha 1 only becomes invisible and keeps alpha 1.
     */
    public static void toggleFixedPositionState(Node scene, ScriptState state, boolean show1, boolean show2) {
    	Log.d(TAG, "toggleFixedPositionState(scene, state, "+show1+", "+show2+")");
    	Node indicator = (Node)scene.getChildNamed("_0-0064_FixedAnglePointerTannenbaum2_iam", true);
        Geometry ind1 = (Geometry) indicator.getChildNamed("_pos_1", true);
        Geometry ind2 = (Geometry) indicator.getChildNamed("_pos_2", true);
        
		ScriptedTransform trans = new ScriptedTransform();
		trans.setSpatial(ind1);
        
		// This flag keeps a pointer that needs no change from adding an empty transform.
		boolean transformed = false;
		if(show1) {
        	if(((AbstractMaterial)ind1.getMaterial()).getAlpha() < MAX_ALPHA) {
        		trans.setStartAlpha(((AbstractMaterial)ind1.getMaterial()).getAlpha());
        		trans.setEndAlpha(1f);
        		transformed = true;
        	}
        	
        	if(!ind1.isVisible()) {
    			trans.setStartVisible(false);
    			trans.setEndVisible(true);
    			transformed = true;
    		}
        } else {
        	// This uses a threshold of 0, not MIN_ALPHA. Skipping the fade when the other position
        	// is shown makes switching between positions a pure visibility swap.
        	if(((AbstractMaterial)ind1.getMaterial()).getAlpha() > 0 && !show2) {
        		trans.setStartAlpha(((AbstractMaterial)ind1.getMaterial()).getAlpha());
        		trans.setEndAlpha(0f);
        		transformed = true;
        	}
        	
        	if(ind1.isVisible()) {
    			trans.setStartVisible(true);
    			trans.setEndVisible(false);
    			transformed = true;
    		}
        }
		
		if(transformed)
			state.addTransform(ind1, trans);
		
		// The second pointer repeats the logic with show1 and show2 swapped.
		trans = new ScriptedTransform();
		trans.setSpatial(ind2);
        
		transformed = false;
		if(show2) {
        	if(((AbstractMaterial)ind2.getMaterial()).getAlpha() < MAX_ALPHA) {
        		trans.setStartAlpha(((AbstractMaterial)ind2.getMaterial()).getAlpha());
        		trans.setEndAlpha(1f);
        		transformed = true;
        	}
        	
        	if(!ind2.isVisible()) {
    			trans.setStartVisible(false);
    			trans.setEndVisible(true);
    			transformed = true;
    		}
        } else {
        	if(((AbstractMaterial)ind2.getMaterial()).getAlpha() > 0 && !show1) {
        		trans.setStartAlpha(((AbstractMaterial)ind2.getMaterial()).getAlpha());
        		trans.setEndAlpha(0);
        		transformed = true;
        	}
        	
        	if(ind2.isVisible()) {
    			trans.setStartVisible(true);
    			trans.setEndVisible(false);
    			transformed = true;
    		}
        }
		
		if(transformed)
			state.addTransform(ind2, trans);
    }
    
    /**
     * Both pointers stay visible. Each keeps its first and third Euler angles and takes the second
     * angle of its device minus π/2: ind1 follows indicatorDevice and ind2 follows targetDevice.
     * For example, a device second angle of π gives a pointer angle of π/2.
     */
    public static void rotateFixedIndicatorTo(Node scene, ScriptState state, Node indicatorDevice, Node targetDevice) {
    	Log.d(TAG, "rotateFixedIndicatorTo("+scene+", "+state+", "+indicatorDevice+", "+targetDevice+")");
    	Node indicator = (Node)scene.getChildNamed("_0-0064_FixedAnglePointerTannenbaum2_iam", true);
        Geometry ind1 = (Geometry) indicator.getChildNamed("_pos_1", true);
        Geometry ind2 = (Geometry) indicator.getChildNamed("_pos_2", true);
        
        float[] ind1Angles = new float[3];
    	ind1.getLocalRotation().toAngles(ind1Angles);
        float[] fRot1 = new float[3];
        indicatorDevice.getLocalRotation().toAngles(fRot1);
        
        float[] ind2Angles = new float[3];
    	ind2.getLocalRotation().toAngles(ind2Angles);
        float[] fRot2 = new float[3];
        targetDevice.getLocalRotation().toAngles(fRot2);
    	
		ScriptedTransform trans = new ScriptedTransform();
		trans.setSpatial(ind1);
        trans.setStartVisible(true);
        trans.setEndVisible(true);
        
        // fromAngles is applied to a clone so the pointer's current rotation is left as the
        // starting pose.
        trans.setEndRotation(ind1.getLocalRotation().clone().fromAngles(ind1Angles[0], fRot1[1] - FloatMath.HALF_PI, ind1Angles[2]));
		state.addTransform(ind1, trans);
		
		trans = new ScriptedTransform();
		trans.setSpatial(ind2);
        trans.setStartVisible(true);
        trans.setEndVisible(true);
        
        trans.setEndRotation(ind2.getLocalRotation().clone().fromAngles(ind2Angles[0], fRot2[1] - FloatMath.HALF_PI, ind2Angles[2]));
		state.addTransform(ind2, trans);
    }
}
