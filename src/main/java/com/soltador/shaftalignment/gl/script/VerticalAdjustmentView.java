/*
 * Builds the chain of scripted animation states that takes the 3D machine scene into the vertical
 * shim adjustment view. The constructor fills this 0.25 s state with fades that hide the
 * horizontal result, the fixed axle, the coupling and the static bracket device, each only if it
 * is currently visible. When the moving bracket's device must be shown, a 3 s follow-up state is
 * chained that moves the machine to the shim position, rotates the root and shows the axle,
 * followed by UnscrewScrews. MoveShims comes last, and only when shims are shown. Visibility is
 * judged by comparing material alpha with the ScriptUtil MIN_ALPHA and MAX_ALPHA thresholds.
 */
package com.soltador.shaftalignment.gl.script;

import com.soltador.opengllib.script.ScriptState;
import com.soltador.opengllib.script.ScriptedTransform;
import com.soltador.opengllib.shader.AbstractMaterial;
import com.soltador.opengllib.spatial.Geometry;
import com.soltador.opengllib.spatial.Node;
import com.soltador.opengllib.spatial.Spatial;

public class VerticalAdjustmentView extends ScriptState {
	/**
	 * frontShims and backShims are only passed on to MoveShims, shimsHidden decides between
	 * showing the shims with a MoveShims step or forcing them hidden, and reverse picks the end
	 * rotation and user transform.
	 */
	public VerticalAdjustmentView(Node root, float frontShims,
								  float backShims, boolean shimsHidden, boolean reverse) {
		// The machine is taken as the root's first child, and the casts here and below assume that
		// these scene nodes are a Node or a Geometry as written, or a ClassCastException follows.
		Node machine = (Node) root.getChild(0);

		Spatial resultVertical = machine.getChildNamed("ResultVertical", true);
		Spatial resultHorizontal = machine.getChildNamed("ResultHorizontal", true);
		Node bracketStatic = (Node) root.getChildNamed("LDS_Bracket", true);
		
		// The fade starts at alpha 1, so it is only added when the part is above MAX_ALPHA; this
		// keeps an already hidden part from flashing back to full opacity.
		if(((AbstractMaterial) ((Geometry)resultHorizontal).getMaterial()).getAlpha() > ScriptUtil.MAX_ALPHA) {
			ScriptedTransform resultHorizontalTransform = new ScriptedTransform();
			resultHorizontalTransform.setSpatial(resultHorizontal);
			resultHorizontalTransform.setStartAlpha(1f);
			resultHorizontalTransform.setEndAlpha(0f);
			addTransform(resultHorizontal, resultHorizontalTransform);
		}
		
		// The duration covers every transform added directly to this state, so all first-stage
		// fades run within 0.25 s.
		setDuration(0.25f);

    	ScriptState transitionToEngineShim = new ScriptState();
    	transitionToEngineShim.setDuration(3);
    	    	
		Node bracketMover = (Node) root.getChildNamed("LDM_Bracket", true);
		// A non-null transform means the laser on the moving bracket has to appear, and that same
		// fact decides whether the whole machine-move chain is built.
		ScriptedTransform showLaser = ScriptUtil.checkShowDevice(bracketMover);
		
		boolean needsToMoveMachine = false;
		if(showLaser != null) {
			needsToMoveMachine = true;
			transitionToEngineShim.addTransform(bracketMover, showLaser);
		}
		
		Spatial axle = machine.getChildNamed("_0-0034_25Axel_1", true);
		// This transform goes into the follow-up state, which is only chained when
		// needsToMoveMachine is set, so the axle only appears in that case.
		if(((AbstractMaterial) ((Geometry)axle).getMaterial()).getAlpha() < ScriptUtil.MIN_ALPHA) {
			ScriptedTransform transAxel = new ScriptedTransform();
			transAxel.setSpatial(axle);
			transAxel.setStartVisible(false);
			transAxel.setEndVisible(true);
			transitionToEngineShim.addTransform(axle, transAxel);
		}

		Spatial axleFixed = root.getChildNamed("_0-0034_25Axel_1_Left", true);
		if(((AbstractMaterial) ((Geometry)axleFixed).getMaterial()).getAlpha() > ScriptUtil.MAX_ALPHA) {
			ScriptedTransform transAxel = new ScriptedTransform();
			transAxel.setSpatial(axleFixed);
			transAxel.setStartAlpha(1f);
			transAxel.setEndAlpha(0f);
			addTransform(axleFixed, transAxel);
		}

		Spatial coupling = root.getChildNamed("Coupling", true);
		// The coupling is a Node, so its opacity is read from its first child's material, while
		// the fade is applied to the whole node.
		if(((AbstractMaterial) ((Geometry)((Node)coupling).getChild(0)).getMaterial()).getAlpha() > ScriptUtil.MAX_ALPHA) {
			ScriptedTransform transCoupling = new ScriptedTransform();
			transCoupling.setSpatial(coupling);
			transCoupling.setStartAlpha(1f);
			transCoupling.setEndAlpha(0f);
			addTransform(coupling, transCoupling);
		}
		
		ScriptedTransform hideLaser = ScriptUtil.checkHideDevice(bracketStatic);
		
		if(hideLaser != null) {
			addTransform(bracketStatic, hideLaser);
		}
		
		// Without a move this state's next state stays free, so MoveShims can be attached directly
		// to it further down.
		if(needsToMoveMachine) {
			setNextState(transitionToEngineShim);
		}
		
		ScriptedTransform moveMachine = new ScriptedTransform();
    	moveMachine.setSpatial(machine);
    	// Starting from the current local translation lets the move continue from wherever the
    	// machine stands now, and the end gets a clone rather than the shared constant itself.
    	moveMachine.setStartTranslation(machine.getLocalTranslation());
    	moveMachine.setEndTranslation(ScriptUtil.ENGINE_POS_SHIM.clone());
    	
    	if(needsToMoveMachine)
    		transitionToEngineShim.addTransform(machine, moveMachine);
    	
		ScriptedTransform rotateMachine = new ScriptedTransform();
    	rotateMachine.setSpatial(root);
    	rotateMachine.setStartRotation(root.getLocalRotation());
    	
    	// The end user transform is set on this state in both branches, while the rotation itself
    	// only plays when it is added to the follow-up state.
    	if(reverse) {
	    	rotateMachine.setEndRotation(ScriptUtil.SCENE_DEFAULT_ROT_REVERSE.clone());
			setEndUserTransform(new float[]{0f, 0.47123894f, 2.8274333f});
    	} else {
	    	rotateMachine.setEndRotation(ScriptUtil.SCENE_DEFAULT_ROT.clone());
			setEndUserTransform(new float[]{0f, 0.47123894f, 0.31415927f});
    	}
    	
		if(needsToMoveMachine)
			transitionToEngineShim.addTransform(root, rotateMachine);
    	
    	Spatial shims2_4 = root.getChildNamed("_0-0034_shims2_4", true);
    	Spatial shims2_6 = root.getChildNamed("_0-0034_shims2_6", true);
    	
    	// Shown shims switch from invisible to visible, in the follow-up state after the move when
    	// there is one, or otherwise in this state.
    	if(!shimsHidden) {
        	ScriptedTransform transShims = new ScriptedTransform();
        	transShims.setSpatial(shims2_4);
        	transShims.setStartVisible(false);
        	transShims.setEndVisible(true);
        	if(needsToMoveMachine)
        		transitionToEngineShim.addTransform(shims2_4, transShims);
        	else
        		addTransform(shims2_4, transShims);

        	transShims = new ScriptedTransform();
        	transShims.setSpatial(shims2_6);
        	transShims.setStartVisible(false);
        	transShims.setEndVisible(true);
        	if(needsToMoveMachine)
        		transitionToEngineShim.addTransform(shims2_6, transShims);
        	else
        		addTransform(shims2_6, transShims);
    	} else {
    		// Hidden shims get start and end visibility both false, so a visible shim disappears
    		// at once instead of fading, and a shim already below MAX_ALPHA gets no transform.
    		if(((AbstractMaterial) ((Geometry)shims2_4).getMaterial()).getAlpha() > ScriptUtil.MAX_ALPHA) {
	        	ScriptedTransform transShims = new ScriptedTransform();
	        	transShims.setSpatial(shims2_4);
	        	transShims.setStartVisible(false);
	        	transShims.setEndVisible(false);
	        	if(needsToMoveMachine)
	        		transitionToEngineShim.addTransform(shims2_4, transShims);
	        	else
	        		addTransform(shims2_4, transShims);
    		}
        	
        	if(((AbstractMaterial) ((Geometry)shims2_6).getMaterial()).getAlpha() > ScriptUtil.MAX_ALPHA) {
	        	ScriptedTransform transShims = new ScriptedTransform();
	        	transShims.setSpatial(shims2_6);
	        	transShims.setStartVisible(false);
	        	transShims.setEndVisible(false);
	        	if(needsToMoveMachine)
	        		transitionToEngineShim.addTransform(shims2_6, transShims);
	        	else
	        		addTransform(shims2_6, transShims);
        	}
    	}

    	// UnscrewScrews runs after the move, and it becomes the link that MoveShims is attached to
    	// when the machine moves.
    	ScriptState unscrew = null;
    	if(needsToMoveMachine) {
    		unscrew = new UnscrewScrews(root, true);
    		transitionToEngineShim.setNextState(unscrew);
    	}

		// The vertical result fades out when shims are shown and fades in when they are hidden,
		// and no transform is added if it already matches that target.
		if(!shimsHidden && ((AbstractMaterial) ((Geometry)resultVertical).getMaterial()).getAlpha() > ScriptUtil.MAX_ALPHA) {
			ScriptedTransform resultVerticalTransform = new ScriptedTransform();
			resultVerticalTransform.setSpatial(resultVertical);
			resultVerticalTransform.setStartAlpha(1f);
			resultVerticalTransform.setEndAlpha(0f);
			addTransform(resultVertical, resultVerticalTransform);
		} else if (shimsHidden && ((AbstractMaterial) ((Geometry)resultVertical).getMaterial()).getAlpha() < ScriptUtil.MIN_ALPHA) {
			ScriptedTransform resultVerticalTransform = new ScriptedTransform();
			resultVerticalTransform.setSpatial(resultVertical);
			resultVerticalTransform.setStartAlpha(0f);
			resultVerticalTransform.setEndAlpha(1f);
			addTransform(resultVertical, resultVerticalTransform);
		}
		
    	// With hidden shims no MoveShims state is chained at all.
    	if(!shimsHidden) {
	    	if(needsToMoveMachine) {
	    		unscrew.setNextState(new MoveShims(root, frontShims, backShims));
	    	} else {
	    		setNextState(new MoveShims(root, frontShims, backShims));
	    	}
    	}
	}
}
