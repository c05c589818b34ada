/*
 * Application subclass that publishes and removes a "resume" dynamic launcher shortcut and
 * installs MultiDex. addResumeShortcut builds a shortcut whose intent opens GridActivity with the
 * extra "shortcut" = "resume_alignment", which GridActivity.onCreate passes to
 * resolveShortcutAction. The shortcut uses a stored miniature bitmap as its icon when one exists.
 * It updates an existing dynamic shortcut with id "resume" in place and otherwise adds a new one.
 * removeResumeShortcut clears the app's dynamic shortcuts.
 */
package com.soltador.shaftalignment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;

import androidx.multidex.MultiDex;

import com.soltador.common.application.TksaApplication;
import com.soltador.opengllib.spatial.Node;
import com.soltador.utilities.ImageHelper;

import java.util.Arrays;
import java.util.List;

public class ShaftApplication extends TksaApplication {

    @Override
    public void addResumeShortcut() {
        ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

        // If no bitmap is read back, the shortcut is built without an icon.
        Bitmap bmp = ImageHelper.readBitmap(ImageHelper.generateFullPath(this, "measurement_miniature"));

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(getPackageName());
        // The explicit package and class name make the launcher start GridActivity directly.
        intent.setClassName(getApplicationContext().getPackageName(), GridActivity.class.getCanonicalName());
        intent.putExtra("shortcut", "resume_alignment");
        intent.addCategory("android.shortcut.conversation");

        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(this, "resume")
                .setShortLabel(getString(R.string.MenuResumeKey))
                .setLongLabel(getString(R.string.MenuResumeKey))
                .setDisabledMessage(getString(R.string.MenuDisabledResumeKey))
                .setIntent(intent);

        if (bmp != null) {
            builder.setIcon(Icon.createWithBitmap(bmp));
        }

        ShortcutInfo shortcutInfo = builder.build();

        // The dynamic shortcuts are scanned linearly for the id "resume". A match triggers
        // updateShortcuts; otherwise the shortcut is added as a new one.
        List<ShortcutInfo> shortcuts = shortcutManager.getDynamicShortcuts();
        boolean contains = false;
        for(int i = 0; i < shortcuts.size(); i++) {
            if(shortcuts.get(i).getId().equals(shortcutInfo.getId())) {
                contains = true;
                break;
            }
        }

        if(contains) {
            // Update existing shortcut
            shortcutManager.updateShortcuts(Arrays.asList(shortcutInfo));
        } else {
            // Register a new shortcut
            shortcutManager.addDynamicShortcuts(Arrays.asList(shortcutInfo));
        }
    }

    @Override
    protected void onSceneLoaded(Node scene) {

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed right after the base context is attached, before other code loads
        // classes from secondary dex files.
        MultiDex.install(this);

    }

    @Override
    protected void removeResumeShortcut() {
        ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
        // Removes every dynamic shortcut the app has published, not only "resume".
        shortcutManager.removeAllDynamicShortcuts();
    }
}
