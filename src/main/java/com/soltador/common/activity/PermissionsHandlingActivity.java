/*
 * Lets activities in this package check runtime permissions before they use them.
 */
package com.soltador.common.activity;

import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

/**
 * Activity base that tells whether runtime permissions are granted.
 */
public abstract class PermissionsHandlingActivity extends AppCompatActivity {

    /**
     * Returns true only when every given permission is granted. It stops at the first missing one,
     * and an empty list gives true.
     */
    boolean hasPermissions(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
