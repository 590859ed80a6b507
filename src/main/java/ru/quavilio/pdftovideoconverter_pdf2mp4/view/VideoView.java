/*
 * A SurfaceView that draws frames with a FrameAnimator thread and toggles playback when tapped.
 * The surface callbacks create or reuse the thread when the surface appears, then stop it and wait
 * for it to end when the surface goes away, while startRendering replaces any current thread with
 * a new one. play and pause switch the thread's animating flag, pause records the frame it stopped
 * at, and both show or hide the play icon through the callback. width and height are copied into
 * the thread's surface size under its lock.
 */
package ru.quavilio.pdftovideoconverter_pdf2mp4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import app.listeners.VideoViewListenerImpl;

import app.pdfrender.FrameAnimator;

public class VideoView extends SurfaceView implements SurfaceHolder.Callback, View.OnClickListener {
    public FrameAnimator renderer;
    public VideoCallback videoCallback;
    /**
     * Assigned from outside; surfaceChanged leaves them alone, so the thread gets whatever was set
     * before surfaceCreated or startRendering.
     */
    public int width, height;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Registering as the holder's callback lets the surface lifecycle below start and stop the
        // thread.
        getHolder().addCallback(this);
        setOnClickListener(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A Thread can be started only once, so a terminated renderer is replaced with a new one,
        // and one that startRendering already started is not started again.
        if (renderer == null || renderer.getState() == Thread.State.TERMINATED) {
            renderer = new FrameAnimator(getHolder(), getContext());
        }
        // The surface size is written under the renderer's monitor, the same lock taken in
        // surfaceDestroyed and pause.
        synchronized (renderer) {
            renderer.surfaceHeight = height;
            renderer.surfaceWidth = width;
        }
        renderer.setRunning(true);
        renderer.setAnimating(true);
        if (renderer.getState() == Thread.State.NEW) renderer.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // do nothing
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The loop retries join after every interrupt, so this returns only once the thread has
        // ended.
        synchronized (renderer) {
            renderer.running = false;
        }
        renderer.setAnimating(false);
        boolean retry = true;
        while (retry) {
            try {
                renderer.join();
                retry = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The old thread is told to stop and interrupted but not joined; the new thread is already
     * started, so a later surfaceCreated does not start it again.
     */
    public void startRendering() {
        if (renderer != null) {
            renderer.setRunning(false);
            renderer.setAnimating(false);
            renderer.interrupt();
        }
        renderer = new FrameAnimator(getHolder(), getContext());
        synchronized (renderer) {
            renderer.surfaceHeight = height;
            renderer.surfaceWidth = width;
        }
        renderer.setRunning(true);
        renderer.setAnimating(true);
        renderer.start();
    }

    public void play() {
        if (renderer == null) return;
        // Resumes a thread that is still alive; it does not replace a terminated one.
        renderer.setAnimating(true);
        if (videoCallback != null) {
            // hide the play icon while playing
            ((VideoViewListenerImpl) videoCallback).owner.videoIcon.setVisibility(View.GONE);
        }
    }

    public void setRunning(boolean running) {
        if (renderer != null) renderer.setAnimating(running);
    }

    public void setVideoCallback(VideoCallback videoCallback) {
        this.videoCallback = videoCallback;
    }

    public void pause() {
        if (renderer == null) return;
        renderer.setAnimating(false);
        synchronized (renderer) {
            // Pausing while currentIndex is 7 sets startIndex to 7, so the recorded frame is where
            // playback stopped.
            renderer.startIndex = renderer.currentIndex;
        }
        if (videoCallback != null) {
            // show the play icon while paused
            ((VideoViewListenerImpl) videoCallback).owner.videoIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (renderer != null) {
            // The animating flag decides the toggle: a running animation pauses and a paused one
            // resumes.
            if (renderer.animating) {
                pause();
            } else {
                play();
            }
        }
    }

    /**
     * Declares no methods; play and pause cast it to VideoViewListenerImpl to reach the play icon.
     */
    public interface VideoCallback {
    }
}
