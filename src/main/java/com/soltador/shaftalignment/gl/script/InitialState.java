/*
 * Builds a 0.01-second, movement-locked script state that snaps the shaft scene to its start
 * condition. The scene's rotation and translation and the four screws are pinned to their initial
 * constants, while ScriptUtil resets the shims and hides the rotation arrows. The result papers,
 * both arrow groups and the soft-foot results are held invisible. Both brackets are shown when
 * ScriptUtil.checkShowDevice returns a transform, and the two axel parts and the coupling fade in
 * only if their alpha is below MIN_ALPHA. Because the pinning transforms start and end at the same
 * values and the duration is tiny, the state acts as a reset rather than a visible animation.
 */
package com.soltador.shaftalignment.gl.script;

import com.soltador.opengllib.script.ScriptState;
import com.soltador.opengllib.script.ScriptedTransform;
import com.soltador.opengllib.shader.AbstractMaterial;
import com.soltador.opengllib.spatial.Geometry;
import com.soltador.opengllib.spatial.Node;
import com.soltador.opengllib.spatial.Spatial;

public class InitialState extends ScriptState
{
	public InitialState(Node scene)
	{
		setLockMovement(true);
		// Start and end are the same constants, so the scene is held at the initial pose instead
		// of being interpolated from its current one.
		ScriptedTransform empty = new ScriptedTransform();
		empty.setSpatial(scene);
		empty.setStartRotation(ScriptUtil.ENGINE_ROT_INITIAL.clone());
		empty.setEndRotation(ScriptUtil.ENGINE_ROT_INITIAL.clone());
		empty.setStartTranslation(ScriptUtil.ENGINE_POS_INITIAL.clone());
		empty.setEndTranslation(ScriptUtil.ENGINE_POS_INITIAL.clone());
		addTransform(scene, empty);
		final Spatial vResult = scene.getChildNamed("ResultVertical",
				true);
		final Spatial hResult = scene.getChildNamed("ResultHorizontal",
				true);
		final Spatial hArrows = scene.getChildNamed("Horizontal_Arrows",
				true);
		final Spatial vArrows = scene.getChildNamed("Vertical_Arrows",
				true);
		final Spatial coupling = scene.getChildNamed("Coupling",true);
		final Spatial screwFlNode = scene.getChildNamed("ISO_4017_M20_x_40_5",
				true);
		final Spatial screwFrNode = scene.getChildNamed("ISO_4017_M20_x_40_7",
				true);
		final Spatial screwBlNode = scene.getChildNamed("ISO_4017_M20_x_40_6",
				true);
		final Spatial screwBrNode = scene.getChildNamed("ISO_4017_M20_x_40_8",
				true);
		final Spatial softFootNode = scene.getChildNamed("SoftFoot_Results",
				true);

		//Reset the shims
		ScriptUtil.resetShims(scene, this);

		// The visibility transforms for the results, arrow groups and soft-foot node set start and
		// end to false. They are built here but only added at the end of the constructor.
		ScriptedTransform vfade = new ScriptedTransform();
		vfade.setSpatial(vResult);
		vfade.setStartVisible(false);
		vfade.setEndVisible(false);

		ScriptedTransform hfade = new ScriptedTransform();
		hfade.setSpatial(hResult);
		hfade.setStartVisible(false);
		hfade.setEndVisible(false);

		// Hide the rotation arrows.
		ScriptUtil.hideRotationArrows(scene, this);

		ScriptedTransform hArrowf = new ScriptedTransform();
		hArrowf.setSpatial(hArrows);
		hArrowf.setStartVisible(false);
		hArrowf.setEndVisible(false);

		ScriptedTransform vArrowf = new ScriptedTransform();
		vArrowf.setSpatial(vArrows);
		vArrowf.setStartVisible(false);
		vArrowf.setEndVisible(false);

		final Node movableDevice = (Node) scene.getChildNamed("LDM_Bracket",
				true);
		// A null from checkShowDevice means no transform is added for that bracket.
		ScriptedTransform deviceT = ScriptUtil.checkShowDevice(movableDevice);
		if (deviceT != null)
			addTransform(movableDevice, deviceT);

		final Node stationaryDevice = (Node) scene.getChildNamed("LDS_Bracket",
				true);
		deviceT = ScriptUtil.checkShowDevice(stationaryDevice);
		if (deviceT != null)
			addTransform(stationaryDevice, deviceT);

		final Spatial showAxel = scene.getChildNamed("_0-0034_25Axel_1",
				true);
		AbstractMaterial axelMat = (AbstractMaterial)((Geometry)showAxel).getMaterial();
		// Fade-in only happens below MIN_ALPHA. A part at or above it is left alone, while a part
		// under it goes from 0 to 1, whatever its exact alpha was.
		if (axelMat.getAlpha() < ScriptUtil.MIN_ALPHA)
		{
			ScriptedTransform afade = new ScriptedTransform();
			afade.setSpatial(showAxel);
			afade.setStartAlpha(0);
			afade.setEndAlpha(1);
			addTransform(showAxel, afade);
		}

		// show the left axel.
		final Spatial showAxelL = scene.getChildNamed("_0-0034_25Axel_1_Left",
				true);
		AbstractMaterial axelLMat = (AbstractMaterial)((Geometry)showAxelL).getMaterial();
		if (axelLMat.getAlpha() < ScriptUtil.MIN_ALPHA)
		{
			ScriptedTransform alfade = new ScriptedTransform();
			alfade.setSpatial(showAxelL);
			alfade.setStartAlpha(0);
			alfade.setEndAlpha(1);
			addTransform(showAxelL, alfade);
		}

		// Fade coupling in.
		AbstractMaterial couplingMat =
				(AbstractMaterial)((Geometry)((Node)coupling).getChild(0)).getMaterial();
		if (couplingMat.getAlpha() < ScriptUtil.MIN_ALPHA)
		{
			ScriptedTransform cfade = new ScriptedTransform();
			cfade.setSpatial(coupling);
			cfade.setStartAlpha(0);
			cfade.setEndAlpha(1);
			addTransform(coupling, cfade);
		}

		// Make sure the front left screw is in the default position.
		ScriptedTransform screwFlMove = new ScriptedTransform();
		screwFlMove.setSpatial(screwFlNode);
		screwFlMove.setStartTranslation(ScriptUtil.SCREW_FL_INITIAL.clone());
		screwFlMove.setEndTranslation(ScriptUtil.SCREW_FL_INITIAL.clone());
		addTransform(screwFlNode, screwFlMove);

		// Make sure the front right screw is in the default position.
		ScriptedTransform screwFrMove = new ScriptedTransform();
		screwFrMove.setSpatial(screwFrNode);
		screwFrMove.setStartTranslation(ScriptUtil.SCREW_FR_INITIAL.clone());
		screwFrMove.setEndTranslation(ScriptUtil.SCREW_FR_INITIAL.clone());
		addTransform(screwFrNode, screwFrMove);

		// Make sure the back left screw is in the default position.
		ScriptedTransform screwBlMove = new ScriptedTransform();
		screwBlMove.setSpatial(screwBlNode);
		screwBlMove.setStartTranslation(ScriptUtil.SCREW_BL_INITIAL.clone());
		screwBlMove.setEndTranslation(ScriptUtil.SCREW_BL_INITIAL.clone());
		addTransform(screwBlNode, screwBlMove);

		// Make sure the back right screw is in the default position.
		ScriptedTransform screwBrMove = new ScriptedTransform();
		screwBrMove.setSpatial(screwBrNode);
		screwBrMove.setStartTranslation(ScriptUtil.SCREW_BR_INITIAL.clone());
		screwBrMove.setEndTranslation(ScriptUtil.SCREW_BR_INITIAL.clone());
		addTransform(screwBrNode, screwBrMove);

		ScriptedTransform softFootfade = new ScriptedTransform();
		softFootfade.setSpatial(softFootNode);
		softFootfade.setStartVisible(false);
		softFootfade.setEndVisible(false);
		addTransform(vResult, vfade);
		addTransform(hResult, hfade);
		addTransform(hArrows, hArrowf);
		addTransform(vArrows, vArrowf);

		addTransform(softFootNode, softFootfade);

		// At 0.01 s, the 0-to-1 fades above complete almost at once.
		this.setDuration(0.01f);

	}
}
