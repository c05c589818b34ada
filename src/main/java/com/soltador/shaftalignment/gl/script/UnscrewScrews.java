/*
 * Animates the four base screws moving 0.005 along z over a duration of 2 while spinning them.
 * With up true they rise from their initial positions to initial + 0.005; with up false they go
 * back down. The transforms built in the constructor carry only the translation, because start and
 * end rotation are both the screw's current rotation. update adds the spin each frame while the
 * state's time is below its duration.
 */
package com.soltador.shaftalignment.gl.script;

import com.soltador.opengllib.script.ScriptState;
import com.soltador.opengllib.script.ScriptedTransform;
import com.soltador.opengllib.spatial.Node;
import com.soltador.opengllib.spatial.Spatial;

public class UnscrewScrews extends ScriptState {
	/**
	 * The screws are kept as fields because update rotates them every frame.
	 */
	Spatial screwFL;
	Spatial screwFR;
	Spatial screwBL;
	Spatial screwBR;
	/**
	 * Sets both the travel direction and the spin sign in update.
	 */
	private boolean up;
	
	public UnscrewScrews(Node scene, boolean up) {
		screwFL = scene.getChildNamed("ISO_4017_M20_x_40_5", true);
		screwFR = scene.getChildNamed("ISO_4017_M20_x_40_7", true);
		screwBL = scene.getChildNamed("ISO_4017_M20_x_40_6", true);
		screwBR = scene.getChildNamed("ISO_4017_M20_x_40_8", true);
		
		this.up = up;
		
		float[] af = new float[3];
		screwFL.getLocalRotation().toAngles(af);
		
		ScriptedTransform transform = new ScriptedTransform();
		transform.setSpatial(screwFL);
		// Example for front-left: with up true, z goes from -0.09696 to -0.09196; with up false,
		// it goes from -0.09196 to -0.09696.
		transform.setStartTranslation(up ? ScriptUtil.SCREW_FL_INITIAL.clone() : ScriptUtil.SCREW_FL_INITIAL.clone().add(0, 0, 0.005f));
		transform.setStartRotation(screwFL.getLocalRotation());
		transform.setEndTranslation(ScriptUtil.SCREW_FL_INITIAL.clone().add(0, 0, up ? 0.005f : 0));
		transform.setEndRotation(screwFL.getLocalRotation());
		addTransform(screwFL, transform);
		
		transform = new ScriptedTransform();
		transform.setSpatial(screwFR);
		transform.setStartTranslation(up ? ScriptUtil.SCREW_FR_INITIAL.clone() : ScriptUtil.SCREW_FR_INITIAL.clone().add(0, 0, 0.005f));
		transform.setStartRotation(screwFR.getLocalRotation());
		transform.setEndTranslation(ScriptUtil.SCREW_FR_INITIAL.clone().add(0, 0, up ? 0.005f : 0));
		transform.setEndRotation(screwFR.getLocalRotation());
		addTransform(screwFR, transform);
		
		transform = new ScriptedTransform();
		transform.setSpatial(screwBL);
		transform.setStartTranslation(up ? ScriptUtil.SCREW_BL_INITIAL.clone() : ScriptUtil.SCREW_BL_INITIAL.clone().add(0, 0, 0.005f));
		transform.setStartRotation(screwBL.getLocalRotation());
		transform.setEndTranslation(ScriptUtil.SCREW_BL_INITIAL.clone().add(0, 0, up ? 0.005f : 0));
		transform.setEndRotation(screwBL.getLocalRotation());
		addTransform(screwBL, transform);
		
		transform = new ScriptedTransform();
		transform.setSpatial(screwBR);
		transform.setStartTranslation(up ? ScriptUtil.SCREW_BR_INITIAL.clone() : ScriptUtil.SCREW_BR_INITIAL.clone().add(0, 0, 0.005f));
		transform.setStartRotation(screwBR.getLocalRotation());
		transform.setEndTranslation(ScriptUtil.SCREW_BR_INITIAL.clone().add(0, 0, up ? 0.005f : 0));
		transform.setEndRotation(screwBR.getLocalRotation());
		addTransform(screwBR, transform);
		
        setDuration(2);
	}

    /**
     * Runs the base update first so getCurrentTime already includes this frame's tpf. The frame
     * where time reaches the duration therefore adds no spin. Each screw turns about the third
     * axis by 6·tpf, positive when up and negative when down, so a full duration of 2 gives about
     * 12 in total.
     */
    @Override
    public void update(float tpf) {
        super.update(tpf);
        if(getCurrentTime() < getDuration()) {
        	screwFL.rotate(0, 0, up ? tpf * 6 : tpf * -6);
        	screwFR.rotate(0, 0, up ? tpf * 6 : tpf * -6);
        	screwBL.rotate(0, 0, up ? tpf * 6 : tpf * -6);
        	screwBR.rotate(0, 0, up ? tpf * 6 : tpf * -6);
        } 
    }
}
