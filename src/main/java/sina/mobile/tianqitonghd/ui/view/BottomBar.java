/*
 * Inflates a four-button bottom bar, tags each radio button with its position and handles the
 * clicks itself. One field holds the selected position. Both selectTab and onClick clear the old
 * button's selected state before they set the new one. A click on a button that is not already
 * selected also starts MainTabActivity and passes the new position in the "extra_tab" extra.
 */
package sina.mobile.tianqitonghd.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import sina.mobile.tianqitonghd.R;
import sina.mobile.tianqitonghd.ui.MainTabActivity;

public final class BottomBar extends LinearLayout implements View.OnClickListener {

	/**
	 * Indexed by the tag each button gets in initViews, so a button's tag is also its position in
	 * this array.
	 */
	private RadioButton buttons[] = new RadioButton[4];
	private int selectedIndex = 0;

	public BottomBar(Context context) {
		super(context);
		initViews();
	}

	public BottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		LayoutInflater li = LayoutInflater.from(getContext());
		li.inflate(R.layout.vw_bottom_bar, this);

		buttons[0] = (RadioButton) findViewById(R.id.rb_weather);
		buttons[0].setTag(0);
		buttons[0].setOnClickListener(this);

		buttons[1] = (RadioButton) findViewById(R.id.rb_trend);
		buttons[1].setTag(1);
		buttons[1].setOnClickListener(this);

		buttons[2] = (RadioButton) findViewById(R.id.rb_lifedex);
		buttons[2].setTag(2);
		buttons[2].setOnClickListener(this);

		buttons[3] = (RadioButton) findViewById(R.id.rb_setting);
		buttons[3].setTag(3);
		buttons[3].setOnClickListener(this);
	}

	public final void selectTab(int index) {
		buttons[selectedIndex].setSelected(false);
		selectedIndex = index;
		buttons[selectedIndex].setSelected(true);
	}

	@Override
	public final void onClick(View v) {
		int index = (Integer) v.getTag();
		// Clicking the button that is already selected does nothing, so the activity is not
		// restarted for the current tab.
		if (selectedIndex != index) {
			buttons[selectedIndex].setSelected(false);
			selectedIndex = index;
			buttons[selectedIndex].setSelected(true);

			Intent intent = new Intent(v.getContext(), MainTabActivity.class);
			intent.putExtra("extra_tab", selectedIndex);
			v.getContext().startActivity(intent);
		}
	}
}
