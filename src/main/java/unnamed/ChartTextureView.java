/*
 * Draws a chart into a TextureView on its own render thread, which drives the renderer through
 * EglHelper. Callbacks for the surface, window attachment and load events update shared state
 * under the frameSignal lock, and request frames by raising pendingRenders and signalling. The
 * thread waits on that signal and recreates the EGL context or surface when flagged. It then calls
 * the renderer's create, resize and draw callbacks and swaps buffers. onPrepare and onFinish
 * toggle a pause that blocks only unforced frame requests. Detaching clears running, after which
 * the thread releases GL and exits.
 */
package unnamed;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.view.TextureView;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

import net.syronix.metatrader4.terminal.ChartRenderer;

public class ChartTextureView extends TextureView implements LoadListener, TextureView.SurfaceTextureListener, Runnable {
    private final ChartRenderer renderer;
    private Thread renderThread;
    private final EglHelper eglHelper = new EglHelper();
    private SurfaceTexture surfaceTexture = null;
    private int width = 0;
    private int height = 0;
    private final int[] sizeBuffer = new int[]{0, 0};

    /**
     * Count of requested frames. The render thread collapses any backlog to 1 before drawing, so
     * three quick requests still yield one frame, and drops it to 0 after a successful swap.
     */
    private AtomicInteger pendingRenders = new AtomicInteger(0);
    private final FrameSignal frameSignal = new FrameSignal();

    private volatile boolean surfaceDirty = false;
    private volatile boolean sizeDirty = false;
    private boolean running;
    /**
     * Set by onFinish and cleared by onPrepare; while it is set, only forced requests from surface
     * callbacks reach the render thread.
     */
    private AtomicBoolean paused = new AtomicBoolean(false);

    public ChartTextureView(Context context, ChartRenderer renderer) {
        super(context);
        this.renderer = renderer;
        setSurfaceTextureListener(this);
    }

    private void startRenderThread() {
        // Only one render thread may run; a dead thread is replaced rather than restarted. It is
        // started once the view has a surface to draw on.
        if (isAvailable() && !(renderThread != null && renderThread.isAlive())) {
            Thread old = renderThread;
            if (old != null) old.interrupt();
            renderThread = new Thread(this, "ChartRenderer");
            renderThread.start();
        }
    }

    private void scheduleRender(boolean force) {
        // Surface events pass force so that a new or resized surface is redrawn even while paused.
        if (!force && paused.get()) return;
        pendingRenders.incrementAndGet();
        frameSignal.signal();
    }

    // LoadListener
    @Override
    public void onPrepare() {
        paused.set(false);
        running = true;
        startRenderThread();
    }

    @Override
    public void onExecute() {
        scheduleRender(false);
    }

    @Override
    public void onFinish() {
        paused.set(true);
    }

    // Lifecycle
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        running = true;
        startRenderThread();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleared under the lock and then signalled, so a render thread waiting for a frame wakes,
        // sees running false, leaves its loop and releases GL.
        synchronized (frameSignal) {
            running = false;
            frameSignal.signal();
        }
    }

    // TextureView callbacks
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Texture and size are swapped in as a unit under the lock the render thread holds while
        // drawing; surfaceDirty makes that thread build a new EGL surface for this texture.
        synchronized (frameSignal) {
            this.surfaceTexture = surface;
            this.width = width;
            this.height = height;
            surfaceDirty = true;
        }
        startRenderThread();
        // Forced so that the first frame appears even if loading has paused rendering.
        scheduleRender(true);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Taking the lock waits for any frame in progress, so the EGL surface is not destroyed
        // mid-draw.
        synchronized (frameSignal) {
            surfaceTexture = null;
            width = 0;
            height = 0;
            surfaceDirty = true;
            eglHelper.destroySurface();
        }
        // Returning true tells TextureView it may release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        synchronized (frameSignal) {
            // Only a different texture object counts as a replacement. After the surface was
            // destroyed, surfaceTexture is null and only the size is recorded.
            if (surfaceTexture != null && !surfaceTexture.equals(surface)) {
                surfaceTexture = surface;
                surfaceDirty = true;
                eglHelper.destroySurface();
            }
            // sizeDirty is raised only on a real change of dimensions.
            if (this.width != width || this.height != height) {
                this.width = width;
                this.height = height;
                sizeDirty = true;
            }
        }
        scheduleRender(true);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // intentionally empty
    }

    // Renderer thread
    @Override
    public void run() {
        eglHelper.initialize();
        // Starts with one pending frame so the thread draws as soon as it has a surface, without
        // waiting for a request.
        pendingRenders.set(1);

        GL10 gl = null;
        SurfaceTexture currentSurface = null;

        // continue restart jumps here to rebuild the context after makeCurrent fails or the
        // context is lost; the cleanup below ends the thread instead of looping.
        restart:
        while (true) {
            // a fresh context is created after every restart
            boolean contextReady = false;
            try {
                while (running) {
                    synchronized (frameSignal) {
                        // Nothing requested: block until signalled, then recheck running before
                        // drawing.
                        if (pendingRenders.get() <= 0) {
                            frameSignal.waitForSignal(); // wait for signal
                            continue;
                        }
                        // We will render at least one frame
                        pendingRenders.set(1);

                        // True whenever a new context or surface was made, which makes the
                        // renderer run onSurfaceCreated again.
                        boolean created = false;
                        if (!contextReady) {
                            eglHelper.createContext();
                            contextReady = true;
                            created = true;
                        }

                        boolean hasSurface;
                        // Keeps the bound surface unless a callback flagged a new texture or its
                        // destruction.
                        if (currentSurface != null && !surfaceDirty) {
                            hasSurface = true;
                        } else {
                            currentSurface = surfaceTexture;
                            surfaceDirty = false;

                            hasSurface = eglHelper.createSurface(currentSurface);
                            // A new surface always forces a resize notification and a fresh GL
                            // handle.
                            sizeDirty = true;
                            gl = null;
                            created = true;
                        }

                        // No texture or a failed surface creation: sleep until the next signal and
                        // try again.
                        if (currentSurface == null || !hasSurface) {
                            // Cleared so the next pass builds a surface again rather than reusing
                            // a failed one.
                            currentSurface = null;
                            frameSignal.waitForSignal();
                            continue;
                        }

                        if (gl == null) {
                            gl = eglHelper.getGL();
                            if (gl == null) {
                                // No GL object: drop the surface and retry at once, since
                                // pendingRenders is still 1.
                                currentSurface = null;
                                continue;
                            }
                        }

                        // Failing to make the context current abandons it and starts over with a
                        // new one.
                        if (!eglHelper.makeCurrent()) continue restart;

                        if (created) renderer.onSurfaceCreated(gl, null);
                        // Check whether size has changed
                        sizeBuffer[0] = width;
                        sizeBuffer[1] = height;
                        if (eglHelper.querySurfaceSize(sizeBuffer)) {
                            if (sizeBuffer[0] != width || sizeBuffer[1] != height) {
                                width = sizeBuffer[0];
                                height = sizeBuffer[1];
                                sizeDirty = true;
                            }
                        }
                        if (sizeDirty) renderer.onSurfaceChanged(gl, width, height);

                        // Draw the frame
                        renderer.onDrawFrame(gl);

                        // Swap buffers
                        int swapErr = eglHelper.swapBuffers();
                        // A result of -1 neither consumes the request nor stops the loop, so the
                        // frame is drawn again.
                        if (swapErr != -1) {
                            if (swapErr == EGL14.EGL_SUCCESS) {
                                // After a resize, only sizeDirty is cleared and the request stays
                                // at 1, so one more frame is drawn at the new size before the
                                // thread sleeps.
                                if (!sizeDirty) pendingRenders.decrementAndGet();
                                else sizeDirty = false;
                            } else if (swapErr == EGL14.EGL_CONTEXT_LOST) {
                                continue restart;
                            } else {
                                // Any other EGL error ends the loop and leads to cleanup.
                                running = false;
                            }
                        }
                    }
                }
            } catch (InterruptedException ignored) {
                // thread interrupted
            }
            // cleanup GL on the render thread
            synchronized (frameSignal) {
                renderer.shutdownGl();
                eglHelper.release();
                return;
            }
        }
    }
}
