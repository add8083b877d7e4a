/*
 * A LinearLayout that works as a drawer on one screen edge, made of a thin handle strip and a
 * content child, and opened or closed by changing its own layout width or height. onTouchEvent
 * drags it through moveDrawer, which keeps the size between the handle size and the handle plus a
 * percentage of the screen, and which updates mExpanded. When a drag is released, performFling
 * posts MSG_ANIMATE messages, and doAnimation keeps stepping mAnimationPosition until a bound is
 * reached. The edge comes from the XML position attribute, while percentage, pinned and
 * initiallyOpen arrive later through setDrawerAttribute or onSetVariable. onFinishInflate must
 * resolve the handle and content before measuring, layout, drawing or touch use them.
 */
package com.lanrozo.paging;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.LinearLayout;

import com.lanrozo.activity.R;
import com.lanrozo.activity.SimpleGestureFilter;
import com.lanrozo.activity.StartApplicationLaunch;
import com.lanrozo.data.panel.Drawer;
import com.lanrozo.utils.Utility;
import com.lanrozo.view.containers.DrawerLayoutContainer;

import java.lang.ref.WeakReference;

public class CustomSlidingDrawer extends LinearLayout {

	public static final int ORIENTATION_HORIZONTAL = 0;
	public static final int ORIENTATION_VERTICAL = 1;

	/**
	 * Resource ids read from XML and resolved in onFinishInflate. The constructor rejects a
	 * content id of 0, but a handle is only checked when onFinishInflate looks it up.
	 */
	private final int mHandleId;
	private final int mContentId;

	private View mHandle;
	private View mContent;

	/**
	 * Scale passed to computeCurrentVelocity. For example, a density of 2.0 gives (int)(1000 * 2.0
	 * + 0.5) = 2000.
	 */
	private final int mVelocityUnits;

	/**
	 * Share of the screen width or height, on a 0 to 100 scale, that the content takes when open.
	 * With 0, the open size equals the handle size.
	 */
	private double percentage = 0;
	private boolean initiallyOpen = false;
	private boolean pinned = false;
	/**
	 * Edge name from the position attribute. Every branch compares it with equals against "right",
	 * "left", "bottom" or "top", so it must be non-null before layout, drawing, touch or animation
	 * run.
	 */
	private String mPosition;

	private VelocityTracker mVelocityTracker;
	private boolean mExpanded;
	/**
	 * Touch coordinate recorded at ACTION_DOWN; later move coordinates subtract it to get the drag
	 * offset.
	 */
	private int mTouchDelta;
	/**
	 * Sign, OPEN (+1) or CLOSE (-1), that incrementAnimation multiplies into mAnimationPosition on
	 * every frame.
	 */
	private int mDirection = OPEN;

	/**
	 * Captured once in the constructor, so later display changes do not alter the open size
	 * computed from percentage.
	 */
	private final float screenHeight;
	private final float screenWidth;

	private static final int OPEN = 1;
	private static final int CLOSE = -1;

	private static final int MSG_ANIMATE = 1000;
	private static final int VELOCITY_UNITS = 1000;
	/**
	 * Milliseconds added to mCurrentAnimationTime between animation frames.
	 */
	private static final int ANIMATION_FRAME_DURATION = 3;

	/**
	 * Holds the drawer only weakly, so queued frames do not keep a discarded drawer alive. Frames
	 * that arrive after the drawer is collected do nothing.
	 */
	private final SlidingDrawerHandler mHandler = new SlidingDrawerHandler(this);
	private long mCurrentAnimationTime;

	/**
	 * Signed step passed to moveDrawer on each frame. Its magnitude grows by 15 px per frame, so
	 * the drawer speeds up as it moves.
	 */
	private float mAnimationPosition;
	/**
	 * Last drag offset. Its sign chooses mDirection when the finger lifts.
	 */
	private float lastDelta;

	/**
	 * Callback invoked when the drawer is opened.
	 */
	public static interface OnDrawerOpenListener {
		/**
		 * Invoked when the drawer becomes fully open.
		 */
		public void onDrawerOpened();
	}

	/**
	 * Callback invoked when the drawer is closed.
	 */
	public static interface OnDrawerCloseListener {
		/**
		 * Invoked when the drawer becomes fully closed.
		 */
		public void onDrawerClosed();
	}

	/**
	 * Creates a new SlidingDrawer from a specified set of attributes defined in
	 * XML.
	 * 
	 * @param context
	 *            The application's context.
	 * @param attrs
	 *            The attributes defined in XML.
	 */
	public CustomSlidingDrawer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Creates a new SlidingDrawer from a specified set of attributes defined in
	 * XML.
	 * 
	 * @param context
	 *            The application's context.
	 * @param attrs
	 *            The attributes defined in XML.
	 * @param defStyle
	 *            The style to apply to this widget.
	 */
	public CustomSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);

		// The screen size is taken from the display rectangle of the static
		// StartApplicationLaunch.mainLayout, read while this drawer is constructed.
		Rect screenRealEstate = Utility.getDisplayRealEstate(StartApplicationLaunch.mainLayout);
		int height = screenRealEstate.bottom - screenRealEstate.top;
		screenHeight = height;

		int width = screenRealEstate.right - screenRealEstate.left;
		screenWidth = width;

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CustomSlidingDrawer, defStyle, 0);

		mPosition = a.getString(R.styleable.CustomSlidingDrawer_position);

		final int handleId = a.getResourceId(R.styleable.CustomSlidingDrawer_handle, 0);

		final int contentId = a.getResourceId(R.styleable.CustomSlidingDrawer_content, 0);
		// Only the content id is validated here; a missing handle surfaces later in
		// onFinishInflate.
		if (contentId == 0) {
			throw new IllegalArgumentException(
					"The content attribute is required and must refer to a valid child.");
		}

		mHandleId = handleId;
		mContentId = contentId;

		final float density = getResources().getDisplayMetrics().density;
		mVelocityUnits = (int) (VELOCITY_UNITS * density + 0.5f);

		a.recycle();

		setAlwaysDrawnWithCacheEnabled(false);
	}

	/**
	 * Keeps the view as mContent instead of passing it to the superclass, so this one-argument
	 * addView never attaches a child. onFinishInflate replaces mContent with the XML child.
	 */
	@Override
	public void addView(View child) {

		mContent = child;

	}

	private static class SlidingDrawerHandler extends Handler {

		private WeakReference<CustomSlidingDrawer> weakDrawer;

		public SlidingDrawerHandler(CustomSlidingDrawer drawer) {
			weakDrawer = new WeakReference<CustomSlidingDrawer>(drawer);
		}

		@Override
		public void handleMessage(Message m) {
			switch (m.what) {
			case MSG_ANIMATE:
				if (weakDrawer.get() != null) {
					weakDrawer.get().doAnimation();
				}
				break;
			}
		}
	}

	/**
	 * Runs one fling frame. It advances mAnimationPosition, then either snaps to a bound and stops
	 * posting frames, or applies the step and schedules the next frame. Each bound is written as
	 * the delta moveDrawer needs to reach the exact closed or open size. The top edge has no
	 * branch here.
	 */
	private void doAnimation() {

		incrementAnimation();


		if (mPosition.equals("right")) {

			// Java precedence groups this as (closed and already at handle width) or (step past
			// the closed bound). For example, width 400 and handle 30 give a closed bound of 370;
			// a positive step above 370 snaps the width to 30.
			if (!isExpanded() && (getLayoutParams().width - mHandle.getWidth() < 1)
					|| mAnimationPosition > (getLayoutParams().width - mHandle.getWidth())) {

				moveDrawer(getLayoutParams().width - mHandle.getWidth());

				mHandler.removeMessages(MSG_ANIMATE);

			} else if (isExpanded()
					&& ((percentage / 100) * screenWidth + mHandle.getWidth() - getLayoutParams().width) < 1
					|| mAnimationPosition < -(((int) ((percentage / 100) * screenWidth) + mHandle
							.getWidth()) - getLayoutParams().width)) {
				moveDrawer(-(((int) ((percentage / 100) * screenWidth) + mHandle.getWidth()) - getLayoutParams().width));

				mHandler.removeMessages(MSG_ANIMATE);
			} else {

				moveDrawer((int) mAnimationPosition);
				// The next frame is timed from the previous scheduled time rather than from the
				// clock, so frames stay about 3 ms apart even if one runs late.
				mCurrentAnimationTime += ANIMATION_FRAME_DURATION;
				mHandler.sendMessageAtTime(mHandler.obtainMessage(MSG_ANIMATE),
						mCurrentAnimationTime);
			}
		} else if (mPosition.equals("left")) {

			// The left edge mirrors the right edge: a negative step shrinks the width here, so the
			// closed bound is negative and the open bound positive.
			if (!isExpanded() && (getLayoutParams().width - mHandle.getWidth() < 1)
					|| mAnimationPosition < -((getLayoutParams().width - mHandle.getWidth()))) {

				moveDrawer(-(getLayoutParams().width - mHandle.getWidth()));

				mHandler.removeMessages(MSG_ANIMATE);

			} else if (isExpanded()
					&& ((percentage / 100) * screenWidth + mHandle.getWidth() - getLayoutParams().width) < 1
					|| mAnimationPosition > ((int) ((percentage / 100) * screenWidth)
							+ mHandle.getWidth() - getLayoutParams().width)) {

				moveDrawer((int) ((percentage / 100) * screenWidth) + mHandle.getWidth()
						- getLayoutParams().width);

				mHandler.removeMessages(MSG_ANIMATE);
			} else {

				moveDrawer((int) mAnimationPosition);
				mCurrentAnimationTime += ANIMATION_FRAME_DURATION;
				mHandler.sendMessageAtTime(mHandler.obtainMessage(MSG_ANIMATE),
						mCurrentAnimationTime);
			}
		} else if (mPosition.equals("bottom")) {

			// The bottom edge uses height and has the same signs as the right edge; positive steps
			// shrink the height toward the handle height.
			if (mAnimationPosition > getLayoutParams().height - mHandle.getHeight()) {

				moveDrawer(getLayoutParams().height - mHandle.getHeight());

				mHandler.removeMessages(MSG_ANIMATE);

			} else if (mAnimationPosition < -(((int) ((percentage / 100) * screenHeight)
					+ mHandle.getHeight()) - getLayoutParams().height)) {

				moveDrawer(-(((int) ((percentage / 100) * screenHeight) + mHandle.getHeight()) - getLayoutParams().height));

				mHandler.removeMessages(MSG_ANIMATE);

			} else {

				moveDrawer((int) mAnimationPosition);
				mCurrentAnimationTime += ANIMATION_FRAME_DURATION;
				mHandler.sendMessageAtTime(mHandler.obtainMessage(MSG_ANIMATE),
						mCurrentAnimationTime);
			}
		}
	}

	/**
	 * Jumps to the fully open size in a single moveDrawer call, using the delta from the current
	 * size to the handle plus the truncated percentage of the screen. It also clears any pending
	 * fling frames.
	 */
	private void openDrawerAnimation() {

		incrementAnimation();


		if (mPosition.equals("right")) {

			moveDrawer(-(((int) ((percentage / 100) * screenWidth) + mHandle.getWidth()) - getLayoutParams().width));
			mHandler.removeMessages(MSG_ANIMATE);

		} else if (mPosition.equals("left")) {

			moveDrawer(((int) ((percentage / 100) * screenWidth) + mHandle.getWidth())
					- getLayoutParams().width);

			mHandler.removeMessages(MSG_ANIMATE);

		} else if (mPosition.equals("bottom")) {

			moveDrawer(-(((int) ((percentage / 100) * screenHeight) + mHandle.getHeight()) - getLayoutParams().height));
			mHandler.removeMessages(MSG_ANIMATE);

		} else if (mPosition.equals("top")) {

			moveDrawer(((int) ((percentage / 100) * screenHeight) + mHandle.getHeight())
					- getLayoutParams().height);
			mHandler.removeMessages(MSG_ANIMATE);

		}

	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The handle is drawn only when not pinned. The content is painted from its drawing-cache
		// bitmap, offset by a handle edge, when a bitmap exists; otherwise it is drawn as a normal
		// child.
		final long drawingTime = getDrawingTime();
		final View handle = mHandle;
		if (!pinned) {
			drawChild(canvas, handle, drawingTime);
		}

		final View content = mContent;

		Bitmap bmp = content.getDrawingCache();
		if (bmp != null) {
			if (mPosition.equals("bottom")) {

				canvas.drawBitmap(bmp, 0, handle.getBottom(), null);

			} else if (mPosition.equals("right")) {

				canvas.drawBitmap(bmp, handle.getRight(), 0, null);

			} else if (mPosition.equals("left")) {

				canvas.drawBitmap(bmp, handle.getLeft(), 0, null);

			} else if (mPosition.equals("top")) {

				canvas.drawBitmap(bmp, handle.getTop(), 0, null);
			}

		} else {
			// The canvas state is saved and restored around the content so that drawChild changes
			// do not leak into later drawing.
			canvas.save();
			drawChild(canvas, mContent, drawingTime);
			canvas.restore();
		}
	}

	/**
	 * Returns the handle of the drawer.
	 * 
	 * @return The View representing the handle of the drawer.
	 */
	public View getHandle() {
		return mHandle;
	}

	/**
	 * Returns the content of the drawer.
	 * 
	 * @return The View representing the content of the drawer.
	 */
	public View getContent() {
		return mContent;
	}

	/**
	 * Returns the percentage of the screen the opened drawer takes.
	 */
	public double getPercentage() {
		return percentage;
	}

	public boolean isInitiallyOpen() {
		return initiallyOpen;
	}

	public void setExpanded(boolean expended) {
		mExpanded = expended;
	}

	public boolean isExpanded() {
		return mExpanded;
	}

	public boolean isPinned() {
		return pinned;
	}

	/**
	 * Moves the drawer horizontally or vertically depending on the orientation.
	 * 
	 * @param deltaX
	 *            Offset in pixels by which to move the drawer.
	 */
	private void moveDrawer(int deltaX) {

		// check the corresponding "position" attribute, then modify the
		// width,height or left.
		// then, isExpanded() must return if the drawer is opened or closed.

		if (mPosition.equals("right")) {

			// For the right edge, a positive delta shrinks the width. The step applies only if the
			// new width stays between the handle width and the handle plus percentage of
			// screenWidth; otherwise it is skipped entirely, not clamped. For example, width 100,
			// handle 30 and delta 80 would give 20, so nothing changes.
			if ((deltaX < 0 || (getLayoutParams().width - deltaX) >= mHandle.getWidth())
					&& (deltaX > 0 || (getLayoutParams().width - deltaX) <= ((percentage / 100) * screenWidth + mHandle
							.getWidth()))) {

				getLayoutParams().width = getLayoutParams().width - deltaX;

				requestLayout();

			}

			// mExpanded changes only at the two bounds. In between, it keeps whatever value it had
			// before.
			if (getLayoutParams().width <= mHandle.getWidth()) {
				setExpanded(false);

			} else if (getLayoutParams().width >= (mHandle.getWidth() + (int) ((percentage / 100) * screenWidth))) {

				setExpanded(true);
			}
		} else if (mPosition.equals("left")) {

			// For the left edge, the same range check applies with the sign flipped: a positive
			// delta widens the drawer.
			if ((deltaX > 0 || (getLayoutParams().width + deltaX) >= mHandle.getWidth())
					&& (deltaX < 0 || (getLayoutParams().width + deltaX) <= ((percentage / 100) * screenWidth + mHandle
							.getWidth()))) {
				getLayoutParams().width = getLayoutParams().width + deltaX;
				requestLayout();
			}
			if (getLayoutParams().width <= mHandle.getWidth()) {
				setExpanded(false);
			} else if (getLayoutParams().width >= (mHandle.getWidth() + (int) ((percentage / 100) * screenWidth))) {

				setExpanded(true);

			}
		} else if (mPosition.equals("bottom")) {

			// For the bottom edge, height works like the right edge's width.
			if ((deltaX < 0 || (getLayoutParams().height - deltaX) >= mHandle.getHeight())
					&& (deltaX > 0 || (getLayoutParams().height - deltaX) <= ((percentage / 100) * screenHeight + mHandle
							.getHeight()))) {
				getLayoutParams().height = getLayoutParams().height - deltaX;
				requestLayout();
			}
			// The vertical edges set mExpanded only on an exact match with a bound, unlike the <=
			// and >= checks used for the horizontal edges.
			if (getLayoutParams().height == mHandle.getHeight()) {

				setExpanded(false);

			} else if (getLayoutParams().height == (mHandle.getHeight() + (int) ((percentage / 100) * screenHeight))) {

				setExpanded(true);

			}
		} else if (mPosition.equals("top")) {

			// For the top edge, height works like the left edge's width: a positive delta grows
			// it.
			if ((deltaX > 0 || (getLayoutParams().height + deltaX) >= mHandle.getHeight())
					&& (deltaX < 0 || (getLayoutParams().height + deltaX) <= ((percentage / 100) * screenHeight + mHandle
							.getHeight()))) {
				getLayoutParams().height = getLayoutParams().height + deltaX;
				requestLayout();
			}
			if (getLayoutParams().height == mHandle.getHeight()) {
				setExpanded(false);

			} else if (getLayoutParams().height == (mHandle.getHeight() + (int) ((percentage / 100) * screenHeight))) {

				setExpanded(true);
			}
		}

	}

	@Override
	protected void onFinishInflate() {
		// Both children must exist in the inflated hierarchy. Measuring, layout, drawing and touch
		// all dereference them without checks.
		mHandle = findViewById(mHandleId);
		if (mHandle == null) {
			throw new IllegalArgumentException(
					"The handle attribute is must refer to an existing child.");
		}

		mContent = findViewById(mContentId);
		if (mContent == null) {
			throw new IllegalArgumentException(
					"The content attribute is must refer to an existing child.");
		}
		// Makes the content visible whatever visibility the layout declared.
		mContent.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// The handle strip is a fixed 15 dp. For example, density 2.0 gives 30 px.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
				getContext().getResources().getDisplayMetrics());

		if (mPosition.equals("right")) {

			if (!pinned) {
				final View handle = mHandle;
				handle.layout(0, t, (int) px, b);
			}

			final View content = mContent;

			// When pinned, no handle is laid out and the content starts at 0 instead of after the
			// strip.
			content.layout(pinned ? 0 : (int) px , t, r, b);

		} else if (mPosition.equals("left")) {

			final View content = mContent;

			// The content is one screen wide and ends at the handle, which sits at the right end
			// of the drawer. Only the part within the drawer's current width shows.
			content.layout(pinned ? r - (int) screenWidth : (r - (int) screenWidth) - (int) px, t,
					pinned ? r : r - (int) px, b);

			if (!pinned) {
				final View handle = mHandle;
				handle.layout((r - (int) px), t, r, b);
			}

		} else if (mPosition.equals("bottom")) {

			if (!pinned) {
				final View handle = mHandle;

				handle.layout(l, 0, r, (int) px);
			}

			final View content = mContent;

			content.layout(l, pinned ? 0 : (int) px , r, b);

		} else if (mPosition.equals("top")) {

			final View content = mContent;

			// The top edge lays out the content one screen high and ending at b, and lays out no
			// handle.
			content.layout(l, b - (int) screenHeight, r, b);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		// Both dimensions must be constrained, because the drawer takes the spec sizes directly as
		// its own size.
		if (widthSpecMode == MeasureSpec.UNSPECIFIED
				|| heightSpecMode == MeasureSpec.UNSPECIFIED) {
			throw new RuntimeException("SlidingDrawer cannot have UNSPECIFIED dimensions");
		}

		final View handle = mHandle;
		// Both children get the parent's specs unchanged; their final placement comes from
		// onLayout.
		measureChild(handle, widthMeasureSpec, heightMeasureSpec);

		final View content = mContent;
		measureChild(content, widthMeasureSpec, heightMeasureSpec);

		setMeasuredDimension(widthSpecSize, heightSpecSize);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean result = true;

		// Marks the drawer as touched through a static flag on SimpleGestureFilter, and raises the
		// drawer above its siblings.
		SimpleGestureFilter.isDrawerTouched = true;
		// bring the drawer to front always.
		this.bringToFront();
		if (mVelocityTracker != null) {
			mVelocityTracker.addMovement(event);
		}

		final float x = event.getX();
		final float y = event.getY();

		// a pinned drawer cannot be dragged
		if (!pinned) {

			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:

				// Creates the velocity tracker that ACTION_MOVE depends on, so a move sequence is
				// expected to start with ACTION_DOWN.
				prepareTracking();

				if (mPosition.equals("bottom")) {

					mTouchDelta = (int) y;

				} else if (mPosition.equals("right")) {

					mTouchDelta = (int) x;

				} else if (mPosition.equals("left")) {

					// On the left edge, the offset is measured from the content's left, which lies
					// off to the left of the drawer's origin.
					mTouchDelta = ((int) x - mContent.getLeft());

				}

				break;

			case MotionEvent.ACTION_MOVE:
				mVelocityTracker.computeCurrentVelocity(mVelocityUnits);

				float yVelocity = Math.abs(mVelocityTracker.getYVelocity());
				float xVelocity = Math.abs(mVelocityTracker.getXVelocity());

				boolean draggingAlongAxis = false;

				// A move counts as a drag only if it runs mostly along the drawer's axis: vertical
				// for bottom, horizontal for the other edges.
				if (mPosition.equals("bottom") && yVelocity > xVelocity) {

					draggingAlongAxis = true;

				} else if (!mPosition.equals("bottom") && xVelocity > yVelocity) {

					draggingAlongAxis = true;
				}

				if (draggingAlongAxis) {

					// Passes the offset since ACTION_DOWN, in view coordinates, as the resize
					// delta, and stores the same value in lastDelta.
					moveDrawer((int) (mPosition.equals("bottom") ? event.getY() - mTouchDelta
							: mPosition.equals("right") ? event.getX() - mTouchDelta : event.getX()
									- mContent.getLeft() - mTouchDelta));

					lastDelta = (int) (mPosition.equals("bottom") ? event.getY() - mTouchDelta
							: mPosition.equals("right") ? event.getX() - mTouchDelta : event.getX()
									- mContent.getLeft() - mTouchDelta);

					// Tells SimpleGestureFilter that a drawer drag is in progress; this also makes
					// the method return false until release.
					SimpleGestureFilter.drawering = true;
				}

				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:

				if (SimpleGestureFilter.drawering) {
					SimpleGestureFilter.drawering = false;
					// Resetting to 0 makes the fling start with a 15 px step. A positive last
					// offset selects OPEN, and a negative or zero one selects CLOSE.
					mAnimationPosition = 0;
					mDirection = lastDelta > 0 ? OPEN : CLOSE;
					performFling();
				}

				stopTracking();

				break;

			}
		}

		// The superclass result is ignored. The return value depends only on whether a drawer drag
		// is still in progress.
		super.onTouchEvent(event);

		if (SimpleGestureFilter.drawering) {
			return false;
		}

		return result;
	}

	private void performFling() {
		mCurrentAnimationTime = SystemClock.uptimeMillis() + ANIMATION_FRAME_DURATION;

		// Drops any frames still queued from an earlier fling before scheduling the first frame 3
		// ms from now.
		mHandler.removeMessages(MSG_ANIMATE);
		mHandler.sendMessageAtTime(mHandler.obtainMessage(MSG_ANIMATE), mCurrentAnimationTime);
	}

	private void incrementAnimation() {
		final float magnitude = Math.abs(mAnimationPosition);
		// Keeps the sign set by mDirection and grows the magnitude by 15. For example, with CLOSE
		// the value goes 0, -15, -30.
		mAnimationPosition = mDirection * (magnitude + 15);

	}

	private void prepareTracking() {
		if (!pinned) {

			// A new tracker per press; it is recycled on ACTION_UP or ACTION_CANCEL.
			mVelocityTracker = VelocityTracker.obtain();
			mCurrentAnimationTime = SystemClock.uptimeMillis() + ANIMATION_FRAME_DURATION;
		}
	}

	private void stopTracking() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}

	}

	public void setDrawerAttribute(boolean initiallyOpen, boolean pinned, double percentage) {

		// setInitiallyOpen also sets mExpanded. None of these setters requests a layout, so the
		// caller must trigger one.
		this.setInitiallyOpen(initiallyOpen);
		this.setPinned(pinned);
		this.setPercentage(percentage);

	}

	private void setInitiallyOpen(boolean initiallyOpen) {
		this.initiallyOpen = initiallyOpen;
		mExpanded = initiallyOpen;

	}

	private void setPercentage(double percentage) {
		this.percentage = percentage;

	}

	private void setPinned(boolean pinned) {
		this.pinned = pinned;

	}

	public void onSetVariable(DrawerLayoutContainer drawerContainer, String variableName) {

		// A change to "percentage" relayouts and jumps straight to the new open size. A change to
		// "pinned" only relayouts, so onLayout and dispatchDraw can show or hide the handle. Other
		// variable names are ignored.
		Object element = drawerContainer.getElement();
		Drawer drawer = Drawer.class.cast(element);

		if (Drawer.class.isInstance(element)) {
			drawerContainer.getDrawerLayout();

			if (variableName.equals("percentage")) {
				this.setPercentage(drawer.getPercentage());

				requestLayout();

				openDrawerAnimation();

			} else if (variableName.equals("pinned")) {
				this.setPinned(drawer.getPinned());

				requestLayout();

			}

		}
	}

}
