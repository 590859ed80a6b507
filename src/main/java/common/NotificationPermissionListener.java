package common;

import android.Manifest;
import android.content.DialogInterface;

import androidx.activity.result.ActivityResultLauncher;

/**
 * The notification dialog's OK button: asks for POST_NOTIFICATIONS. The answer goes to
 * PermissionResultListener.
 */
public final class NotificationPermissionListener implements DialogInterface.OnClickListener {
    public final ActivityResultLauncher<String> launcher;

    public NotificationPermissionListener(ActivityResultLauncher<String> launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        launcher.launch(Manifest.permission.POST_NOTIFICATIONS);
    }
}
