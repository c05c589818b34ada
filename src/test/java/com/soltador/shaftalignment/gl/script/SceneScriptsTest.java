/*
 * Runs the scene scripts on a BlankScene through a subclass of AbstractGLSurfaceView that exposes
 * the protected queue, the current script and the user movement node. Each test queues scripts,
 * then advances the main looper's clock with run so the view's frames play them. It then checks
 * the visibility, alpha, rotation or translation of spatials found by name. The tests show that a
 * script's next state runs before later queued scripts, and that the repeating shim script lets
 * queued work through.
 */
package com.soltador.shaftalignment.gl.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.soltador.opengllib.AbstractGLSurfaceView;
import com.soltador.opengllib.math.Quaternion;
import com.soltador.opengllib.script.HideSpatial;
import com.soltador.opengllib.script.ScriptState;
import com.soltador.opengllib.script.ShowSpatial;
import com.soltador.opengllib.spatial.BlankScene;
import com.soltador.opengllib.spatial.Node;
import com.soltador.opengllib.spatial.Spatial;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The scene scripts, run by the engine stand-in's frames on a blank scene. */
@RunWith(RobolectricTestRunner.class)
public class SceneScriptsTest {
    /** The view as the measurement screen's view uses it: scene set, scripts queued, resumed. */
    private static class SceneView extends AbstractGLSurfaceView {
        SceneView() {
            super(RuntimeEnvironment.getApplication(), null);
        }

        void queue(ScriptState script) {
            queueScript(script);
        }

        ScriptState current() {
            return getCurrentScriptState();
        }

        Node root() {
            return getUserMovement();
        }
    }

    private SceneView view;
    private Node scene;

    @Before
    public void setUp() {
        view = new SceneView();
        scene = new BlankScene();
        // The scene is set and the view resumed before any test queues a script.
        view.setScene(scene);
        view.onResume();
    }

    private static void run(double seconds) {
        // Seconds are truncated to whole milliseconds; idling for that span of looper time runs
        // every frame due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }

    private static ScriptState.Callback record(List<String> calls, String name) {
        return () -> calls.add(name);
    }

    /**
     * hide's next state, show, runs before hideOther, even though hideOther was queued right after
     * hide. Each callback fires once; the first arrow ends shown at full alpha and the other ends
     * hidden at alpha 0.
     */
    @Test
    public void hideThenShowEndsShownWithEachCallbackOnceInOrder() {
        Spatial arrow = scene.getChildNamed("Arrow_Front_Left", true);
        List<String> calls = new ArrayList<>();
        HideSpatial hide = new HideSpatial(arrow);
        hide.setCallback(record(calls, "hide"));
        ShowSpatial show = new ShowSpatial(arrow, 1);
        show.setCallback(record(calls, "show"));
        hide.setNextState(show);
        Spatial other = scene.getChildNamed("Arrow_Back_Left", true);
        HideSpatial hideOther = new HideSpatial(other);
        hideOther.setCallback(record(calls, "hideOther"));
        view.queue(hide);
        view.queue(hideOther);

        run(2);

        assertEquals(List.of("hide", "show", "hideOther"), calls);
        assertTrue(arrow.isVisible());
        assertEquals(1, arrow.getAlpha(), 1e-6);
        assertFalse(other.isVisible());
        assertEquals(0, other.getAlpha(), 1e-6);
    }

    @Test
    public void flipResultsTurnsTheResultNodeAndBack() {
        Spatial resultNode = scene.getChildNamed("ResultNode", true);
        // The results hang below the result node, so they turn with it.
        assertSame(resultNode, scene.getChildNamed("ResultVertical", true).getParent());

        view.queue(new FlipResults(scene, true, null));
        run(0.1);
        Quaternion q = resultNode.getLocalRotation();
        // A half turn about z gives w = 0 and |z| = 1; the sign of z is not checked.
        assertEquals(0, q.w, 1e-4);
        assertEquals(1, Math.abs(q.z), 1e-4);

        view.queue(new FlipResults(scene, false, null));
        run(0.1);
        // Flipping back gives |w| = 1, no turn.
        assertEquals(1, Math.abs(resultNode.getLocalRotation().w), 1e-4);
    }

    @Test
    public void moveShimsRepeatsWithoutBlockingQueuedScripts() {
        Spatial shim = scene.getChildNamed("_0-0034_shims2_4", true);
        view.queue(new MoveShims(scene, -1f, 1f));

        run(1.1);
        // After 1.1 s the shim is 0.1 below its rest x and the script has handed over to its PAUSE
        // state.
        assertEquals(ScriptUtil.SHIM_FL_INITIAL.x - 0.1f, shim.getLocalTranslation().x, 1e-4);
        assertEquals(MoveShims.PAUSE, view.current().getName());

        // The second round starts over from the rest position.
        run(3.4);
        assertTrue(view.current() instanceof MoveShims);
        // At 4.5 s a new round is running and the shim is near rest x − 0.05, within 0.02.
        assertEquals(ScriptUtil.SHIM_FL_INITIAL.x - 0.05f, shim.getLocalTranslation().x, 0.02);

        // Queued work still runs while the shims keep moving.
        Spatial arrow = scene.getChildNamed("Arrow_Front_Up", true);
        view.queue(new HideSpatial(arrow));
        run(8);
        assertFalse(arrow.isVisible());
        ScriptState current = view.current();
        // After 8 s more the hide has run, and the current script is still the shim script or its
        // pause, so the loop kept going.
        assertTrue(current instanceof MoveShims || MoveShims.PAUSE.equals(current.getName()));
    }

    @Test
    public void resultsViewShowsTheResultsAndHidesTheBrackets() {
        view.queue(new InitialState(scene));
        view.queue(new DefaultView(view.root(), false, false));
        view.queue(new ResultsView(scene, true, false));
        run(3);

        assertEquals(1, scene.getChildNamed("ResultVertical", true).getAlpha(), 1e-6);
        assertTrue(scene.getChildNamed("ResultHorizontal", true).isVisible());
        Node bracket = (Node) scene.getChildNamed("LDM_Bracket", true);
        assertFalse(bracket.isVisible());
        assertEquals(0, bracket.getAlpha(), 1e-6);
        assertEquals(0, scene.getChildNamed("Coupling", true).getAlpha(), 1e-6);
        // DefaultView brought the camera to its default angles and faded out the vertical arrows.
        assertEquals(0.47123894f, view.getRotationZ(), 1e-6);
        Spatial up = scene.getChildNamed("Arrows_Front_Up", true);
        assertFalse(up.isVisible());
        assertEquals(0, up.getAlpha(), 1e-6);

        // The vertical adjustment view shows the movable bracket again and moves the machine.
        view.queue(new VerticalAdjustmentView(view.root(), -1f, 1f, false, false));
        run(4);
        assertTrue(bracket.isVisible());
        assertEquals(1, bracket.getAlpha(), 1e-6);
        // The adjustment view moves the whole scene to the height of ENGINE_POS_SHIM.
        assertEquals(ScriptUtil.ENGINE_POS_SHIM.y, scene.getLocalTranslation().y, 1e-6);
    }
}
