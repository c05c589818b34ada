/*
 * Builds a 1.5-second, movement-locked script state that returns the shaft scene to its default
 * view. The scene's first child slides from where it is now back to ENGINE_POS_INITIAL, and the
 * whole scene turns from its current rotation to one of two default rotations picked by reverse.
 * The stationary-sensor, vertical-arrow and result-paper helpers add their fades to this same
 * state, so those fades run alongside the move. The horizontal-arrow helper instead switches its
 * arrows off at once.
 */
package com.soltador.shaftalignment.gl.script;

import android.util.Log;

import com.soltador.opengllib.script.ScriptState;
import com.soltador.opengllib.script.ScriptedTransform;
import com.soltador.opengllib.shader.AbstractMaterial;
import com.soltador.opengllib.spatial.Geometry;
import com.soltador.opengllib.spatial.Node;
import com.soltador.opengllib.spatial.Spatial;

public class DefaultView extends ScriptState
{
	private static final String TAG = "DefaultView";

	/**
	 * reverse picks both the end rotation and the end-user transform. isFromRemeasure decides
	 * whether the stationary parts fade out and the horizontal result paper fades in.
	 */
	public DefaultView(Node scene, boolean reverse, boolean isFromRemeasure)
	{
		Log.d("DefaultView", "DefaultView: ");
		setLockMovement(true);

		//move the first child back to its initial position
		Node moveNode = (Node) scene.getChild(0);
		ScriptedTransform pumpHeadMove = new ScriptedTransform();
		pumpHeadMove.setSpatial(moveNode);
		// The start is the node's current local translation, so the slide begins wherever an
		// earlier script left the node. The end is a clone rather than the shared ScriptUtil
		// constant.
		pumpHeadMove.setStartTranslation(moveNode.getLocalTranslation());
		pumpHeadMove.setEndTranslation(ScriptUtil.ENGINE_POS_INITIAL.clone());
		addTransform(moveNode, pumpHeadMove);

		//reset the rotation
		ScriptedTransform sceneRot = new ScriptedTransform();
		sceneRot.setSpatial(scene);
		sceneRot.setStartRotation(scene.getLocalRotation());
		// Both end-user arrays share their first two components; only the third differs between
		// the reverse and normal views.
		if (reverse)
		{
			sceneRot.setEndRotation(ScriptUtil.SCENE_DEFAULT_ROT_REVERSE.clone());
			setEndUserTransform(new float[]{0, 0.47123894f, 2.6703537f});
		}
		else
		{
			sceneRot.setEndRotation(ScriptUtil.SCENE_DEFAULT_ROT.clone());
			setEndUserTransform(new float[]{0, 0.47123894f, 0.47123894f});
		}
		addTransform(scene, sceneRot);
		// This single duration also paces every alpha fade that the helpers below add to this
		// state.
		setDuration(1.5f);
		hideStationarySensor(scene, isFromRemeasure);
		hideHorizontalArrows(scene);
		hideVerticalArrows(scene);

		// show result papers when coming from a remeasure
		if (isFromRemeasure)
		{
			Log.d("DefaultView", "DefaultView: isFromRemeasure " + isFromRemeasure);
			showResultPapers(scene);
		}

	}

	/**
	 * Fades out the stationary bracket, the left axel and the coupling only when
	 * checkHideDeviceForced returns a transform and isFromRemeasure is true. If isFromRemeasure is
	 * false, nothing is added, not even the bracket transform that was computed.
	 */
	private void hideStationarySensor(Node scene, boolean isFromRemeasure)
	{
		final Node stationaryDevice = (Node) scene.getChildNamed("LDS_Bracket", true);
		// hide axel
		final Spatial hideAxel = scene.getChildNamed("_0-0034_25Axel_1_Left",
				true);

		// hide coupling
		final Spatial hideCoupling = scene.getChildNamed("Coupling",
				true);

		ScriptedTransform deviceT = ScriptUtil.checkHideDeviceForced(stationaryDevice);
		if (deviceT != null)
		{
			if (isFromRemeasure)
			{
				addTransform(stationaryDevice, deviceT);

				ScriptedTransform axelTrans = new ScriptedTransform();
				axelTrans.setSpatial(hideAxel);
				// The axel and coupling fades start from a fixed alpha of 1 rather than from their
				// current material alpha.
				axelTrans.setStartAlpha(1);
				axelTrans.setEndAlpha(0);
				addTransform(hideAxel, axelTrans);

				ScriptedTransform couplingTrans = new ScriptedTransform();
				couplingTrans.setSpatial(hideCoupling);
				couplingTrans.setStartAlpha(1);
				couplingTrans.setEndAlpha(0);
				addTransform(hideCoupling, couplingTrans);

			}
		}
	}

	/**
	 * Fades ResultHorizontal from 0 to 1 over this state's duration. The material alpha read here
	 * only goes to the log, so the fade starts at 0 even if the paper is already showing.
	 */
	private void showResultPapers(Node scene)
	{
		Log.d("DefaultView", "showResultPapers: ");
		Geometry resultHorizontal = (Geometry) scene.getChildNamed("ResultHorizontal",
				true);
		AbstractMaterial am = (AbstractMaterial) resultHorizontal.getMaterial();
		Log.d("DefaultView", "showResultPapers: alpha " + am.getAlpha());
		ScriptedTransform paperT = new ScriptedTransform();
		paperT.setSpatial(resultHorizontal);
		paperT.setStartAlpha(0);
		paperT.setEndAlpha(1);
		addTransform(resultHorizontal, paperT);
	}

	/**
	 * Each of the four horizontal arrows is made invisible immediately with setVisible(false)
	 * after its alpha is read. Only an arrow with a non-zero alpha gets a fade-to-zero transform,
	 * and that transform goes into the local 0.5-second fadeScript, not into this state.
	 */
	private void hideHorizontalArrows(Node scene)
	{
		Log.d("DefaultView", "hideHorizontalArrows: ");
		final ScriptState fadeScript = new ScriptState();
		fadeScript.setDuration(0.5f);

		Node arrowsNode = (Node) scene.getChildNamed("Horizontal_Arrows",
				true);
		Geometry arrowLF = (Geometry) arrowsNode.getChildNamed("Arrow_Front_Left",
				true);
		Geometry arrowRF = (Geometry) arrowsNode.getChildNamed("Arrow_Front_Right",
				true);
		Geometry arrowLB = (Geometry) arrowsNode.getChildNamed("Arrow_Back_Left",
				true);
		Geometry arrowRB = (Geometry) arrowsNode.getChildNamed("Arrow_Back_Right",
				true);

		ScriptedTransform st = new ScriptedTransform();

		AbstractMaterial am = (AbstractMaterial) arrowLF.getMaterial();
		float startAlpha = am.getAlpha();
		arrowLF.setVisible(false);
		Log.d("DefaultView", "hideHorizontalArrows: startAlpha " + startAlpha);
		// Float.compare is exact: an alpha of 0.0f skips the fade, while 0.001f or even -0.0f
		// still gets one.
		if (Float.compare(startAlpha,0.0f) != 0)
		{
			st.setSpatial(arrowLF);
			st.setStartAlpha(startAlpha);
			st.setEndAlpha(0.0f);
			fadeScript.addTransform(arrowLF, st);
		}

		ScriptedTransform st2 = new ScriptedTransform();
		AbstractMaterial am2 = (AbstractMaterial) arrowRF.getMaterial();
		float startAlpha2 = am2.getAlpha();
		Log.d("DefaultView", "hideHorizontalArrows: startAlpha2 " + startAlpha2);
		arrowRF.setVisible(false);
		if (Float.compare(startAlpha2,0.0f) != 0)
		{
			st2.setSpatial(arrowRF);
			st2.setStartAlpha(startAlpha2);
			st2.setEndAlpha(0.0f);
			fadeScript.addTransform(arrowRF, st2);
		}


		ScriptedTransform st3 = new ScriptedTransform();
		AbstractMaterial am3 = (AbstractMaterial) arrowLB.getMaterial();
		float startAlpha3 = am3.getAlpha();
		Log.d("DefaultView", "hideHorizontalArrows: startAlpha3 " + startAlpha3);
		arrowLB.setVisible(false);
		if (Float.compare(startAlpha3,0.0f) != 0)
		{
			st3.setSpatial(arrowLB);
			st3.setStartAlpha(startAlpha3);
			st3.setEndAlpha(0.0f);
			fadeScript.addTransform(arrowLB, st3);
		}

		ScriptedTransform st4 = new ScriptedTransform();
		AbstractMaterial am4 = (AbstractMaterial) arrowRB.getMaterial();
		float startAlpha4 = am4.getAlpha();
		Log.d("DefaultView", "hideHorizontalArrows: startAlpha4 " + startAlpha4);
		arrowRB.setVisible(false);
		if (Float.compare(startAlpha4,0.0f) != 0)
		{
			st4.setSpatial(arrowRB);
			st4.setStartAlpha(startAlpha4);
			st4.setEndAlpha(0.0f);
			fadeScript.addTransform(arrowRB, st4);
		}
	}

	/**
	 * Looks up the four arrows under Vertical_Arrows and adds their fades to this state, so they
	 * last the full 1.5 s alongside the camera move.
	 */
	private void hideVerticalArrows(Node scene)
	{
		Log.d("DefaultView", "hideVerticalArrows: ");
		Node arrowsNode = (Node) scene.getChildNamed("Vertical_Arrows",
				true);
		Geometry arrowFrontUp = (Geometry) arrowsNode.getChildNamed("Arrows_Front_Up",
				true);
		Geometry arrowFrontDown = (Geometry) arrowsNode.getChildNamed("Arrows_Front_Down",
				true);
		Geometry arrowBackUp = (Geometry) arrowsNode.getChildNamed("Arrows_Back_Up",
				true);
		Geometry arrowBackDown = (Geometry) arrowsNode.getChildNamed("Arrows_Back_Down",
				true);

		ScriptedTransform st = new ScriptedTransform();
		st.setSpatial(arrowFrontUp);

		// Unlike the horizontal arrows, the vertical arrows are never hidden directly. Each one
		// always gets a fade from its current alpha to 0, over this state's duration.
		st.setStartAlpha(((AbstractMaterial)arrowFrontUp.getMaterial()).getAlpha());
		st.setEndAlpha(0.0f);
		addTransform(arrowFrontUp, st);

		ScriptedTransform st2 = new ScriptedTransform();
		st2.setSpatial(arrowFrontDown);
		st2.setStartAlpha(((AbstractMaterial)arrowFrontDown.getMaterial()).getAlpha());
		st2.setEndAlpha(0.0f);
		addTransform(arrowFrontDown, st2);

		ScriptedTransform st3 = new ScriptedTransform();
		st3.setSpatial(arrowBackUp);
		st3.setStartAlpha(((AbstractMaterial)arrowBackUp.getMaterial()).getAlpha());
		st3.setEndAlpha(0.0f);
		addTransform(arrowBackUp, st3);

		ScriptedTransform st4 = new ScriptedTransform();
		st4.setSpatial(arrowBackDown);
		st4.setStartAlpha(((AbstractMaterial)arrowBackDown.getMaterial()).getAlpha());
		st4.setEndAlpha(0.0f);
		addTransform(arrowBackDown, st4);
	}
}
