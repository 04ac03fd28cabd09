/*
 * Renders a model in a square GL view through a DefaultOeModelViewer, which it installs as
 * renderer and feeds with touch, pinch, tap-count and device-rotation input. Each touch event goes
 * first to a ScaleGestureDetector, then the action switch forwards coordinates to the viewer and
 * to weakly held touch listeners. A TapCounter reports counts of 2 or 3 as double or triple taps.
 * Sensor rotation is ignored while beingTouched is set. Viewer state changes become shown or
 * hidden calls to model-show listeners.
 */
package com.taldarex.seene.ndk;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.taldarex.seene.ndk.filter.FilterSpec;
import com.taldarex.seene.ndk.gl.GLTextureView;
import com.taldarex.seene.ndk.sensor.RotationEvent;
import com.taldarex.seene.ndk.sensor.RotationEventListener;
import com.taldarex.seene.ndk.sensor.RotationService;
import com.taldarex.seene.ndk.sensor.RotationServices;
import com.taldarex.seene.ndk.sensor.RotationValue;
import com.taldarex.seene.ndk.util.TapCounter;
import com.taldarex.seene.ndk.util.UIUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ModelView extends GLTextureView implements DefaultOeModelViewer.OnStateChangeListener, EventQueue,
		OeModelViewer, RotationEventListener, TapCounter.TapCounterListener {
	private static final int DESIRED_FPS = 60;
	/**
	 * Milliseconds given to TapCounter, and also the delay after a lift before sensor rotation is
	 * accepted again.
	 */
	private static final long TAP_DELAY_MAX = 250;
	/**
	 * A move at least this many ms after the down, or any move during a pinch, stops the parent
	 * from intercepting, so a quick swipe can still reach a scrolling parent.
	 */
	private static final long INTERCEPT_TOUCH_AFTER = 150;
	private static final int INVALID_POINTER_ID = -1;

	/**
	 * Held weakly so registration does not keep a listener reachable; collected entries stay in
	 * the list and are skipped at dispatch until detach clears both lists.
	 */
	private List<WeakReference<OnTouchListener>> onTouchListeners = new ArrayList<WeakReference<OnTouchListener>>();
	private List<WeakReference<OnModelShowListener>> onOeModelShowListeners = new ArrayList<WeakReference<OnModelShowListener>>();
	private DefaultOeModelViewer oeModelViewer;

	private ScaleGestureDetector scaleGestureDetector;
	private TapCounter tapCounter;

	private int activePointerId;
	/**
	 * Wall-clock ms of the last down, -1 after up or cancel; compared against
	 * INTERCEPT_TOUCH_AFTER on moves.
	 */
	private long touchDownTime;

	/**
	 * True from a down until TAP_DELAY_MAX ms after the lift; handleRotation drops sensor values
	 * while it is set.
	 */
	private boolean beingTouched;

	private final Handler handler = new Handler();

	public ModelView(Context context) {
		super(context);
		init(context);
	}

	public ModelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setDesiredFps(DESIRED_FPS);
		setEGLContextClientVersion(Constants.EGL_CONTEXT_CLIENT_VERSION);

		this.setPreserveEGLContextOnPause(true);
		this.setPreserveEGLSurfaceOnPause(true);

		oeModelViewer = new DefaultOeModelViewer(this);
		// Routes the viewer's state changes into onStateChanged on this view.
		oeModelViewer.addOnStateChangeListener(this);

		setRenderer(oeModelViewer);

		// Counts reach onTapCounterCompleted on this view, where only 2 and 3 are acted on.
		tapCounter = new TapCounter(TAP_DELAY_MAX, 250, this);
		scaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener(this));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// Measures square at the smaller available size, e.g. 1080 x 1920 gives 1080 x 1080, exact
		// in both directions.
		int size = width > height ? height : width;
		int measureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		super.onMeasure(measureSpec, measureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Fed first so isInProgress already reflects this event when the switch checks it.
		scaleGestureDetector.onTouchEvent(event);

		final int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			activePointerId = event.getPointerId(0);
			touchDownTime = System.currentTimeMillis();

			// Each down resets then increments the counter; how separate downs add up to 2 or 3 is
			// decided inside TapCounter.
			tapCounter.resetCounter();
			tapCounter.increment();

			handleTouch(event.getX(), event.getY(), action);
			setBeingTouched(true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			activePointerId = INVALID_POINTER_ID;
			touchDownTime = -1;

			handleTouch(event.getX(), event.getY(), action);
			setBeingTouched(false);
			break;
		case MotionEvent.ACTION_MOVE:
			if (scaleGestureDetector.isInProgress() || System.currentTimeMillis() - touchDownTime >= INTERCEPT_TOUCH_AFTER) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// During a pinch no move is forwarded, so the viewer receives only scale input.
			if (!scaleGestureDetector.isInProgress()) {
				final int pointerIndex = event.findPointerIndex(activePointerId);
				final float x = event.getX(pointerIndex);
				final float y = event.getY(pointerIndex);

				handleTouch(x, y, action);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			final int pointerId = event.getPointerId(pointerIndex);
			// If the tracked finger lifts, tracking moves to the other index: index 0 lifting
			// hands over to index 1, any other index hands over to index 0.
			if (pointerId == activePointerId) {
				final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				activePointerId = event.getPointerId(newPointerIndex);
			}

			final int activePointerIndex = event.findPointerIndex(activePointerId);
			final float x = event.getX(activePointerIndex);
			final float y = event.getY(activePointerIndex);

			// The viewer and listeners get ACTION_UP at the remaining pointer's position even
			// though a finger is still down.
			handleTouch(x, y, MotionEvent.ACTION_UP);
			break;
		}
		// Claiming every event keeps later moves and the up arriving here.
		return true;
	}

	private void setBeingTouched(boolean touched) {
		// Dropping the pending clear stops an earlier lift from resetting the flag during a new
		// touch.
		handler.removeCallbacksAndMessages(null);

		if (!touched) {
			// E.g. lift at t = 0: rotation stays blocked until the clear runs at about t = 250 ms.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					beingTouched = false;
				}
			}, TAP_DELAY_MAX);
		} else {
			beingTouched = true;
		}
	}

	private void handleTouch(float x, float y, int action) {
		oeModelViewer.handleTouch(x, y, action);

		for (WeakReference<OnTouchListener> listener : onTouchListeners) {
			if (listener.get() != null) {
				listener.get().onTouch(x, y, action);
			}
		}
	}

	private void handleDoubleTap() {
		// Double taps are dropped mid-pinch and go only to listeners; triple taps also reach the
		// viewer.
		if (!scaleGestureDetector.isInProgress()) {
			for (WeakReference<OnTouchListener> listener : onTouchListeners) {
				if (listener.get() != null) {
					listener.get().onDoubleTap();
				}
			}
		}
	}

	private void handleTripleTap() {
		oeModelViewer.handleTripleTap();

		for (WeakReference<OnTouchListener> listener : onTouchListeners) {
			if (listener.get() != null) {
				listener.get().onTripleTap();
			}
		}
	}

	private void handleRotation(RotationValue value) {
		// Null values are dropped, as are any that arrive while a finger is down or has just
		// lifted.
		if (!beingTouched && value != null){
			oeModelViewer.handleRotation(value);
		}
	}

	private void handleScale(float x, float y, float scale, int state) {
		oeModelViewer.handleScale(x, y, scale, state);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancels the pending flag clear and empties both listener lists, so a reattached view
		// starts with no listeners.
		handler.removeCallbacksAndMessages(null);

		onTouchListeners.clear();
		onOeModelShowListeners.clear();

		super.onDetachedFromWindow();
	}

	public void enableSensorRotation(boolean enable) {
		// The service is fetched on each call; display orientation is set before listening starts.
		final RotationService rotationService = RotationServices.relativeFor(getContext());
		if (enable) {
			rotationService.setDisplayOrientation(UIUtils.getOrientation(getContext()));
			rotationService.addRotationEventListener(this);
		} else {
			rotationService.removeRotationEventLister(this);
		}
	}

	public void setReverseRotation(boolean reverse) {
		oeModelViewer.reverseRotation(reverse);
	}

	@Override
	public void onRotationEvent(RotationEvent event) {
		ModelView.this.handleRotation(event.getRotationValue());
	}

	@Override
	public void onStateChanged(@DefaultOeModelViewer.ViewerState int state) {
		switch (state) {
			// A stopped viewer reports the model as hidden, and a shown model as shown; other
			// states are ignored.
			case DefaultOeModelViewer.STATE_VIEWER_STOPPED:
				notifyListenersOnOeModelShow(false);
				break;
			case DefaultOeModelViewer.STATE_MODEL_SHOWN:
				notifyListenersOnOeModelShow(true);
				break;
		}
	}

	@Override
	public void onTapCounterCompleted(int count) {
		// Other counts, such as a single tap, are ignored.
		switch (count) {
		case 2:
			handleDoubleTap();
			break;
		case 3:
			handleTripleTap();
			break;
		}
	}

    /*
     * OeModelViewer
     */

	@Override
	public void show(OeModel oeModel) {
		// These OeModelViewer methods each pass their arguments straight to the internal viewer.
		oeModelViewer.show(oeModel);
	}

	@Override
	public OeModel getShown() {
		return oeModelViewer.getShown();
	}

	@Override
	public boolean areFiltersActive() {
		return oeModelViewer.areFiltersActive();
	}

	@Override
	public boolean isDepthFilterSupported() {
		return oeModelViewer.isDepthFilterSupported();
	}

	@Override
	public void generateFilteredBitmap(BitmapAsyncListener listener) {
		oeModelViewer.generateFilteredBitmap(listener);
	}

	@Override
	public void applyFilter(List<FilterSpec> filterSpecs) {
		oeModelViewer.applyFilter(filterSpecs);
	}

	@Override
	public void generateFilteredPreviewBitmap(List<FilterSpec> filterSpecs, BitmapAsyncListener listener) {
		oeModelViewer.generateFilteredPreviewBitmap(filterSpecs, listener);
	}

	@Override
	public void clearDepthFilter() {
		oeModelViewer.clearDepthFilter();
	}

	@Override
	public void clearFilter() {
		oeModelViewer.clearFilter();
	}

	@Override
	public void setDepthFilterDepth(float x, float y) {
		oeModelViewer.setDepthFilterDepth(x, y);
	}

	@Override
	public void setDepthFilterIntensity(float intensity) {
		oeModelViewer.setDepthFilterIntensity(intensity);
	}

	private void notifyListenersOnOeModelShow(boolean shown) {
		// A copy, as a listener may remove itself or detach this view (a walkthrough rebuilding its pages).
		for (WeakReference<OnModelShowListener> listener : new ArrayList<WeakReference<OnModelShowListener>>(onOeModelShowListeners)) {
			if (listener.get() != null) {
				listener.get().onShown(shown);
			}
		}
	}

	/**
	 * Adding the same listener twice yields two entries and two calls per event.
	 */
	public void addOnTouchListener(OnTouchListener l) {
		onTouchListeners.add(new WeakReference<OnTouchListener>(l));
	}

	public void removeOnTouchListener(OnTouchListener l) {
		for (Iterator<WeakReference<OnTouchListener>> it = onTouchListeners.iterator(); it.hasNext();) {
			WeakReference<OnTouchListener> listener = it.next();

			// Identity comparison, and the loop continues, so every entry for l is removed;
			// passing null also removes entries whose referent was collected.
			if (listener.get() == l) {
				it.remove();
			}
		}
	}

	public void addOnOeModelShowListener(OnModelShowListener l) {
		onOeModelShowListeners.add(new WeakReference<OnModelShowListener>(l));
	}

	public void removeOnOeModelShowListener(OnModelShowListener l) {
		for (Iterator<WeakReference<OnModelShowListener>> it = onOeModelShowListeners.iterator(); it.hasNext();) {
			WeakReference<OnModelShowListener> listener = it.next();

			if (listener.get() == l) {
				it.remove();
			}
		}
	}

	/**
	 * Tracks the product of scale factors since the pinch began and reports it with state 0 at
	 * begin (scale 1) and 1 on each update; factors 1.1 then 1.2 report 1.32.
	 */
	private static class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		private float scale = 1f;

		/**
		 * Weak, so the detector's listener does not keep the view reachable.
		 */
		private final WeakReference<ModelView> SeeneViewerRef;

		private ScaleListener(ModelView modelView) {
			this.SeeneViewerRef = new WeakReference<ModelView>(modelView);
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			resetScale();
			tryNotifyModelView(detector.getFocusX(), detector.getFocusY(), getScale(), 0);
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			updateScale(detector.getScaleFactor());
			tryNotifyModelView(detector.getFocusX(), detector.getFocusY(), getScale(), 1);
			return true;
		}

		public float getScale() {
			return this.scale;
		}

		private void resetScale() {
			this.scale = 1f;
		}

		private void updateScale(float scaleFactor) {
			this.scale *= scaleFactor;
		}

		private void tryNotifyModelView(float x, float y, float scale, int state) {
			final ModelView SeeneViewer = SeeneViewerRef.get();
			if (SeeneViewer != null) {
				SeeneViewer.handleScale(x, y, scale, state);
			}
		}
	}

	public interface OnTouchListener {
		void onTouch(float x, float y, int action);

		void onDoubleTap();

		void onTripleTap();
	}

	public interface OnModelShowListener {
		void onShown(boolean shown);
	}
}
