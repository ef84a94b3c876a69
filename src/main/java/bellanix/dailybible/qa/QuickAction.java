/*
 * A QuickAction owns one PopupWindow for its anchor and a list of ActionItems. show() builds a
 * fresh horizontal row of text items from the current list, sets it as the window content and
 * drops it below the anchor; dismiss() closes the window. A tap on an item runs only that item's
 * listener, so the popup stays open unless the listener dismisses it.
 */
package bellanix.dailybible.qa;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A popup row of ActionItems shown next to its anchor view. The items are laid out each time
 * show() is called, so clearActions() and addActionItem() may change them between two shows.
 */
public class QuickAction {
	private final View anchor;
	private final PopupWindow window;
	private final ArrayList<ActionItem> actionList = new ArrayList<ActionItem>();
	private int animStyle;

	public QuickAction(View anchor) {
		this.anchor = anchor;
		window = new PopupWindow(anchor.getContext());
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		// Focusable and outside-touchable, so a tap outside the popup or the back key closes it.
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.setBackgroundDrawable(new ColorDrawable(0xFF424242));
	}

	public void clearActions() {
		actionList.clear();
	}

	public void addActionItem(ActionItem action) {
		actionList.add(action);
	}

	public void setAnimStyle(int animStyle) {
		this.animStyle = animStyle;
	}

	public void show() {
		Context context = anchor.getContext();
		LinearLayout track = new LinearLayout(context);
		track.setOrientation(LinearLayout.HORIZONTAL);
		for (ActionItem action : actionList) {
			TextView item = new TextView(context);
			item.setText(action.getTitle());
			item.setTextColor(0xFFFFFFFF);
			item.setGravity(Gravity.CENTER);
			// Padding is in pixels, so it looks smaller on denser screens.
			item.setPadding(16, 8, 16, 8);
			item.setCompoundDrawablesWithIntrinsicBounds(null, action.getIcon(), null, null);
			item.setOnClickListener(action.getListener());
			track.addView(item);
		}
		window.setContentView(track);
		// Only a style value of 4 gets an animation; any other value passes 0, which turns popup
		// animation off.
		window.setAnimationStyle(animStyle == 4 ? android.R.style.Animation_Dialog : 0);
		window.showAsDropDown(anchor);
	}

	public void dismiss() {
		window.dismiss();
	}
}
