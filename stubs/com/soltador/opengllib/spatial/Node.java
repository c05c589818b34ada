// Stand-in for the 3D engine (com.soltador.opengllib), which is not available: a scene graph
// node with ordered children. Inside a tree that holds a BlankScene, a name that is not found
// is answered by the blank scene.
package com.soltador.opengllib.spatial;

import com.soltador.opengllib.shader.Material;

import java.util.ArrayList;
import java.util.List;

public class Node extends Spatial {
    private final List<Spatial> mChildren = new ArrayList<>();

    public Node(String name) {
        super(name);
    }

    public void attachChild(Spatial child) {
        if (child.mParent != null) {
            child.mParent.detachChild(child);
        }
        mChildren.add(child);
        child.mParent = this;
    }

    public void detachChild(Spatial child) {
        if (mChildren.remove(child)) {
            child.mParent = null;
        }
    }

    public Spatial getChild(int index) {
        return mChildren.get(index);
    }

    public Spatial getChildNamed(String name, boolean recursive) {
        Spatial found = find(name, recursive);
        return found != null ? found : BlankScene.answer(this, name);
    }

    Spatial find(String name, boolean recursive) {
        for (Spatial child : mChildren) {
            if (name.equals(child.getName())) {
                return child;
            }
        }
        if (recursive) {
            for (Spatial child : mChildren) {
                Spatial found = child instanceof Node ? ((Node) child).find(name, true) : null;
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    List<Spatial> getChildren() {
        return mChildren;
    }

    @Override
    public void setMaterial(Material material) {
        for (Spatial child : mChildren) {
            child.setMaterial(material);
        }
    }

    @Override
    public float getAlpha() {
        return mChildren.isEmpty() ? 1 : mChildren.get(0).getAlpha();
    }

    @Override
    public void setAlpha(float alpha) {
        for (Spatial child : mChildren) {
            child.setAlpha(alpha);
        }
    }
}
