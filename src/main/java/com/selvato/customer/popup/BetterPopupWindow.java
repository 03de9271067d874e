package com.selvato.customer.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup menu anchored to a view. Subclasses build their content in onCreate(Context), which runs
 * right before the popup first shows.
 */
public abstract class BetterPopupWindow {
	protected final View anchor;
	private final PopupWindow window;
	private View root;

	public BetterPopupWindow(View anchor) {
		this.anchor = anchor;
		this.window = new PopupWindow(anchor.getContext());
	}

	protected abstract void onCreate(Context context);

	public void setContentView(View root) {
		this.root = root;
		window.setContentView(root);
	}

	/**
	 * Shows the popup below the anchor, moved by the given offsets, or above it when it would
	 * leave the screen at the bottom.
	 */
	public void showLikeQuickAction(int xOffset, int yOffset) {
		onCreate(anchor.getContext());
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		int screenHeight = anchor.getRootView().getHeight();
		int y = location[1] + anchor.getHeight() + yOffset;
		if (y + root.getMeasuredHeight() > screenHeight)
			y = location[1] - root.getMeasuredHeight() - yOffset;
		window.showAtLocation(anchor, 0, location[0] - xOffset, y);
	}

	public void dismiss() {
		window.dismiss();
	}
}
