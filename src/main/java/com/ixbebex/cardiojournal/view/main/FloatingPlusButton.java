/*
 * Turns a view into a draggable button that opens AddBpRecordActivity. A tap plays a rotation
 * animation and a click sound and starts the activity; a long press sets the pressed flag so the
 * touch listener moves the button by changing its right and bottom margins inside a
 * RelativeLayout, clamped to the parent. On release the margins go to default shared preferences,
 * and restorePosition reads them back, falling back to plus_button_margin.
 */
package com.ixbebex.cardiojournal.view.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.ixbebex.cardiojournal.R;
import com.ixbebex.cardiojournal.view.modules.bp.activity.AddBpRecordActivity;

class FloatingPlusButton {
	private static final float PLUSBUTTON_ALPHA_PRESSED = 0.7F;
	private static final float PLUSBUTTON_ALPHA_NORMAL = 1.0F;

	View plusButton;
	/**
	 * Set by a long click, read on ACTION_MOVE, cleared by a click and on ACTION_UP, so dragging
	 * only happens after a long press.
	 */
	boolean pressed = false;
	private Context context;

	public FloatingPlusButton(final Context context, View rootView, int buttonId) {
		this.context = context;
		// setup needs context already assigned because it loads the animation and the preferences.
		setup(rootView, buttonId);

	}

	void launchAddRecord() {
		Intent intent = new Intent(context, AddBpRecordActivity.class);
		intent.setAction("com.ixbebex.cardiojournal.add_record");
		context.startActivity(intent);
	}

	void setup(View rootView, int buttonId) {

		plusButton = rootView.findViewById(buttonId);
		final Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.rotate_center);
		plusButton.setClickable(true);
		plusButton
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						pressed = true;
						return true;
					}
				});

		plusButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(animation);
				v.playSoundEffect(SoundEffectConstants.CLICK);
				launchAddRecord();
				pressed = false;

			}
		});

		plusButton
				.setOnTouchListener(new FloatingPlusButton.PlusButtonTouchListener());
		// координаты
		restorePosition();
	}

	/**
	 * Hiding commits the removal of both stored keys before restorePosition runs, so the hidden
	 * button falls back to the default margins; showing keeps its position.
	 */
	public void setVisible(boolean visible) {
		if (visible)
			plusButton.setVisibility(View.VISIBLE);
		else {
			plusButton.setVisibility(View.INVISIBLE);

			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(context);

			SharedPreferences.Editor editor = sharedPref.edit();
			editor.remove("PLUS_BUTTON_X_PREF");
			editor.remove("PLUS_BUTTON_Y_PREF");
			// фиксируем изменения
			editor.commit();

			restorePosition();
		}

	}

	/**
	 * The cast requires the button's parent to be a RelativeLayout; rightMargin is stored under
	 * the X key and bottomMargin under the Y key.
	 */
	void savePosition() {

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) plusButton
				.getLayoutParams();

		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("PLUS_BUTTON_X_PREF",
				params.rightMargin);
		editor.putInt("PLUS_BUTTON_Y_PREF",
				params.bottomMargin);

		// фиксируем изменения
		editor.apply();
	}

	void restorePosition() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) plusButton.getLayoutParams();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		// getDimension gives pixels as a float, truncated here to int.
		params.rightMargin = prefs.getInt(
				"PLUS_BUTTON_X_PREF", (int) context
						.getResources()
						.getDimension(R.dimen.plus_button_margin));
		params.bottomMargin = prefs.getInt(
				"PLUS_BUTTON_Y_PREF", (int) context
						.getResources()
						.getDimension(R.dimen.plus_button_margin));

		plusButton.setLayoutParams(params);

		plusButton.invalidate();
	}

	private class PlusButtonTouchListener implements View.OnTouchListener {
		private int maxRightMargin;
		private int maxBottomMargin;

		private final int minRightMargin;
		private final int minBottomMargin;

		private float downX;
		private float downY;

		/**
		 * The maximum margins stay 0 until the first ACTION_DOWN computes them from the current
		 * sizes.
		 */
		PlusButtonTouchListener() {
			minRightMargin = 0;
			minBottomMargin = 0;

			maxRightMargin = 0;
			maxBottomMargin = 0;
		}

		public boolean onTouch(View v, MotionEvent event) {
			final int action = event.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();

				View parentView = ((View) plusButton.getParent());
				// Example: a parent 1080 px wide and a button 168 px wide give a maximum right
				// margin of 912, which keeps the button's left edge inside the parent.
				maxRightMargin = parentView.getWidth() - plusButton.getWidth();
				maxBottomMargin = parentView.getHeight()
						- plusButton.getHeight();

				// прозрачность
				plusButton.setAlpha(PLUSBUTTON_ALPHA_PRESSED);
				break;
			case MotionEvent.ACTION_MOVE:
				if (pressed) {
					float curX = event.getX();
					float curY = event.getY();
					// Margins count from the right and bottom, so moving the finger left raises
					// rightMargin: downX 50 and curX 30 give dX 20 and move the button 20 px left.
					// getX is relative to the moving button, so each step covers only the finger's
					// offset from its grab point.
					float dX = downX - curX;
					float dY = downY - curY;

					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v
							.getLayoutParams();
					params.rightMargin = params.rightMargin + (int) dX;
					params.bottomMargin = params.bottomMargin + (int) dY;

					// Clamps to [0, max] on each axis so the button cannot be dragged out of its
					// parent.
					if (params.rightMargin > maxRightMargin)
						params.rightMargin = maxRightMargin;
					else if (params.rightMargin < minRightMargin)
						params.rightMargin = minRightMargin;

					if (params.bottomMargin > maxBottomMargin)
						params.bottomMargin = maxBottomMargin;
					else if (params.bottomMargin < minBottomMargin)
						params.bottomMargin = minBottomMargin;

					v.setLayoutParams(params);
				}
				break;
			case MotionEvent.ACTION_UP:
				plusButton.setAlpha(PLUSBUTTON_ALPHA_NORMAL);
				// The position is saved on every release, with or without a drag.
				savePosition();
				pressed = false;
				break;
			}

			plusButton.invalidate();
			// Returning false leaves the event to the click and long-click listeners, which is how
			// a long press can set pressed during the same gesture.
			return false;
		}
	}
}
