/*
 * Hosts the map engine of one VgIApplication in a GLSurfaceView whose GL thread is never started,
 * so all map work runs on the main thread. A size change sets the engine viewport at once. A later
 * main-thread message then marks the surface as created, runs each waiting task once and tells
 * every listener the new size. Holder destruction and detachment tell listeners the surface is
 * gone. Taps reach the engine's pick through queueEvent, and pauseRendering turns them off.
 */
package com.renlevex.VisioSample;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewConfiguration;

import com.renlevex.libVisioMove.VgIApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * The view the map lives in, with its own map application. The renderer here draws nothing, so
 * the view starts no GL thread: map work queued with queueEvent runs on the main thread (at once
 * when queued from it, else posted to it), and the view's size stands for the surface.
 */
public class VgMySurfaceView extends GLSurfaceView implements View.OnTouchListener {

    /**
     * Told when the map surface gets a size and when it goes away.
     */
    public interface VgMySurfaceViewListener {

        void onSurfaceChanged(GL10 pGl, int pWidth, int pHeight);

        void onSurfaceDestroyed();
    }

    /**
     * Posts to the main looper whatever thread calls it: queueEvent uses it off the main thread,
     * and onSizeChanged uses it to defer surfaceReady.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a listener may add another listener while being notified without a
     * ConcurrentModificationException; each loop sees the list as it was when the loop began.
     */
    private final List<VgMySurfaceViewListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Tasks waiting for the first surfaceReady; it empties this list, and nothing is added
     * afterwards because addOnCreateRunnable then runs tasks at once.
     */
    private final List<Runnable> mOnCreateRunnables = new ArrayList<>();
    private VgIApplication mApplication;
    /**
     * Set once, by the first surfaceReady, and never cleared, not even by surfaceDestroyed or
     * detachment.
     */
    private boolean mSurfaceCreated;
    /**
     * Read only by onTouch; the view keeps no render loop of its own to stop.
     */
    private boolean mRenderingPaused;
    /**
     * Largest move in pixels, on each axis, that still counts as a tap; it is scaled to the screen
     * density.
     */
    private int mTouchSlop;
    /**
     * Where and when the last ACTION_DOWN happened, compared with the ACTION_UP to tell a tap.
     */
    private float mDownX;
    private float mDownY;
    private long mDownTime;

    public VgMySurfaceView(Context pContext) {
        super(pContext);
        init(pContext);
    }

    public VgMySurfaceView(Context pContext, AttributeSet pAttributes) {
        super(pContext, pAttributes);
        init(pContext);
    }

    private void init(Context pContext) {
        mTouchSlop = ViewConfiguration.get(pContext).getScaledTouchSlop();
    }

    /** The map application of this view, made on first use. */
    public synchronized VgIApplication getApplication() {
        // Synchronized so that two threads asking at once get the same application; every later
        // call returns that one.
        if (mApplication == null) {
            mApplication = new VgIApplication();
        }
        return mApplication;
    }

    @Override
    public void queueEvent(Runnable pEvent) {
        // Map work queued from the main thread runs before queueEvent returns, so the caller sees
        // its effects at once; from any other thread it runs later, in posting order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            pEvent.run();
        } else {
            mMainHandler.post(pEvent);
        }
    }

    public void addSurfaceViewListener(VgMySurfaceViewListener pListener) {
        // Adding the same listener twice keeps one entry, so it is told once per event.
        if (!mListeners.contains(pListener)) {
            mListeners.add(pListener);
        }
    }

    /** Runs the task once the surface exists: now if it already does. */
    public void addOnCreateRunnable(Runnable pRunnable) {
        // Once the first size has been reported, tasks run synchronously on the caller's thread.
        if (mSurfaceCreated) {
            pRunnable.run();
        } else {
            mOnCreateRunnables.add(pRunnable);
        }
    }

    public void pauseRendering() {
        mRenderingPaused = true;
    }

    public void resumeRendering() {
        mRenderingPaused = false;
    }

    // There is no GL thread to pause or resume (GLSurfaceView's own versions need one).
    @Override
    public void onPause() {
        pauseRendering();
    }

    @Override
    public void onResume() {
        resumeRendering();
    }

    @Override
    protected void onSizeChanged(int pWidth, int pHeight, int pOldWidth, int pOldHeight) {
        super.onSizeChanged(pWidth, pHeight, pOldWidth, pOldHeight);
        // A zero size (not laid out yet, or collapsed) leaves the viewport and the listeners
        // untouched, so the surface is never reported with no area.
        if (pWidth <= 0 || pHeight <= 0) {
            return;
        }
        // The viewport is set now, inside the layout pass, while listeners hear of the size only
        // in the posted message.
        getApplication().editEngine().setViewport(pWidth, pHeight);
        final int lWidth = pWidth;
        final int lHeight = pHeight;
        // Told after the layout pass, as a GL thread would: listeners change views.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                surfaceReady(lWidth, lHeight);
            }
        });
    }

    private void surfaceReady(int pWidth, int pHeight) {
        // First call only. The flag is set and the list copied and cleared before any task runs,
        // so a task that calls addOnCreateRunnable has its new task run at once instead of
        // changing the list under the loop.
        if (!mSurfaceCreated) {
            mSurfaceCreated = true;
            List<Runnable> lRunnables = new ArrayList<>(mOnCreateRunnables);
            mOnCreateRunnables.clear();
            for (Runnable lRunnable : lRunnables) {
                lRunnable.run();
            }
        }
        // Listeners hear every later size as well, not only the first; the GL argument is always
        // null because there is no GL context.
        for (VgMySurfaceViewListener lListener : mListeners) {
            lListener.onSurfaceChanged(null, pWidth, pHeight);
        }
    }

    // The holder callbacks of GLSurfaceView hand work to its GL thread, which is not started here;
    // the view's size already stands for the surface.
    @Override
    public void surfaceCreated(SurfaceHolder pHolder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder pHolder, int pFormat, int pWidth, int pHeight) {
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder pHolder) {
    }

    /**
     * The holder expects this callback once drawing is done, and nothing is drawn here, so it is
     * called at once.
     */
    @Override
    public void surfaceRedrawNeededAsync(SurfaceHolder pHolder, Runnable pFinishDrawing) {
        pFinishDrawing.run();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder pHolder) {
        // A view detached after its surface is destroyed tells its listeners onSurfaceDestroyed
        // twice, once here and once in onDetachedFromWindow.
        for (VgMySurfaceViewListener lListener : mListeners) {
            lListener.onSurfaceDestroyed();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for (VgMySurfaceViewListener lListener : mListeners) {
            lListener.onSurfaceDestroyed();
        }
    }

    /**
     * A tap (a touch that neither moves nor lasts) picks what lies under it on the map: touched
     * points tell their listeners, touched places the map module's place listeners. Taps while
     * rendering is paused pick nothing: the map is not on screen then.
     */
    @Override
    public boolean onTouch(View pView, MotionEvent pEvent) {
        // True is returned for every action, so this listener takes the whole gesture and the
        // view's own onTouchEvent never gets it.
        switch (pEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = pEvent.getX();
                mDownY = pEvent.getY();
                mDownTime = pEvent.getEventTime();
                break;
            case MotionEvent.ACTION_UP:
                // Each axis is checked on its own, not the straight-line distance. Example with a
                // slop of 24 px and a 500 ms long-press timeout: down at (100, 200) and up at
                // (110, 190) after 300 ms is a tap, while up at (130, 200) is not, since x moved
                // 30.
                if (!mRenderingPaused && Math.abs(pEvent.getX() - mDownX) <= mTouchSlop && Math.abs(pEvent.getY() - mDownY) <= mTouchSlop
                        && pEvent.getEventTime() - mDownTime <= ViewConfiguration.getLongPressTimeout()) {
                    // The up position is picked, not the down one; the two differ by at most
                    // mTouchSlop on each axis.
                    final float lX = pEvent.getX();
                    final float lY = pEvent.getY();
                    // Touch events arrive on the main thread, so this pick runs through queueEvent
                    // before onTouch returns.
                    queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            getApplication().editEngine().pick(lX, lY);
                        }
                    });
                }
                break;
            default:
                break;
        }
        return true;
    }
}
