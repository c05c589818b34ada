/*
 * Builds a two-stage script for the horizontal adjustment view. With vertical arrows, this state
 * fades those arrows to zero in 0.25 s. Without them, it resets the shims through
 * ScriptUtil.resetShims. Either way the next state is fadeScript, a 0.5-second state that slides
 * the first child to ENGINE_POS_SHIM, swaps the LDS bracket for the LDM bracket, fades out a
 * visible vertical result, left axel and coupling, and fades in the horizontal result. So nothing
 * in fadeScript starts until this state ends.
 */
package com.soltador.shaftalignment.gl.script;

import com.soltador.opengllib.script.ScriptState;
import com.soltador.opengllib.script.ScriptedTransform;
import com.soltador.opengllib.shader.AbstractMaterial;
import com.soltador.opengllib.spatial.Geometry;
import com.soltador.opengllib.spatial.Node;
import com.soltador.opengllib.spatial.Spatial;

public class HorizontalAdjustmentView extends ScriptState
{
	public HorizontalAdjustmentView(Node scene, boolean hasVerticalArrows)
	{
		final ScriptState fadeScript = new ScriptState();
		fadeScript.setDuration(0.5f);
		Node moveNode = (Node) scene.getChild(0);
		ScriptedTransform st = new ScriptedTransform();
		st.setSpatial(moveNode);
		st.setStartTranslation(moveNode.getLocalTranslation());
		st.setEndTranslation(ScriptUtil.ENGINE_POS_SHIM.clone());
		fadeScript.addTransform(moveNode, st);

		// Show the ldm bracket and hide the lds bracket.
		final Node ldmDevice = (Node) scene.getChildNamed("LDM_Bracket", true);
		ScriptedTransform deviceT = ScriptUtil.checkShowDevice(ldmDevice);
		if (deviceT != null)
			fadeScript.addTransform(ldmDevice, deviceT);

		final Node ldsDevice = (Node) scene.getChildNamed("LDS_Bracket", true);
		deviceT = ScriptUtil.checkHideDevice(ldsDevice);
		if (deviceT != null)
			fadeScript.addTransform(ldsDevice, deviceT);

		final Spatial vResult = scene.getChildNamed("ResultVertical",
				true);
		// A part counts as visible when its alpha exceeds ScriptUtil.MAX_ALPHA; the fade then
		// starts at 1, not at the measured alpha. A part at or below the threshold gets no
		// transform.
		if (((AbstractMaterial)((Geometry)vResult).getMaterial()).getAlpha() > ScriptUtil.MAX_ALPHA)
		{
			ScriptedTransform vfade = new ScriptedTransform();
			vfade.setSpatial(vResult);
			vfade.setStartAlpha(1);
			vfade.setEndAlpha(0);
			fadeScript.addTransform(vResult, vfade);
		}

		final Spatial axel = scene.getChildNamed("_0-0034_25Axel_1_Left",
				true);
		if (((AbstractMaterial)((Geometry)axel).getMaterial()).getAlpha() > ScriptUtil.MAX_ALPHA)
		{
			ScriptedTransform afade = new ScriptedTransform();
			afade.setSpatial(axel);
			afade.setStartAlpha(1);
			afade.setEndAlpha(0);
			fadeScript.addTransform(axel, afade);
		}

		final Spatial coupling = scene.getChildNamed("Coupling",true);
		// The coupling is a Node, so its alpha is read from its first child, which must be a
		// Geometry. The fade, however, targets the whole coupling node.
		if (((AbstractMaterial)((Geometry)((Node)coupling).getChild(0)).getMaterial()).getAlpha()
				> ScriptUtil.MAX_ALPHA)
		{
			ScriptedTransform cfade = new ScriptedTransform();
			cfade.setSpatial(coupling);
			cfade.setStartAlpha(1);
			cfade.setEndAlpha(0);
			fadeScript.addTransform(coupling, cfade);
		}

		// Show the horizontal result.
		final Spatial hResult = scene.getChildNamed("ResultHorizontal",
				true);
		ScriptedTransform hfade = new ScriptedTransform();
		hfade.setSpatial(hResult);
		// The horizontal result always fades from 0 to 1, with no check of its current alpha.
		hfade.setStartAlpha(0);
		hfade.setEndAlpha(1);
		fadeScript.addTransform(hResult, hfade);

		if(hasVerticalArrows)
		{
			// fade out the vertical arrows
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

			ScriptedTransform st1 = new ScriptedTransform();
			st1.setSpatial(arrowFrontUp);

			st1.setStartAlpha(((AbstractMaterial)arrowFrontUp.getMaterial()).getAlpha());
			st1.setEndAlpha(0.0f);
			addTransform(arrowFrontUp, st1);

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

			// Only this branch sets this state's duration; the else branch keeps whatever duration
			// a new ScriptState has.
			setDuration(0.25f);
			setNextState(fadeScript);
		}
		else
		{
			// resetShims is handed this state, not fadeScript, so the shim reset belongs to the
			// first stage.
			ScriptUtil.resetShims(scene, this);
			setNextState(fadeScript);
		}
	}
}
