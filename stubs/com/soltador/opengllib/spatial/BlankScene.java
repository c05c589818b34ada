// Stand-in for the 3D engine's scene model, which is engine art and not available: a blank
// scene. Every name that is looked up in its tree is answered with a blank node of the kind the
// app casts it to, made at the first lookup and found again by later ones.
package com.soltador.opengllib.spatial;

import java.util.Arrays;
import java.util.List;

public class BlankScene extends Node {
    /** Names that the app casts to Node; every other name is a Geometry. */
    private static final List<String> NODES = Arrays.asList("All_Rot", "Coupling", "Horizontal_Arrows",
            "Vertical_Arrows", "LDM_Bracket", "LDS_Bracket", "ResultNode", "SoftFoot_Results",
            "_0-0064_FixedAnglePointerTannenbaum2_iam");
    /** A bracket is a node over a node over its geometry. */
    private static final List<String> BRACKETS = Arrays.asList("LDM_Bracket", "LDS_Bracket");

    public BlankScene() {
        super("Scene");
    }

    /**
     * A name missing below the asker is taken from elsewhere in the tree and moved below the
     * asker, or else made there (under the blank scene when the asker lies above it). Trees
     * without a blank scene answer null.
     */
    static Spatial answer(Node asker, String name) {
        Node root = asker;
        while (root.getParent() != null) {
            root = root.getParent();
        }
        BlankScene blank = findBlank(root);
        if (blank == null) {
            return null;
        }
        Node target = asker;
        while (target != null && target != blank) {
            target = target.getParent();
        }
        target = target == null ? blank : asker;
        Spatial spatial = root.find(name, true);
        if (spatial == null) {
            spatial = make(name);
            if (name.startsWith("Result") && !NODES.contains(name)) {
                target = (Node) target.getChildNamed("ResultNode", true);
            }
        }
        target.attachChild(spatial);
        return spatial;
    }

    private static BlankScene findBlank(Node node) {
        if (node instanceof BlankScene) {
            return (BlankScene) node;
        }
        for (Spatial child : node.getChildren()) {
            BlankScene blank = child instanceof Node ? findBlank((Node) child) : null;
            if (blank != null) {
                return blank;
            }
        }
        return null;
    }

    private static Spatial make(String name) {
        if (!NODES.contains(name)) {
            return new Geometry(name);
        }
        Node node = new Node(name);
        Spatial first = new Geometry(name + "_geometry");
        if (BRACKETS.contains(name)) {
            Node inner = new Node(name + "_inner");
            inner.attachChild(first);
            first = inner;
        }
        node.attachChild(first);
        return node;
    }
}
