/*
 * Animates the four shims in an endless cycle. A 1-second state slides each shim 0.1 along x, then
 * a 3-second pause state's completion callback chains a fresh MoveShims with the same arguments.
 * Only the signs of frontShims and backShims matter. A negative value moves that pair apart from
 * its initial positions (left shim toward -x, right toward +x); zero or a positive value moves it
 * from the offset positions back to the initial ones.
 */
package com.soltador.shaftalignment.gl.script;

import com.soltador.opengllib.script.ScriptState;
import com.soltador.opengllib.script.ScriptedTransform;
import com.soltador.opengllib.spatial.Node;
import com.soltador.opengllib.spatial.Spatial;

public class MoveShims extends ScriptState
{
	/**
	 * Name given to the pause state so it can be told apart from the move states.
	 */
	public static final String PAUSE = "Pause";
	public MoveShims(final Node scene, final float frontShims, final float backShims)
	{
		final Spatial shimFlNode = scene.getChildNamed("_0-0034_shims2_4",
				true);
		final Spatial shimFrNode = scene.getChildNamed("_0-0034_shims2_1",
				true);
		final Spatial shimBlNode = scene.getChildNamed("_0-0034_shims2_6",
				true);
		final Spatial shimBrNode = scene.getChildNamed("_0-0034_shims2_5",
				true);

		// Move the front left shim.
		ScriptedTransform shimFlMove = new ScriptedTransform();
		shimFlMove.setSpatial(shimFlNode);
		// Example: frontShims = -1 starts at SHIM_FL_INITIAL and ends at SHIM_FL_INITIAL + (-0.1,
		// 0, 0). frontShims = 0 or 2 starts at that offset and ends back at SHIM_FL_INITIAL.
		shimFlMove.setStartTranslation(frontShims < 0 ? ScriptUtil.SHIM_FL_INITIAL.clone() :
			ScriptUtil.SHIM_FL_INITIAL.clone().add(-0.1f,0f,0f));
		// The start rotation is the node's current rotation, and no end rotation is set for any
		// shim.
		shimFlMove.setStartRotation(shimFlNode.getLocalRotation());
		shimFlMove.setEndTranslation(ScriptUtil.SHIM_FL_INITIAL.clone().
				add((frontShims < 0) ? -0.1f : 0f,0f,0f));
		addTransform(shimFlNode, shimFlMove);

		// Move the front right shim.
		ScriptedTransform shimFrMove = new ScriptedTransform();
		shimFrMove.setSpatial(shimFrNode);
		shimFrMove.setStartTranslation(frontShims < 0 ? ScriptUtil.SHIM_FR_INITIAL.clone() :
			ScriptUtil.SHIM_FR_INITIAL.clone().add(0.1f,0f,0f));
		shimFrMove.setStartRotation(shimFrNode.getLocalRotation());
		shimFrMove.setEndTranslation(ScriptUtil.SHIM_FR_INITIAL.clone().
				add((frontShims < 0) ? 0.1f : 0f,0f,0f));
		addTransform(shimFrNode, shimFrMove);

		// Move the back left shim.
		ScriptedTransform shimBlMove = new ScriptedTransform();
		shimBlMove.setSpatial(shimBlNode);
		shimBlMove.setStartTranslation(backShims < 0 ? ScriptUtil.SHIM_BL_INITIAL.clone() :
			ScriptUtil.SHIM_BL_INITIAL.clone().add(-0.1f,0f,0f));
		shimBlMove.setStartRotation(shimBlNode.getLocalRotation());
		shimBlMove.setEndTranslation(ScriptUtil.SHIM_BL_INITIAL.clone().
				add((backShims < 0) ? -0.1f : 0f,0f,0f));
		addTransform(shimBlNode, shimBlMove);

		// Move the back right shim.
		ScriptedTransform shimBrMove = new ScriptedTransform();
		shimBrMove.setSpatial(shimBrNode);
		shimBrMove.setStartTranslation(backShims < 0 ? ScriptUtil.SHIM_BR_INITIAL.clone() :
			ScriptUtil.SHIM_BR_INITIAL.clone().add(0.1f,0f,0f));
		shimBrMove.setStartRotation(shimBrNode.getLocalRotation());
		shimBrMove.setEndTranslation(ScriptUtil.SHIM_BR_INITIAL.clone().
				add((backShims < 0) ? 0.1f : 0f,0f,0f));
		addTransform(shimBrNode, shimBrMove);

		this.setDuration(1.0f);

		// Pause, then repeat the shim movement.
		final ScriptState pause = new ScriptState();
		pause.setDuration(3.0f);
		pause.setName(PAUSE);
		// The next MoveShims is only built when the pause completes, so each cycle looks the shim
		// nodes up again. The anonymous class captures scene and the shim values, which is why
		// those parameters are final.
		pause.setCallback(new Callback()
		{
			@Override
			public void onComplete()
			{
				pause.setNextState(new MoveShims(scene, frontShims, backShims));
			}
		});
		setNextState(pause);
	}
	
}
