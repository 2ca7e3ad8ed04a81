/*
 * Holds five ForecastItem views, tagged 0 to 4 so that one shared click listener can tell which
 * was tapped. bind copies each DayForecast into the item at the same position and shows the flag
 * only on the item at selectedIndex.
 */
package sina.mobile.tianqitonghd.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import sina.mobile.tianqitonghd.R;
import sina.mobile.tianqitonghd.TqtHDApplication;
import sina.mobile.tianqitonghd.cache.DayForecast;

public final class ForecastBar extends LinearLayout {

	private ForecastItem[] items = new ForecastItem[5];

	public ForecastBar(Context context) {
		super(context);
		initViews();
	}

	public ForecastBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		LayoutInflater li = LayoutInflater.from(TqtHDApplication.appContext);
		li.inflate(R.layout.vw_forecast_bar, this);

		items[0] = (ForecastItem) findViewById(R.id.fore_item_0);
		items[1] = (ForecastItem) findViewById(R.id.fore_item_1);
		items[2] = (ForecastItem) findViewById(R.id.fore_item_2);
		items[3] = (ForecastItem) findViewById(R.id.fore_item_3);
		items[4] = (ForecastItem) findViewById(R.id.fore_item_4);

		items[0].setTag(0);
		items[1].setTag(1);
		items[2].setTag(2);
		items[3].setTag(3);
		items[4].setTag(4);
	}

	public final void setOnItemClickListener(View.OnClickListener listener) {
		items[0].setOnClickListener(listener);
		items[1].setOnClickListener(listener);
		items[2].setOnClickListener(listener);
		items[3].setOnClickListener(listener);
		items[4].setOnClickListener(listener);
	}

	public final void bind(DayForecast weathers[], int selectedIndex) {
		if (weathers == null)
			return;

		// Stops at the shorter array; with three forecasts, items 3 and 4 keep their earlier
		// content and flag state. A selectedIndex such as -1 hides the flag on every bound item.
		for (int i = 0; i < weathers.length && i < items.length; ++i) {
			items[i].bind(weathers[i]);

			if (i == selectedIndex)
				items[i].setFlagVisible(true);
			else
				items[i].setFlagVisible(false);
		}
	}
}
