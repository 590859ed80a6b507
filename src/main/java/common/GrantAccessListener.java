package common;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;

/**
 * The permission dialog's Grant button (API 30+): opens this app's all-files-access settings.
 * onResume reads the access again on return.
 */
public final class GrantAccessListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public GrantAccessListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
