/*
 * Renders an animated watch in front of a background image and a shadow, and turns wallpaper
 * offsets, touch drags and pinches into watch motion. Settings come from the default shared
 * preferences. The change listener only marks state dirty or textures stale, and the next
 * onDrawFrame re-reads everything, rebuilding any texture that is missing or stale.
 * onSurfaceCreated sets GL state and makes the shaders, the model and fresh textures, while
 * onSurfaceChanged derives the projections and the drag unit from the surface size. Loads run on
 * one background executor, and once the watch can be drawn its colors ramp in over five frames.
 */
package com.cyranix.opengl_watch;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.core.content.ContextCompat;

import com.cyranix.render.BaseRenderer;
import com.cyranix.render.BitmapTexture;
import com.cyranix.render.FpsCounter;
import com.cyranix.render.GlTexture;
import com.cyranix.render.MatrixStack;
import com.cyranix.render.Renderable;
import com.cyranix.render.ResourceTexture;
import com.cyranix.render.WatchModel;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WatchRenderer extends BaseRenderer implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	private static final String TAG = WatchRenderer.class.getSimpleName();

	/**
	 * Holds the material colors and shininess last read from preferences; onDrawFrame hands them
	 * to the color scheme on every frame.
	 */
	private final MeshInfo material = new MeshInfo();
	/**
	 * Set by the preference listener and by visibility changes, and cleared in onDrawFrame;
	 * volatile so that a write from another thread is seen by the drawing code.
	 */
	private volatile boolean preferencesDirty;

	private final WatchFace watchFace;
	private final ColorScheme colorScheme;

	/**
	 * Horizontal wallpaper offset from center, set in onOffsetsChanged.
	 */
	private float dragOffset;
	/**
	 * Counts frames since the watch could last be drawn, capped at 5; drawWatch resets it to 0
	 * while the face or its textures are not ready.
	 */
	private int animationStep;
	/**
	 * Multiplier for the background's sideways shift, computed in onSurfaceChanged.
	 */
	private float aspectOffset;
	/**
	 * Surface width divided by five; a drag across this many pixels adds one unit of spin.
	 */
	private int dragUnit;
	private final ScaleGestureDetector scaleDetector;
	private FaceShader faceShader;
	private LightingShader lightingShader;
	private Renderable watchModel;
	private GlTexture environmentTexture;
	private GlTexture faceTexture;
	private GlTexture backgroundTexture;
	private GlTexture shadowTexture;
	/**
	 * Set by the preference listener and cleared by loadTextures once the replacement texture
	 * exists.
	 */
	private final AtomicBoolean faceTextureStale = new AtomicBoolean(false);
	private final AtomicBoolean backgroundTextureStale = new AtomicBoolean(false);
	/**
	 * Single worker with an unbounded queue, so texture and model loads run one at a time in the
	 * order they are queued. The worker ends after a second without work, so a discarded renderer
	 * leaves no thread behind; the next load starts a new one.
	 */
	private final ThreadPoolExecutor loader = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
	private final MatrixStack perspectiveMatrix;
	private final MatrixStack orthoMatrix;
	private final FpsCounter frameProfiler = new FpsCounter(TAG, false);
	private boolean alwaysCenter;
	private boolean touchDisabled;
	/**
	 * Becomes true at the first offset that is neither 0 nor 0.5 and is never reset, so drag
	 * offsets are ignored until the launcher really scrolls.
	 */
	private boolean dragged = false;

	public WatchRenderer(Context context) {
		super(context);

		Log.v(TAG, "WatchRenderer()");
		loader.allowCoreThreadTimeOut(true);

		perspectiveMatrix = new MatrixStack(7);
		orthoMatrix = new MatrixStack(4);
		watchFace = new WatchFace();
		colorScheme = new ColorScheme();

		scaleDetector = new ScaleGestureDetector(this.context, new ScaleListener());

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
		migrateLegacyColors(sp);
		sp.registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * When the key exists with an alpha below 0xFF, rewrites the color as fully opaque and returns
	 * the old alpha; otherwise returns 256, a value no alpha can take, meaning nothing changed.
	 */
	private int migrateColorAlpha(SharedPreferences sp, String key) {
		int result = 256;
		if (sp.contains(key)) {
			int color = sp.getInt(key, 0);
			int alpha = Color.alpha(color);
			if (alpha != 0xFF) {
				sp.edit().putInt(key, Color.argb(0xFF, Color.red(color), Color.green(color),  Color.blue(color))).apply();
				result = alpha;
				Log.d(TAG, "Converting color with alpha, key=" + key);
			}
		}
		return result;
	}

	/**
	 * Only the body color's alpha becomes shininess; the hands and seconds colors are just made
	 * opaque.
	 */
	private void migrateLegacyColors(SharedPreferences sp) {
		int bodyAlpha = migrateColorAlpha(sp, "pref_material_body");
		migrateColorAlpha(sp, "pref_material_hands");
		migrateColorAlpha(sp, "pref_material_seconds");
		if (bodyAlpha < 256) {
			// Rounds the old alpha, as a percentage, to the nearest ten: alpha 200 gives 20000 /
			// 255 = 78, then (78 + 5) / 10 * 10 = 80, which readMaterials later scales to 0.8.
			int shininess = ((bodyAlpha * 100 / 255) + 5) / 10 * 10;
			sp.edit().putInt("pref_shininess", shininess).apply();
			Log.d(TAG, "Converting alpha to shininess, value=" + shininess);
		}
	}

	private void drawWatch(float deltaX) {
		// Draws only when the face reports loaded and both textures' ensureCreated calls return
		// true; otherwise the fade counter restarts from zero.
		if (watchFace.isLoaded() && environmentTexture.ensureCreated() && faceTexture.ensureCreated()) {
			lightingShader.use();
			
			// The face texture goes on unit 0 and the environment map on unit 1, matching the
			// sampler units handed to the shader.
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			faceTexture.bind();
			lightingShader.setTexMapUnit(0);
			
			GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
			environmentTexture.bind();
			lightingShader.setEnvMapUnit(1);
			
			perspectiveMatrix.push();
			// The watch follows half the drag offset, so dragOffset 0.25 shifts it by 0.125; it
			// sits 1.5 units out and is scaled down by 1000.
			perspectiveMatrix.translate(deltaX / 2, 0, -1.5f);
			perspectiveMatrix.scale(0.001f, 0.001f, 0.001f);

			watchFace.draw(lightingShader, colorScheme, perspectiveMatrix, getFrameRate());

			perspectiveMatrix.pop();
		}
		else {
			animationStep = 0;
		}
	}

	/**
	 * When withFaceShader is false, the caller has just drawn the background, so the face shader
	 * is already the active program.
	 */
	private void drawShadow(boolean withFaceShader, float deltaX) {
		if (shadowTexture.ensureCreated()) {
			if (withFaceShader) {
				faceShader.use();
			}
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			shadowTexture.bind();
			faceShader.setTexMapUnit(0);

			perspectiveMatrix.push();
			// The shadow sits 2 units out, slightly below center, squashed, and follows half the
			// drag offset just as the watch does.
			perspectiveMatrix.translate(deltaX / 2, -0.225f, -2.0f);
				perspectiveMatrix.scale(0.6f, 0.5f, 1.0f);

			faceShader.setMvpMatrix(perspectiveMatrix.getMvpMatrix());
			// Both the shadow and the background draw watchModel through the face shader, each
			// with its own transform.
			faceShader.drawMesh(watchModel);

			perspectiveMatrix.pop();
		}
	}

	private void drawBackground(float deltaX) {
		if (backgroundTexture.ensureCreated()) {
			faceShader.use();

			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			backgroundTexture.bind();
			faceShader.setTexMapUnit(0);

			orthoMatrix.push();
			// The shift is deltaX times aspectOffset, so on square or landscape surfaces, where
			// aspectOffset is 0, the background never moves; at -99.9 it sits just inside the far
			// plane of 100.
			orthoMatrix.translate(deltaX * aspectOffset, 0, -99.9f);

			faceShader.setMvpMatrix(orthoMatrix.getMvpMatrix());
			faceShader.drawMesh(watchModel);

			orthoMatrix.pop();
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		frameProfiler.beginFrame();

		if (preferencesDirty) {
			// Cleared before the read, so a change made during the read is read on the next frame.
			preferencesDirty = false;
			readPreferences();
		}

		// The drag offset is ignored until a real scroll has been seen, and at all times while the
		// center-lock setting is on.
		float deltaX = dragged && !alwaysCenter ? dragOffset : 0;

		GLES20.glClearColor(0.1f, 0.1f, 0.1f, 1);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		// Counts 1, 2 and so on up to 5, giving a color fade fraction of 0.2, 0.4 up to 1.0.
		animationStep = Math.min(++animationStep, 5);
		colorScheme.setColors(
				material.bodyColor,
				material.handsColor,
				material.secondsColor,
				material.shininess,
				material.faceTextColor,
				material.faceBackColor,
				(float) animationStep / 5);

		// The shadow only re-binds the face shader when the watch was drawn just before it.
		if (animationStep == 5) {
			drawWatch(deltaX);
			drawBackground(deltaX);
			drawShadow(false, deltaX);
		}
		else {
			drawBackground(deltaX);
			drawWatch(deltaX);
			drawShadow(true, deltaX);
		}

		frameProfiler.endFrame();
	}

	private void loadTextures(boolean arabic, boolean smallSeconds) {
		// Picks one of four mip chains: arabic selects the face2 set and smallSeconds the b
		// variant, so arabic with small seconds uses face2bMipmaps.
		int[] faceMipmaps = arabic ? (
				smallSeconds ? MipmapResources.face2bMipmaps : MipmapResources.face2aMipmaps
		) : (
				smallSeconds ? MipmapResources.face1bMipmaps : MipmapResources.face1aMipmaps
		);

		// A texture is replaced only when it is missing or marked stale, and the old one is
		// released first; the environment and shadow textures never change, so they are made only
		// when missing.
		if (backgroundTexture == null || backgroundTextureStale.get()) {
			if (backgroundTexture != null) backgroundTexture.release();
			int res = ImagePickerActivity.getBackgroundRaw(context);
			// Unlike the other textures, the background is given null instead of the loader
			// executor.
			backgroundTexture = new ResourceTexture(context, res, null);
			backgroundTextureStale.set(false);
		}
		
		if (faceTexture == null || faceTextureStale.get()) {
			if (faceTexture != null) faceTexture.release();
			faceTexture = new ResourceTexture(context, faceMipmaps, loader);
			faceTextureStale.set(false);
		}

		if (environmentTexture == null) {
			environmentTexture = new ResourceTexture(context, MipmapResources.environmentMipmaps, loader);
		}

		if (shadowTexture == null) {
			shadowTexture = new BitmapTexture(context, R.drawable.shadow, Bitmap.Config.ARGB_8888, loader);
		}
	}

	private void readWatchState(SharedPreferences sp) {
		alwaysCenter = sp.getBoolean("pref_always_center", true);
		boolean arabic = sp.getBoolean("pref_arabic_numerals", false);
		boolean smallSeconds = sp.getBoolean("pref_small_seconds", false);
		int speed = sp.getInt("pref_animation_speed", 100);
		boolean screenshotMode = sp.getBoolean("pref_screenshot_mode", false);
		// The default speed of 100 gives a spin factor of 0.005.
		float spinFactor = speed / 20000.0f;

		watchFace.setState(smallSeconds, spinFactor, screenshotMode);
		loadTextures(arabic, smallSeconds);
	}

	private void readMaterials(SharedPreferences sp) {
		material.bodyColor = sp.getInt("pref_material_body",
				ContextCompat.getColor(this.context, R.color.preset1_material_body));
		material.handsColor = sp.getInt("pref_material_hands",
				ContextCompat.getColor(this.context, R.color.preset1_material_hands));
		material.secondsColor = sp.getInt("pref_material_seconds",
				ContextCompat.getColor(this.context, R.color.preset1_material_seconds));
		// Stored as a whole percentage and scaled by 0.01, so 80 becomes 0.8.
		material.shininess = sp.getInt("pref_shininess", context.getResources().getInteger(R.integer.preset1_shininess)) * 0.01f;
		material.faceTextColor = sp.getInt("pref_color_face_text",
				ContextCompat.getColor(this.context, R.color.preset1_color_face_text));
		material.faceBackColor = sp.getInt("pref_color_face_back",
				ContextCompat.getColor(this.context, R.color.preset1_color_face_back));
	}
	
	private void readPreferences() {
		
		Log.v(TAG, "readPreferences()");

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

		// While this is true, onTouchEvent drops every event.
		touchDisabled = sp.getBoolean("pref_disable_touch", false);
		
		readWatchState(sp);
		readMaterials(sp);
	}

	@Override
	public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
		if (xOffset != 0 && xOffset != 0.5) dragged = true;

		if (xOffsetStep > 0 && dragged) {
			// An xOffset of 0.25 gives a drag offset of 0.25; when the launcher reports no step,
			// or before a real scroll, the offset stays 0.
			dragOffset = 0.5f - xOffset;
		}
		else {
			dragOffset = 0;
		}
	}

	private int activePointerId = -1;
	private final PointF lastTouch = new PointF();

	@Override
	public void onTouchEvent(MotionEvent event) {
		if (touchDisabled) return;

		// The scale detector sees every event, and moves become spin only while no pinch is in
		// progress.
		scaleDetector.onTouchEvent(event);
		
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastTouch.x = event.getX();
			lastTouch.y = event.getY();
			activePointerId = event.getPointerId(0);
			break;
		case MotionEvent.ACTION_MOVE:
			final int pointerIndex = event.findPointerIndex(activePointerId);
			// Moves are ignored when the tracked pointer is not found in the event.
			if (pointerIndex == -1) break;
			final float x = event.getX(pointerIndex);
			final float y = event.getY(pointerIndex);
			if (!scaleDetector.isInProgress() && watchFace != null) {
				// Spin is the horizontal pixel delta over dragUnit: 108 pixels on a 1080-wide
				// surface gives 108 / 216 = 0.5. The max guards against a zero unit before the
				// surface size is known.
				watchFace.addSpin((x - lastTouch.x) / Math.max(1, dragUnit));
			}
			lastTouch.x = x;
			lastTouch.y = y;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			final int upIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
					>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			// Tracking moves to another finger only when the tracked one lifts, and lastTouch is
			// reset to that finger's position so the spin does not jump.
			if (event.getPointerId(upIndex) != activePointerId) break;
			final int newPointerIndex = (upIndex == 0) ? 1 : 0;
			lastTouch.x = event.getX(newPointerIndex);
			lastTouch.y = event.getY(newPointerIndex);
			activePointerId = event.getPointerId(newPointerIndex);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			activePointerId = -1;
			break;
		}
	}

	@Override
	public boolean isIdle() {
		return loader.getActiveCount() > 0;
	}
	
	@Override
	public void onVisibilityChanged(boolean visible) {
		Log.v(TAG, "release()");

		// The listener is dropped on every visibility change and added back only when the surface
		// becomes visible.
		PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(this);
		// Forces a full re-read on the next frame, because changes made while hidden are not heard.
		preferencesDirty = true;

		if (!visible) {
			// Hiding releases every shader, mesh and texture the renderer made.
			faceShader.release();
			lightingShader.release();
			watchFace.release();
			watchModel.release();
			faceTexture.release();
			environmentTexture.release();
			backgroundTexture.release();
			shadowTexture.release();
		}
		else {
			PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
		// Any change triggers a full re-read. Only the listed keys also force a texture rebuild,
		// and only for a texture that already exists, since a missing one is built anyway.
		preferencesDirty = true;
		switch (key) {
		case "pref_background_image":
			if (backgroundTexture != null) backgroundTextureStale.set(true);
			break;
		case "pref_arabic_numerals":
		case "pref_small_seconds":
			if (faceTexture != null) faceTextureStale.set(true);
			break;
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {

		Log.v(TAG, "onSurfaceChanged(" + width + "," + height + ")");

		GLES20.glViewport(0, 0, width, height);

		float fAspectRatio = (width / (float) height);

		// Perspective
		float FOV_Y_MIN = 28;
		float FOV_DST_MAX = 20;
		// The field of view widens on narrow surfaces: 1080x1920 gives an aspect of 0.5625 and 20
		// / 0.5625 + 28 ≈ 63.6, while a square surface gives 48.
		float fieldOfView = FOV_DST_MAX / fAspectRatio + FOV_Y_MIN;
		perspectiveMatrix.setPerspective(fieldOfView, fAspectRatio, 0.1f, 100f);

		// Background ortho
		if (fAspectRatio < 1.0) {
			// On portrait surfaces x spans plus or minus the aspect and y spans ±1; at aspect
			// 0.5625 the aspectOffset is 0.4375. Otherwise x spans ±1, y spans ±1/aspect, and the
			// offset is 0.
			orthoMatrix.setOrtho(-fAspectRatio, fAspectRatio, -1, 1, 0.1f, 100f);
			aspectOffset = 1.0f - fAspectRatio;
		}
		else {
			orthoMatrix.setOrtho(-1, 1, -1 / fAspectRatio, 1 / fAspectRatio, 0.1f, 100f);
			aspectOffset = 0.0f;
		}
		dragUnit = width / 5;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		Log.v(TAG, "onSurfaceCreated(" + config.toString() + ")");

		// Enables depth testing with LEQUAL, culls back faces with counterclockwise as the front,
		// and turns on standard alpha blending for the new context.
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		GLES20.glDepthFunc(GLES20.GL_LEQUAL);
		GLES20.glDepthMask(true);
		GLES20.glEnable(GLES20.GL_CULL_FACE);
		GLES20.glCullFace(GLES20.GL_BACK);
		GLES20.glFrontFace(GLES20.GL_CCW);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		faceShader = new FaceShader(context);
		lightingShader = new LightingShader(context);
		watchModel = new WatchModel();
		watchFace.load(context, loader);

		// The texture handles are cleared so that readPreferences, called last, builds all four
		// anew for this surface.
		environmentTexture = null;
		faceTexture = null;
		backgroundTexture = null;
		shadowTexture = null;

		readPreferences();
	}

	/**
	 * Pinch gestures scale the watch face by each step's scale factor.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if (watchFace != null) {
				watchFace.scaleBy(detector.getScaleFactor());
			}
			return true;
		}
	}
}
