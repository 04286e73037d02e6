package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the cocos2d-x engine's GL view (the engine and its renderer are not rebuilt): a
 * GLSurfaceView whose queued events run in order on a thread of its own, "GLThread", as they
 * would on the GL thread, not on the UI thread.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	private final ExecutorService glThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "GLThread");
			t.setDaemon(true);
			return t;
		}
	});

	public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void queueEvent(Runnable r) {
		glThread.execute(r);
	}
}
