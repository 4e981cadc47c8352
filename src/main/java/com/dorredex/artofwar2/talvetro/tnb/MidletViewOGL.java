/*
 * Paints frames with GL on a separate, highest-priority thread: draw() on the caller's thread
 * hands that thread a canvas, then blocks until the thread lets it go. surfaceCreated starts the
 * thread and destroy() stops and joins it; GL is set up, reset and torn down on that thread. The
 * runnable's own monitor carries frame requests to the thread, and oDrawWaiter carries the release
 * back to draw().
 */
package com.dorredex.artofwar2.talvetro.tnb;

import android.content.Context;
import android.view.SurfaceHolder;

public class MidletViewOGL extends MidletView
{
	private static final String DEBUG_TAG = "MIDLVW_OGL";
	private DrawThreadRunnable drawThreadRunnable = null;
	private Thread drawThread = null;
	public GraphicsOGL graphMain = null;

	private class DrawThreadRunnable implements Runnable
	{
		private static final String DEBUG_TAG = "DRAWTH_CLS";
		public boolean bRun = true;
		/**
		 * True while a frame handed over by draw() is pending or being painted; draw() waits for
		 * it to clear before passing on the next frame.
		 */
		public boolean bDraw = false;
		public boolean bMainThreadContinue = false;
		public Object oDrawWaiter = new Object();
		public Canvas canvas = null;
		private long lDebugTime = 0;
		
		@Override
		public void run()
		{
			// GL is created on this thread, so the reinit and destroy calls below run here as
			// well.
			GraphicsOGL.init(MidletViewOGL.this.getHolder(), iWidth, iHeight);
			GraphicsOGL.bNeedReinitGL = false;
			
			while (bRun)
			{
				if (AppCtrl.bStatePause)
				{
					try
					{
						Thread.sleep(100);
					}
					catch (Exception e)
					{
					}

					// release the main thread while paused
					synchronized (oDrawWaiter)
					{
						bMainThreadContinue = true;

						canvas = null;
						bDraw = false;

						oDrawWaiter.notify();
					}

					continue;
				}
				
				if (GraphicsOGL.bNeedReinitGL)
				{
					GraphicsOGL.destroy();
					GraphicsOGL.init(MidletViewOGL.this.getHolder(), iWidth, iHeight);
					GraphicsOGL.bNeedReinitGL = false;
				}
				
				synchronized (this)
				{
					if (!bDraw)
					{
						try
						{
							wait();
						}
						catch (InterruptedException e)
						{
						}
					}
				}

				try
				{
					if (bRun)
					{
						GraphicsOGL.beginPaint();
						
						canvas.paint(graphMain);

						// draw() is released right after paint and before endPaint(), so the
						// caller continues while the frame is finished.
						synchronized (oDrawWaiter)
						{
							bMainThreadContinue = true;

							oDrawWaiter.notify();
						}

						GraphicsOGL.endPaint();
					}
				}
				finally
				{
					// Runs even when paint throws, so a waiting draw() is still released and the
					// next frame is accepted.
					synchronized (oDrawWaiter)
					{
						canvas = null;
						bDraw = false;
						bMainThreadContinue = true;

						oDrawWaiter.notify();
					}
				}
			}
			
			GraphicsOGL.destroy();
		}
	}

	public MidletViewOGL(Context context)
	{
		super(context);

		surfHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
		graphMain = new GraphicsOGL();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		init();

		// screen size changed: GL must be reinitialized on the draw thread
		if (GraphicsOGL.bStateReady)
		{
			if (GraphicsOGL.screenWidth != iWidth || GraphicsOGL.screenHeight != iHeight)
			{
				GraphicsOGL.bNeedReinitGL = true;
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		bStateReady = false;

		init();

		// A thread left over from an earlier surface is stopped and joined before the new one
		// starts.
		if (drawThreadRunnable != null)
		{
			destroy();
		}

		drawThreadRunnable = new DrawThreadRunnable();
		drawThread = new Thread(drawThreadRunnable);
		drawThread.setPriority(Thread.MAX_PRIORITY);
		drawThread.start();
		
		bStateReady = true;
	}

	@Override
	public void draw(Canvas midpCanvas)
	{
		// Read once, so a concurrent destroy() that sets the field to null does not affect this
		// call.
		DrawThreadRunnable runnable = drawThreadRunnable;
		if (midpCanvas == null || !bStateReady || runnable == null)
		{
			return;
		}
		
		if (!AppCtrl.bStatePause)
		{
			synchronized (surfHolder)
			{
				synchronized (runnable.oDrawWaiter)
				{
					if (runnable.bDraw)
					{
						try
						{
							runnable.oDrawWaiter.wait();
						}
						catch (Exception e)
						{
						}
					}
				}

				synchronized (runnable)
				{
					if (!runnable.bRun)
					{
						return;
					}

					runnable.canvas = midpCanvas;

					runnable.bDraw = true;
					runnable.bMainThreadContinue = false;
					runnable.notify();
				}
				
				// Blocks until the thread has painted, or has reset the flags because it is paused
				// or stopping.
				synchronized (runnable.oDrawWaiter)
				{
					if (!runnable.bMainThreadContinue)
					{
						try
						{
							runnable.oDrawWaiter.wait();
						}
						catch (Exception e)
						{
						}
					}
				}
			}
		}
	}

	public android.graphics.Canvas getActiveAndroidCanvas()
	{
		return null;
	}

	@Override
	public void destroy()
	{
		super.destroy();

		if (drawThreadRunnable != null)
		{
			// Wakes the thread if it is waiting for a frame, so it leaves its loop and destroys GL
			// before join() returns.
			synchronized (drawThreadRunnable)
			{
				drawThreadRunnable.bDraw = false;
				drawThreadRunnable.bRun = false;

				drawThreadRunnable.notify();
			}

			try
			{
				drawThread.join();
			}
			catch (Exception e)
			{
			}

			drawThread = null;
			drawThreadRunnable = null;
		}
	}
}
