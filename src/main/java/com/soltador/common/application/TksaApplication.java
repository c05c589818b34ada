package com.soltador.common.application;

import android.app.Application;
import android.os.Build;

import com.soltador.objects.CommonReport;
import com.soltador.objects.Machine;
import com.soltador.opengllib.spatial.BlankScene;
import com.soltador.opengllib.spatial.Node;

/**
 * Application holding the current machine and the ongoing measurement, with the hooks for the
 * "resume" launcher shortcut and for the loaded 3D scene.
 */
public abstract class TksaApplication extends Application {

    private Machine mMachine;
    private CommonReport mOngoingMeasurement;

    /**
     * The 3D scene is loaded once, at the start, and handed to onSceneLoaded.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        onSceneLoaded(new BlankScene());
    }

    public Machine getMachine() {
        return mMachine;
    }

    public void setMachine(Machine machine) {
        mMachine = machine;
    }

    public CommonReport getOngoingMeasurement() {
        return mOngoingMeasurement;
    }

    /**
     * Null ends the ongoing measurement, and with it the shortcut that resumes it (launcher
     * shortcuts exist from API 25 on).
     */
    public void setMeasurement(CommonReport measurement) {
        mOngoingMeasurement = measurement;
        if (measurement == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            removeResumeShortcut();
        }
    }

    public abstract void addResumeShortcut();

    protected abstract void removeResumeShortcut();

    protected abstract void onSceneLoaded(Node scene);
}
