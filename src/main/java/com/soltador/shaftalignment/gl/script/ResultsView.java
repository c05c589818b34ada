/*
 * Builds a half-second scene state that fades in the vertical and horizontal result displays and
 * fades out the parts around them. The constructor looks up named children of the scene, registers
 * one ScriptedTransform per part through addTransform, and then lets ScriptUtil.hideRotationArrows
 * add the rotation-arrow fades to this same state. Brackets, axle, coupling and fixed-angle
 * pointers are handled only when "ResultVertical" is found. The horizontal-arrow fades always run
 * and start from each arrow's current alpha.
 */
package com.soltador.shaftalignment.gl.script;

import com.soltador.opengllib.script.ScriptState;
import com.soltador.opengllib.script.ScriptedTransform;
import com.soltador.opengllib.shader.AbstractMaterial;
import com.soltador.opengllib.spatial.Geometry;
import com.soltador.opengllib.spatial.Node;
import com.soltador.opengllib.spatial.Spatial;

public class ResultsView extends ScriptState {

    /**
     * When invert is true, the result node is turned by RESULT_RIGHT_ROT, and isFixedAngle adds
     * fade-outs of the two pointer positions. The scene must contain the pointer node and
     * "Horizontal_Arrows", because both are used without null checks.
     */
    public ResultsView(Node scenenNode, boolean invert, boolean isFixedAngle) {
        setLockMovement(true);

        Spatial result_vertical = scenenNode.getChildNamed("ResultVertical", true);
        Spatial result_horizontal = scenenNode.getChildNamed("ResultHorizontal", true);

        if (invert) {
            Spatial resultNode = scenenNode.getChildNamed("ResultNode", true);
            // A clone is passed so the node does not hold the shared static quaternion.
            resultNode.setLocalRotation(ScriptUtil.RESULT_RIGHT_ROT.clone());
        }

        Node bracket_LDS = (Node) scenenNode.getChildNamed("LDS_Bracket", true);
        Node bracket_LDM = (Node) scenenNode.getChildNamed("LDM_Bracket", true);

        scenenNode.getChildNamed("_0-0034_25Axel_1", true);
        Spatial axelLeft = scenenNode.getChildNamed("_0-0034_25Axel_1_Left", true);

        Spatial coupling = scenenNode.getChildNamed("Coupling", true);
        Node indicator = (Node) scenenNode.getChildNamed("_0-0064_FixedAnglePointerTannenbaum2_iam", true);
        Spatial ind1 = indicator.getChildNamed("_pos_1", false);
        Spatial ind2 = indicator.getChildNamed("_pos_2", false);

        // Only the vertical result is checked, so "ResultHorizontal" must exist whenever
        // "ResultVertical" does.
        if (result_vertical != null) {
            ScriptedTransform transform = new ScriptedTransform();
            transform.setSpatial(result_vertical);
            transform.setStartAlpha(0f);
            transform.setEndAlpha(1f);

            addTransform(result_vertical, transform);

            transform = new ScriptedTransform();
            transform.setSpatial(result_horizontal);
            transform.setStartAlpha(0f);
            transform.setEndAlpha(1f);

            addTransform(result_horizontal, transform);

            // checkHideDeviceForced returns a transform that is invisible at both start and end,
            // so each bracket stays hidden for the whole state whatever its current alpha.
            transform = ScriptUtil.checkHideDeviceForced(bracket_LDM);
            if (transform != null)
                addTransform(bracket_LDM, transform);

            transform = ScriptUtil.checkHideDeviceForced(bracket_LDS);
            if (transform != null)
                addTransform(bracket_LDS, transform);

            // The axle and coupling fades start at a fixed alpha of 1 instead of reading the
            // material, unlike the arrow fades below.
            transform = new ScriptedTransform();
            transform.setSpatial(axelLeft);
            transform.setStartAlpha(1f);
            transform.setEndAlpha(0f);

            addTransform(axelLeft, transform);

            transform = new ScriptedTransform();
            transform.setSpatial(coupling);
            transform.setStartAlpha(1f);
            transform.setEndAlpha(0f);

            addTransform(coupling, transform);

            // The two pointer positions are faded only in fixed-angle mode; otherwise they keep
            // their state.
            if (isFixedAngle) {
                transform = new ScriptedTransform();
                transform.setSpatial(ind1);
                transform.setStartAlpha(1f);
                transform.setEndAlpha(0f);

                addTransform(ind1, transform);

                transform = new ScriptedTransform();
                transform.setSpatial(ind2);
                transform.setStartAlpha(1f);
                transform.setEndAlpha(0f);

                addTransform(ind2, transform);
            }
        }

        // fade out horizontal arrows
        Node horizontalArrows = (Node) scenenNode.getChildNamed("Horizontal_Arrows", true); //get "Horizontal_Arrows" node
        Geometry arrowFrontLeft = (Geometry) horizontalArrows.getChildNamed("Arrow_Front_Left", true);
        Geometry arrowFrontRight = (Geometry) horizontalArrows.getChildNamed("Arrow_Front_Right", true);
        Geometry arrowBackLeft = (Geometry) horizontalArrows.getChildNamed("Arrow_Back_Left", true);
        Geometry arrowBackRight = (Geometry) horizontalArrows.getChildNamed("Arrow_Back_Right", true);

        // fade out each arrow
        if(((AbstractMaterial) arrowFrontLeft.getMaterial()).getAlpha() > ScriptUtil.MIN_ALPHA) {
            ScriptedTransform transform = new ScriptedTransform();
            transform.setSpatial(arrowFrontLeft);
            transform.setStartAlpha(((AbstractMaterial) arrowFrontLeft.getMaterial()).getAlpha());
            transform.setEndAlpha(0.0f);
            addTransform(arrowFrontLeft, transform);
        }
        if(((AbstractMaterial) arrowFrontRight.getMaterial()).getAlpha() > ScriptUtil.MIN_ALPHA) {
            ScriptedTransform transform = new ScriptedTransform();
            transform.setSpatial(arrowFrontRight);
            transform.setStartAlpha(((AbstractMaterial) arrowFrontRight.getMaterial()).getAlpha());
            transform.setEndAlpha(0.0f);
            addTransform(arrowFrontRight, transform);
        }
        if(((AbstractMaterial) arrowBackLeft.getMaterial()).getAlpha() > ScriptUtil.MIN_ALPHA) {
            ScriptedTransform transform = new ScriptedTransform();
            transform.setSpatial(arrowBackLeft);
            transform.setStartAlpha(((AbstractMaterial) arrowBackLeft.getMaterial()).getAlpha());
            transform.setEndAlpha(0.0f);
            addTransform(arrowBackLeft, transform);
        }
        if(((AbstractMaterial) arrowBackRight.getMaterial()).getAlpha() > ScriptUtil.MIN_ALPHA) {
            ScriptedTransform transform = new ScriptedTransform();
            transform.setSpatial(arrowBackRight);
            transform.setStartAlpha(((AbstractMaterial) arrowBackRight.getMaterial()).getAlpha());
            transform.setEndAlpha(0.0f);
            addTransform(arrowBackRight, transform);
        }

        // The rotation arrows use the same current-alpha-above-MIN_ALPHA rule, and their
        // transforms are added to this state.
        ScriptUtil.hideRotationArrows(scenenNode, this);

        // This is the state's length, in the same units as the time values the state advances by.
        setDuration(0.5f);
    }
}
