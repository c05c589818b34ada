package com.soltador.common.helper;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.soltador.common.application.TksaApplication;
import com.soltador.objects.CommonReport;
import com.soltador.objects.Machine;
import com.soltador.opengllib.AbstractGLSurfaceView;
import com.soltador.opengllib.OpenGLUtil;
import com.soltador.opengllib.renderer.GLRenderer;
import com.soltador.opengllib.spatial.BlankScene;
import com.soltador.utilities.ImageHelper;

import java.util.concurrent.Callable;

/**
 * Helps the measurement screen: it creates the ongoing report, loads the scene into the GL view,
 * locks the orientation and stores the screenshot that the resume shortcut shows.
 */
public class MeasureActivityHelper<A extends Activity> {

    private final A mActivity;

    public MeasureActivityHelper(A activity) {
        mActivity = activity;
    }

    private TksaApplication getApplication() {
        return (TksaApplication) mActivity.getApplication();
    }

    /**
     * Creates an empty report of the given type for the current machine and makes it the ongoing
     * measurement.
     */
    @SuppressWarnings("unchecked")
    public CommonReport createReport(Class<? extends CommonReport> type) {
        CommonReport report;
        try {
            report = type.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type.getName(), e);
        }
        report.setMachine(getApplication().getMachine());
        getApplication().setMeasurement(report);
        return report;
    }

    /**
     * A resumed report and the application share one machine: the report's, unless the
     * application has one.
     */
    @SuppressWarnings("unchecked")
    public void updateReportInfo(CommonReport report) {
        Machine machine = getApplication().getMachine();
        if (machine == null) {
            getApplication().setMachine(report.getMachine());
        } else {
            report.setMachine(machine);
        }
    }

    /**
     * Hands the scene to the view on its render thread.
     */
    public void loadGLScene(final AbstractGLSurfaceView view) {
        view.enqueue(new Callable<Object>() {
            @Override
            public Object call() {
                view.setScene(new BlankScene());
                return null;
            }
        });
    }

    /**
     * The GL view is the bottom one of its parent, so the panels and buttons show above it.
     */
    public void checkGLViewOnTop(AbstractGLSurfaceView view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent.indexOfChild(view) != 0) {
            parent.removeView(view);
            parent.addView(view, 0);
        }
    }

    /**
     * Keeps the screen in the orientation it starts in (landscape or portrait, either way up),
     * unless an orientation is already requested.
     */
    public void lockOrientation() {
        if (mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            boolean landscape = mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            mActivity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * Runs on the GL thread: stores the current scene as "measurement_miniature".
     */
    public void takeScreenshotOnExit() {
        Bitmap bitmap = OpenGLUtil.createBitmapFromIntBuffer(OpenGLUtil.readFullPixels(), GLRenderer.getWidth(), GLRenderer.getHeight());
        ImageHelper.storeImage(ImageHelper.scaleBitmap(bitmap, ImageHelper.getThumbnailSize()),
                ImageHelper.generateFullPath(mActivity, "measurement_miniature"));
    }
}
