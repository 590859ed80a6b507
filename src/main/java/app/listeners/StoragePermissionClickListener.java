/*
 * Asks for write access to external storage on click. The result comes back to the activity's
 * permission callback with request code 102.
 */
package app.listeners;

import android.view.View;

import androidx.core.app.ActivityCompat;

import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;

public final class StoragePermissionClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public StoragePermissionClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 102);
    }
}
