/*
 * Copies a list of chosen files into the app's private "Project frames" folder on a background
 * thread and reports to the activity on the UI thread. run posts a start action, then copies the
 * files in order while posting "done / total" progress. It stops at the first copy that fails and
 * posts a failure action. At the end it hands the list of new copies to FrameAddRunnable.
 */
package app.pdfrender;

import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;
import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity.CopyCallbacks;

import files.FileEntry;
import app.listeners.FrameAddRunnable;
import app.listeners.PageProgressRunnable;
import ui.CopyFailedAction;
import ui.UiAction;

public final class FrameCopier extends Thread {
    public interface CopyListener {
    }

    /**
     * FileEntry records for the new copies, in the order their sources were copied.
     */
    public final ArrayList copiedFiles;
    public final File framesDir;
    public final CopyListener listener;
    public final ArrayList sourceFiles;

    /**
     * sourceFiles gets its own list, so later changes to the caller's list do not change what is
     * copied. The target folder is created if it is missing.
     */
    public FrameCopier(MainActivity mainActivity, ArrayList arrayList, CopyCallbacks copyCallbacks) {
        ArrayList arrayList2 = new ArrayList();
        this.sourceFiles = arrayList2;
        this.copiedFiles = new ArrayList();
        this.listener = copyCallbacks;
        arrayList2.addAll(arrayList);
        File file = new File(mainActivity.getFilesDir(), "Project frames");
        this.framesDir = file;
        if (file.exists()) {
            return;
        }
        file.mkdirs();
    }

    @Override
    public final void run() {
        CopyCallbacks copyCallbacks = (CopyCallbacks) this.listener;
        UiAction startAction = new UiAction(1, copyCallbacks);
        copyCallbacks.activity.runOnUiThread(startAction);
        ArrayList arrayList = this.sourceFiles;
        // An empty list ends with the failure action and no frame handoff.
        if (arrayList.isEmpty()) {
            CopyFailedAction failTask = new CopyFailedAction(2, copyCallbacks);
            copyCallbacks.activity.runOnUiThread(failTask);
            return;
        }
        int size = arrayList.size();
        String str = "0 / " + size;
        PageProgressRunnable pageProgressRunnable = new PageProgressRunnable(copyCallbacks, str, 0);
        copyCallbacks.activity.runOnUiThread(pageProgressRunnable);
        int index = 0;
        while (index < size) {
            FileEntry fileEntry = (FileEntry) arrayList.get(index);
            File file = new File(fileEntry.path);
            InputStream inputStream = null;
            OutputStream outputStream = null;
            boolean copied;
            try {
                // Each copy is named by the current time in milliseconds and its index, not by the
                // source file name: copies made within one millisecond get distinct names.
                File file2 = new File(this.framesDir, System.currentTimeMillis() + "_" + index);
                // java.nio.file streams exist only from API 26; older devices use the classic file
                // streams.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    inputStream = Files.newInputStream(file.toPath());
                    outputStream = Files.newOutputStream(file2.toPath());
                } else {
                    inputStream = new FileInputStream(file);
                    outputStream = new FileOutputStream(file2);
                }
                // Copies in 1 KB chunks until read returns -1 at end of file.
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                }
                this.copiedFiles.add(new FileEntry(file2.getAbsolutePath(), file2.getName()));
                copied = true;
            } catch (IOException e) {
                e.printStackTrace();
                copied = false;
            } finally {
                // The streams are closed whether the copy succeeded or not; output is flushed
                // before closing.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.flush();
                        outputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (!copied) {
                CopyFailedAction failTask = new CopyFailedAction(2, copyCallbacks);
                copyCallbacks.activity.runOnUiThread(failTask);
                break;
            }
            // progress is computed before index advances, so it counts the files finished before
            // this one. With 4 files the messages read "1 / 4" at 0%, "2 / 4" at 25%, up to "4 /
            // 4" at 75%; the message after the loop brings it to 100.
            int progress = (index * 100) / size;
            index++;
            String str2 = index + " / " + size;
            PageProgressRunnable pageProgressRunnable2 = new PageProgressRunnable(copyCallbacks, str2, progress);
            copyCallbacks.activity.runOnUiThread(pageProgressRunnable2);
        }
        String str3 = size + " / " + size;
        PageProgressRunnable pageProgressRunnable3 = new PageProgressRunnable(copyCallbacks, str3, 100);
        copyCallbacks.activity.runOnUiThread(pageProgressRunnable3);
        // The thread makes no further changes to copiedFiles once it is handed to the UI thread
        // here.
        FrameAddRunnable frameAddRunnable = new FrameAddRunnable(copyCallbacks, this.copiedFiles);
        copyCallbacks.activity.runOnUiThread(frameAddRunnable);
    }
}
