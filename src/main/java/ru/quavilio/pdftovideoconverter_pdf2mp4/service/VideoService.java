/*
 * Renders a list of frames into a video on a background VideoRenderer thread while the service
 * runs in the foreground, controlled by two intent actions. START_SAVE_FILE checks the extras,
 * replaces any render still running, records the output location and starts a new thread whose
 * listener is the inner callback. STOP_SAVE_FILE detaches and cancels the thread, deletes the
 * partial output, broadcasts DISMISS_SAVE locally and stops the service. The callback reports
 * progress through local broadcasts and by rebuilding the notification posted under id 1337, and
 * on completion publishes the file and schedules main-thread runnables. filePath, relativePath,
 * saveThread and notificationBuilder are the state these paths share.
 */
package ru.quavilio.pdftovideoconverter_pdf2mp4.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.util.ArrayList;

import app.listeners.CleanupRunnable;
import app.listeners.ToastRunnable;
import app.pdfrender.VideoRenderer;

import ru.quavilio.pdftovideoconverter_pdf2mp4.R;
import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.MainActivity;
import ru.quavilio.pdftovideoconverter_pdf2mp4.model.FrameImage;
import ui.VideoSavedAction;

public class VideoService extends Service {
    /**
     * Runnables posted here run on the main thread; onStartCommand clears all pending ones before
     * each new render.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One listener instance is attached to every new render thread; the stop and replace paths set
     * the thread's listener to null before cancelling it.
     */
    public final ServiceRenderCallback saveCallback = new ServiceRenderCallback();

    /**
     * Location of the current render's output: a media store URI string on API 30+, a file path
     * below that. deleteOutputFile, onComplete and the completion notification all read it.
     */
    public String filePath;
    public String relativePath;
    /**
     * Null until a render starts and again after a stop, a replacement or onDestroy.
     */
    public VideoRenderer saveThread;
    public NotificationManager notificationManager;
    /**
     * Shared by startForegroundNotification and showSavedNotification, so later updates change the
     * same builder instead of starting a new one.
     */
    public NotificationCompat.Builder notificationBuilder;

    @Override
    public void onCreate() {
        super.onCreate();
        filePath = null;
        relativePath = null;
        saveThread = null;
        // notificationManager must be set before the next call, which creates the channel through
        // it.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Going foreground in onCreate puts the notification up before the first onStartCommand
        // handles any action.
        startForegroundNotification();
    }

    @Override
    public void onDestroy() {
        // Detaches the callback, clears the running flag and interrupts the thread, then drops the
        // reference; the thread is not joined here.
        if (saveThread != null) {
            saveThread.listener = null;
            saveThread.running = false;
            saveThread.interrupt();
            saveThread = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients drive the service only through start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent.getAction();
        if (action != null) {
            // Arrow cases do not fall through, and actions other than these two are ignored.
            switch (action) {
                case "STOP_SAVE_FILE" -> {
                    if (saveThread != null) {
                        // The listener is removed before cancelling so the stopped thread is no
                        // longer tied to saveCallback; the output deletion that follows uses the
                        // filePath of the cancelled render.
                        saveThread.setListener(null);
                        saveThread.cancel();
                        saveThread.interrupt();
                        saveThread = null;
                    }
                    deleteOutputFile();
                    final Intent intent1 = new Intent("DISMISS_SAVE");
                    // Same action onDismiss sends, so the UI handles a user stop and a renderer
                    // dismissal alike.
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);
                    stopForegroundService();
                }
                case "START_SAVE_FILE" -> {
                    final Bundle extras = intent.getExtras();
                    if (extras != null) {
                        // The path fields take the new values only once the checks below pass, so
                        // until then they still name the output of the render being replaced.
                        final String path = extras.getString("EXTRA_FILEPATH", "");
                        // -1 marks a missing extra and is rejected by the check below.
                        int ratio = extras.getInt("EXTRA_RATIO", -1);
                        int width = extras.getInt("EXTRA_WIDTH", -1);
                        int height = extras.getInt("EXTRA_HEIGHT", -1);
                        // From API 33 the typed overload is used; the untyped one is deprecated
                        // there.
                        final ArrayList<FrameImage> frames = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                                extras.getParcelableArrayList("EXTRA_FRAMES", FrameImage.class) :
                                extras.getParcelableArrayList("EXTRA_FRAMES");
                        // Any failed check, such as an empty path or an empty frame list, starts
                        // nothing and leaves the current render and notification as they are.
                        if (path != null && !TextUtils.isEmpty(path) && ratio != -1 && width != -1 &&
                                height != -1 && frames != null && frames.size() > 0) {
                            // A new start replaces a render that is already running. The old
                            // thread is detached and cancelled, its partial output removed, and the
                            // foreground notification is restarted (the service keeps running)
                            // before the new thread begins. A finished render's video stays.
                            if (saveThread != null && saveThread.isAlive()) {
                                saveThread.setListener(null);
                                saveThread.cancel();
                                saveThread.interrupt();
                                saveThread = null;
                                deleteOutputFile();
                                stopForeground(true);
                                startForegroundNotification();
                            }
                            // The stop still pending from an earlier finished save would end this render.
                            mainHandler.removeCallbacksAndMessages(null);
                            // Set before the thread is created so onComplete and deleteOutputFile
                            // act on the new output.
                            filePath = path;
                            // Defaults to empty when absent; it is only shown in the completion
                            // message.
                            relativePath = extras.getString("EXTRA_RELATIVE_PATH", "");

                            saveThread = new VideoRenderer(this, filePath, width, height, frames);
                            // The listener is attached before start(), so it is in place before
                            // the thread runs.
                            saveThread.setListener(saveCallback);
                            saveThread.start();
                        }
                    }
                }
            }
        }
        // If the process is killed, the system restarts the service and hands the last intent
        // back, so a START_SAVE_FILE begins a new render thread from the beginning.
        return START_REDELIVER_INTENT; // старый интент повторяем
    }

    public void stopForegroundService() {
        // The boolean overload is deprecated from API 33, so the flag form is used there; both
        // remove the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            stopForeground(STOP_FOREGROUND_REMOVE);
        } else {
            //noinspection deprecation
            stopForeground(true);
        }

        // останавливаем (полностью)
        stopSelf();
    }

    public void deleteOutputFile() {
        if (filePath != null && !TextUtils.isEmpty(filePath)) {
            // On API 30+ filePath holds a media store URI string; below that it is a plain file path.
            // Deletion failures are ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Uri uri = Uri.parse(filePath);
                try {
                    getContentResolver().delete(uri, null, null);
                } catch (Exception ignored) {
                }
            } else {
                File file = new File(filePath);
                if (file.exists()) {
                    // noinspection ResultOfMethodCallIgnored
                    file.delete();
                }
            }
        }
    }

    public void startForegroundNotification() {
        // Channels exist only from API 26; re-creating an existing channel id keeps the user's
        // settings, so calling this on every replacement is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    "ForegroundServiceChannel",
                    "Video Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            serviceChannel.setSound(null, null);
            if (notificationManager != null) notificationManager.createNotificationChannel(serviceChannel);
        }

        notificationBuilder = new NotificationCompat.Builder(this, "ForegroundServiceChannel");
        notificationBuilder.setContentTitle(getString(R.string.app_name));
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        final Notification notification = notificationBuilder.build();

        // Id 1337 is also used by showSavedNotification, so its notify calls replace this
        // notification rather than adding another.
        startForeground(1337, notification);
    }

    /**
     * A null videoUri gives a notification that opens MainActivity; otherwise tapping it opens the
     * video in a viewer with read permission granted.
     */
    public static void showSavedNotification(VideoService service, String message, String videoUri) {
        Intent intent;

        if (videoUri == null) {
            intent = new Intent(service, MainActivity.class);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);

            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                uri = Uri.parse(videoUri);
            } else {
                File file = new File(videoUri);
                // Below API 30 filePath is a plain path, which has to be wrapped in a content URI
                // before another app may open it.
                uri = FileProvider.getUriForFile(service, "ru.quavilio.pdftovideoconverter_pdf2mp4.provider", file);
            }
            intent.setDataAndType(uri, "video/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // Immutable (API 23+), so no other app can redirect the view intent and its read grant;
        // from API 31 a mutability flag is mandatory. Request code 0 with UPDATE_CURRENT makes a
        // matching pending intent take the new extras.
        PendingIntent pIntent = PendingIntent.getActivity(service, 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                        : PendingIntent.FLAG_UPDATE_CURRENT);

        // The builder is reused, so each call overwrites the icon, title and content intent left
        // by the previous one.
        service.notificationBuilder.clearActions();
        service.notificationBuilder.setSmallIcon(R.drawable.ic_file_download);
        service.notificationBuilder.setContentTitle(message);
        service.notificationBuilder.setContentIntent(pIntent);

        // silent notification: no sound
        final Notification notification = service.notificationBuilder.build();
        // These per-notification sound fields apply below API 26; from API 26 the channel's null
        // sound governs.
        notification.sound = null;
        notification.audioStreamType = Notification.STREAM_DEFAULT;
        notification.audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();
        // правим обновлением уведомления
        service.notificationManager.notify(1337, notification);
    }

    /**
     * Reaches the service's fields and handler through the enclosing instance; the service field
     * holds that same reference.
     */
    public class ServiceRenderCallback implements VideoRenderer.RenderListener {
        public final VideoService service = VideoService.this;

        @Override
        public void onProgress(int progress, String message) {
            // For progress 42 this broadcasts 42 with the message and titles the notification with
            // video_saving formatted with "42%"; a null videoUri keeps its tap opening
            // MainActivity.
            Intent intent = new Intent("UPDATE_PROGRESS");
            intent.putExtra("EXTRA_PROGRESS", progress);
            intent.putExtra("EXTRA_PROGRESS_STR", message);
            LocalBroadcastManager.getInstance(VideoService.this).sendBroadcast(intent);
            showSavedNotification(VideoService.this,
                    VideoService.this.getString(R.string.video_saving, progress + "%"), null);
        }

        @Override
        public void onComplete() {
            // The writer clears IS_PENDING, so other apps see the finished video (API 30+).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.IS_PENDING, 0);
                // On API 30+ filePath holds the media store URI, so it is parsed directly.
                getContentResolver().update(Uri.parse(filePath), values, null, null);
            }
            // Passing filePath as videoUri makes the finished notification open the video.
            showSavedNotification(VideoService.this,
                    VideoService.this.getString(R.string.video_saved_to, relativePath), filePath);
            mainHandler.post(new VideoSavedAction(1, this));
            // Runs 5000 ms later unless a new START_SAVE_FILE arrives first and clears the
            // handler's queue.
            mainHandler.postDelayed(new CleanupRunnable(2, this), 5000);
        }

        @Override
        public void onDismiss() {
            Intent intent = new Intent("DISMISS_SAVE");
            // Sends the same action as the stop path, so the UI closes its save view either way.
            LocalBroadcastManager.getInstance(VideoService.this.getApplicationContext()).sendBroadcast(intent);
        }

        @Override
        public void onError() {
            // Shown through the main handler; the service itself is not stopped here.
            mainHandler.post(new ToastRunnable(R.string.error_save, 1, this));
        }
    }
}
