package com.lordalia.analysis;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;

import com.lordalia.analysis.handle.AnalysisHandler;
import com.lordalia.analysis.utils.ALOG;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Reads the GPU information through an OpenGL surface, hands it to
 * AnalysisHandler and finishes.
 */
public class GLActivity extends Activity {
	
	/**
	 * When the delayed message arrives, the GL surface view is replaced with an empty layout. It is
	 * sent once the surface has been created, so the GPU information is read first.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final FrameLayout layout = new FrameLayout(GLActivity.this);
			setContentView(layout);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GLSurfaceView mGLSurfaceView = new AnalysisGLSurfaceView(this);
		mGLSurfaceView.setBackgroundColor(Color.WHITE);
		// A failure to show the GL view is ignored.
		try {
			setContentView(mGLSurfaceView);
		} catch (Exception e) {
		}
	}

	private class AnalysisGLSurfaceView extends GLSurfaceView {
		AnalysisRenderer mRenderer;

		public AnalysisGLSurfaceView(Context context) {
			super(context);
			// Asks for 8 bits each of red, green, blue and alpha, with no depth or stencil buffer.
			setEGLConfigChooser(8, 8, 8, 8, 0, 0);
			mRenderer = new AnalysisRenderer();
			setRenderer(mRenderer);
		}
	}

	private class AnalysisRenderer implements GLSurfaceView.Renderer {
		@Override
		public void onDrawFrame(GL10 gl) {
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// This runs on the GL thread with a current context, which glGetString needs. That is
			// why the strings are read here and not in onCreate.
			String UNITY_GL_RENDERER = gl.glGetString(GL10.GL_RENDERER);
			String UNITY_GL_VENDOR = gl.glGetString(GL10.GL_VENDOR);
			String UNITY_GL_VERSION = gl.glGetString(GL10.GL_VERSION);
			String UNITY_GL_EXTENSIONS = gl.glGetString(GL10.GL_EXTENSIONS);

			if (ALOG.DEBUG) {
				ALOG.CC("GL_RENDERER = " + UNITY_GL_RENDERER);
				ALOG.CC("GL_VENDOR = " + UNITY_GL_VENDOR);
				ALOG.CC("GL_VERSION = " + UNITY_GL_VERSION);
				ALOG.CC("GL_EXTENSIONS = " + UNITY_GL_EXTENSIONS);
			}

			AnalysisHandler.getInstance(GLActivity.this).onGetGpuInfo(UNITY_GL_RENDERER, UNITY_GL_VENDOR, UNITY_GL_VERSION, UNITY_GL_EXTENSIONS);
			// 100 ms after the surface is created, the handler above swaps the content view.
			mHandler.sendEmptyMessageDelayed(0, 100);
			// The activity finishes after the first surface creation, so onDrawFrame never has to
			// draw anything.
			GLActivity.this.finish();
		}
	}
}
