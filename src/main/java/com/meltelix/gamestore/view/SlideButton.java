/*
 * A drawn on/off switch: a rounded track with a white knob at the left when off and at the right
 * when on. A click flips the state, redraws and then notifies the listener.
 */
package com.meltelix.gamestore.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关：点一下切换，并通知 OnChangedListener
 */
public class SlideButton extends View {

	public interface OnChangedListener {
		void OnChanged(boolean checkState);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean checked;
	private OnChangedListener listener;

	public SlideButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	/**
	 * Does not notify the listener, so setting the initial state fires nothing.
	 */
	public void setCheckState(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	public void OnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		// The state flips before the listener runs, so the listener receives the new value.
		setCheckState(!checked);
		if (listener != null) {
			listener.OnChanged(checked);
		}
		return super.performClick();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight(), w = getWidth();
		paint.setColor(checked ? 0xFF2E7D32 : 0xFF9E9E9E);
		// A corner radius of h/2 gives round ends, e.g. 40 px high gives 20 px corners.
		canvas.drawRoundRect(0, 0, w, h, h / 2, h / 2, paint);
		paint.setColor(Color.WHITE);
		// The knob centre sits h/2 from one end with a radius 3 px smaller. For w 80 and h 40, the
		// centre x is 60 when on and 20 when off, with radius 17.
		canvas.drawCircle(checked ? w - h / 2 : h / 2, h / 2, h / 2 - 3, paint);
	}
}
