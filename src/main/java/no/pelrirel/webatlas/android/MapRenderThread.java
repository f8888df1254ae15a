/*
 * Runs a render loop that repeatedly draws the shared MapEngine onto the SurfaceHolder's canvas.
 * run() waits on this object's monitor between frames, and markActivity, setPaused and setRunning
 * change state under the same lock and call notifyAll to wake it early. Within 250 ms of the last
 * activity, frames are spaced 25 ms apart; otherwise they are 100 ms apart. While paused, the loop
 * waits with a timeout of 0, which means until notified. Setting running to false ends the loop at
 * its next check.
 */
package no.pelrirel.webatlas.android;

import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceHolder;

class MapRenderThread extends Thread {
	private volatile boolean running = false;
	private volatile boolean paused = true;
	private final SurfaceHolder holder;
	private long lastTouch;

	public MapRenderThread(SurfaceHolder holder) {
		super("MapViewThread");
		this.holder = holder;
	}

	private void drawFrame(Canvas canvas) {
		MapEngine engine = MapEngine.getInstance();
		engine.draw(canvas);
	}

	public synchronized void markActivity() {
		lastTouch = System.currentTimeMillis();
		notifyAll();
	}

	public synchronized void setPaused(boolean paused) {
		if (this.paused == paused)
			return;
		this.paused = paused;
		notifyAll();
	}

	public synchronized void setRunning(boolean running) {
		if (this.running == running)
			return;
		this.running = running;
		notifyAll();
	}

	@Override
	public void run() {
		long lastDraw = System.currentTimeMillis();
		for (;;) {

			synchronized (this) {
				if (!running)
					return;
				
				long currentTime = System.currentTimeMillis();
				boolean dragging = (currentTime - lastTouch < 250L);
				long waitTime = dragging ? 25L : 100L;

				long timeUntilNextFrame = waitTime - (currentTime - lastDraw);
				if (paused) {
					timeUntilNextFrame = 0;
				} else {
					// An overdue frame is clamped to 1 ms, because wait(0) would block until some
					// notify arrives.
					if (timeUntilNextFrame <= 0) {
						timeUntilNextFrame = 1;
					}
				}

				try {
					wait(timeUntilNextFrame);
				} catch (InterruptedException e) {
				}

				if (paused)
					continue;
			}

			lastDraw = System.currentTimeMillis();

			synchronized (holder) {
				Canvas canvas = holder.lockCanvas();
				if (canvas != null) {
					drawFrame(canvas);
					try {
						holder.unlockCanvasAndPost(canvas);
					} catch (IllegalArgumentException e) {
						Log.e("WALib", "Was unable to post to canvas, probably due to config change");
					}
				}
			}

			Thread.yield();
		}
	}
}
