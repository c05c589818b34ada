/*
 * Builds an almost instant script state that turns ResultNode to the right or left result
 * rotation.
 */
package com.soltador.shaftalignment.gl.script;

import com.soltador.common.measurement.state.IMeasureState;
import com.soltador.opengllib.script.ScriptState;
import com.soltador.opengllib.script.ScriptedTransform;
import com.soltador.opengllib.spatial.Node;
import com.soltador.opengllib.spatial.Spatial;

/**
 * Turns the result node to its right or left rotation, keeping its translation.
 * 
 */
public class FlipResults extends ScriptState
{
	public FlipResults(Node scene, boolean flipUp, IMeasureState measureState)
	{
		Spatial resultNode = scene.getChildNamed("ResultNode", true);
		// At 0.001 s the flip shows as a jump, not a visible turn.
		setDuration(0.001f);

		ScriptedTransform resultTransform = new ScriptedTransform();
		resultTransform.setSpatial(resultNode);
		resultTransform.setStartRotation(resultNode.getLocalRotation());
		// flipUp true picks RESULT_RIGHT_ROT; false picks RESULT_LEFT_ROT.
		resultTransform.setEndRotation(flipUp?ScriptUtil.RESULT_RIGHT_ROT.clone():
			ScriptUtil.RESULT_LEFT_ROT.clone());
			resultTransform.setStartTranslation(resultNode.getLocalTranslation());
		resultTransform.setEndTranslation(resultNode.getLocalTranslation());
		addTransform(resultNode, resultTransform);
	}
}
