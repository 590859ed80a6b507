package handlers;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.listeners.ResetClickListener;
import common.DialogCancelListener;
import ru.quavilio.pdftovideoconverter_pdf2mp4.R;
import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;

/**
 * The clear-project button. Only kind 1 is used: it asks first, and OK runs ResetClickListener,
 * which closes the dialog and clears the project.
 */
public final class ClearClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public ClearClickListener(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.clear_project);
        builder.setNegativeButton(R.string.cancel, new DialogCancelListener());
        builder.setPositiveButton(R.string.ok, null);
        AlertDialog dialog = builder.create();
        dialog.show();
        // The buttons exist only once the dialog is shown.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ResetClickListener(activity, dialog));
    }
}
