package com.soltador.drawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import org.robolectric.RuntimeEnvironment;

import com.soltador.objects.Machine;
import com.soltador.shaftalignment.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The result papers, set up and drawn as MeasureActivity.updateResultPapers does. */
@RunWith(RobolectricTestRunner.class)
public class ResultPapersTest {
    private static final int OK = 0xFF00AA00;
    private static final int NOK = 0xFFDD0000;

    /** Keeps where the engine went and the colour of each mark drawn. */
    private static class RecordingCanvas extends Canvas {
        final Bitmap engine;
        float[] engineAnchor;
        final List<Integer> markColors = new ArrayList<>();

        RecordingCanvas(Bitmap engine) {
            super(Bitmap.createBitmap(512, 512, Bitmap.Config.RGB_565));
            this.engine = engine;
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
            if (bitmap == engine) {
                // The engine's coupling end, middle.
                engineAnchor = new float[]{0, bitmap.getHeight() / 2f};
                matrix.mapPoints(engineAnchor);
            }
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            if (text.equals("\u2713") || text.equals("\u2717")) {
                markColors.add(paint.getColor());
            }
        }
    }

    private static Machine machine() {
        Machine machine = new Machine();
        machine.setAcceptableOffsetTolerance(0.0001);
        machine.setAcceptableAngleTolerance(0.0005);
        return machine;
    }

    private static RecordingCanvas draw(ResultPaper paper, Bitmap engine) {
        paper.setOffsetString("Offset");
        paper.setAngleString("Angle");
        paper.setColors(OK, NOK);
        RecordingCanvas canvas = new RecordingCanvas(engine);
        paper.setBounds(0, 0, 512, 512);
        paper.draw(canvas);
        return canvas;
    }

    @Test
    public void verticalPaperLiftsAHighEngineAndMarksTolerance() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        Bitmap engine = BitmapFactory.decodeResource(res, R.drawable.result_motor_vertical);
        VerticalPaper paper = new VerticalPaper(BitmapFactory.decodeResource(res, R.drawable.result_koppling),
                engine, false, true);
        paper.setMachine(machine());
        paper.setFlipEngine(false);

        // Movable 0.05 mm high, 0.2 mm/m: within tolerance.
        paper.setOffset(-0.0002, -0.00005, 0, 10);
        RecordingCanvas canvas = draw(paper, engine);
        assertTrue(canvas.engineAnchor[1] < 256 + 10);
        assertTrue(canvas.engineAnchor[0] > 0);
        assertEquals(List.of(OK, OK), canvas.markColors);

        // Offset out of tolerance, angle still within; seen from the other side the engine
        // stands left of the coupling.
        paper.setFlipEngine(true);
        paper.setOffset(0.0002, -0.0003, 512, 10);
        canvas = draw(paper, engine);
        assertTrue(canvas.engineAnchor[0] < 512);
        assertEquals(List.of(NOK, OK), canvas.markColors);

        // Without values the engine is not drawn.
        paper.setOffset(Double.NaN, Double.NaN, 0, 10);
        assertEquals(null, draw(paper, engine).engineAnchor);
    }

    @Test
    public void horizontalPaperMovesTheEngineAndMarksTolerance() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        Bitmap engine = BitmapFactory.decodeResource(res, R.drawable.result_motor_horitzontal);
        HorizontalPaper paper = new HorizontalPaper(BitmapFactory.decodeResource(res, R.drawable.result_koppling),
                engine, false, true);
        paper.setMachine(machine());

        // Offset -0.05 mm as passed for the right side: the engine moves up on the paper.
        paper.setOffset(-0.0008, -0.00005, 0, -60);
        RecordingCanvas canvas = draw(paper, engine);
        assertTrue(canvas.engineAnchor[1] < 256 - 60);
        // Angle row first, then offset row; the angle is out of tolerance.
        assertEquals(List.of(NOK, OK), canvas.markColors);
        assertFalse(paper.mAngleWithinThreshold);
    }
}
