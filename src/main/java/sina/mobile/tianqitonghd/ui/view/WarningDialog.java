/*
 * Lists the current city's weather warnings in a scrollable dialog and builds the share text for a
 * single warning. onCreate must create the item list and find the scroll container before populate
 * runs, because populate adds one inflated item view per warning to both. Each item gets a title
 * colored by warning level, its message, publish time and source, plus a toggle that shows or
 * hides its content and a share button. buildShareText formats one warning as city, type, level
 * and minute-precision publish time.
 */
package sina.mobile.tianqitonghd.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import sina.mobile.tianqitonghd.R;
import sina.mobile.tianqitonghd.cache.CityManager;
import sina.mobile.tianqitonghd.cache.WarningInfo;
import sina.mobile.tianqitonghd.cache.WeatherData;
import sina.mobile.tianqitonghd.cache.WeatherManager;
import sina.mobile.tianqitonghd.location.DateUtils;

public final class WarningDialog extends Dialog {
	private LinearLayout scrollview;
	private ArrayList items;
	Context context;
	/**
	 * Compared with msg.length() in populate; a message of exactly 130 characters does not count
	 * as long.
	 */
	private final int maxContentLength = 130;

	public WarningDialog(Context context) {
		super(context, R.style.dialog);
		this.context = context;
	}

	/**
	 * Builds the text shared for the given warning.
	 */
	static String buildShareText(WarningInfo warning) {
		// A null warning yields an empty string.
		String text = "";
		if (warning != null) {
			String title = CityManager.getInstance().getCurrentCity().getName() + " 预警提醒：";
			String type = warning.getType() + warning.getColor() + "预警  ";
			Date date = DateUtils.parseMinute(warning.getPublishTime());
			String published = DateUtils.formatMinute(date) + "发布 ";
			text = title + type + published;
		}
		return text;
	}

	private void populate() {
		WeatherManager manager = WeatherManager.getInstance();
		WeatherData data = manager.getCurrentCity();
		ArrayList warnings = data.getAlerts();

		boolean collapseWarnningItems = false;

		// A null alert list leaves the dialog empty; with a single warning the item starts
		// collapsed, with two or more every item starts at full content height.
		if (warnings != null) {
			if (warnings.size() > 1) {
				collapseWarnningItems = false;
			} else {
				collapseWarnningItems = true;
			}

			for (Object obj : warnings) {
				WarningInfo warningItem = (WarningInfo) obj;
				LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated without a parent, so the view joins the dialog only through the addView
				// call below.
				View warningItemView = layoutInflater.inflate(R.layout.vw_warnning_item, null);
				RelativeLayout layoutTitle = (RelativeLayout) warningItemView.findViewById(R.id.warnning_item_title);
				TextView unfoldMark = (TextView) warningItemView.findViewById(R.id.warnning_item_title_click_area);
				TextView forwardBtn = (TextView) warningItemView.findViewById(R.id.warnning_item_title_share);
				TextView warnning_item_title = (TextView) warningItemView.findViewById(R.id.warnning_item_title_name);
				TextView warnning_item_publish = (TextView) warningItemView.findViewById(R.id.warnning_item_content_publish);
				TextView warnning_item_reporter = (TextView) warningItemView.findViewById(R.id.warnning_item_content_report);
				TextView warnning_item_msg = (TextView) warningItemView.findViewById(R.id.warnning_item_content_text);

				// A long message always gets its content expanded.
				boolean collapseItem = collapseWarnningItems;
				if (warningItem != null) {
					String level = warningItem.getColor();
					// Each known level picks a matching title background and any other text gets
					// the white one; a null level leaves the layout's default background.
					if (level != null) {
						if (level.equals("黄色")) {
							layoutTitle.setBackgroundResource(R.drawable.warnning_title_yellow);
						} else if (level.equals("蓝色")) {
							layoutTitle.setBackgroundResource(R.drawable.warnning_title_blue);
						} else if (level.equals("橙色")) {
							layoutTitle.setBackgroundResource(R.drawable.warnning_title_orange);
						} else if (level.equals("红色")) {
							layoutTitle.setBackgroundResource(R.drawable.warnning_title_red);
						} else {
							layoutTitle.setBackgroundResource(R.drawable.warnning_title_white);
						}
					}
					String reporter = warningItem.getWebsite();
					String wtype = warningItem.getType();
					// The level is appended to the type, so the title reads type, then color, then
					// "预警".
					if (level != null) {
						wtype += level;
					}
					String publish = warningItem.getPublishTime();
					String msg = warningItem.getContent();

					// Blank values leave each label with whatever the layout already shows.
					if (wtype != null && wtype.trim().compareTo("") != 0) {
						warnning_item_title.setText(wtype + "预警");
					}
					if (msg != null && msg.trim().compareTo("") != 0) {
						warnning_item_msg.setText(msg);
						if (msg.length() > maxContentLength) {
							collapseItem = false;
						}
					}
					if (publish != null && publish.trim().compareTo("") != 0) {
						warnning_item_publish.setText(publish + "发布");
					}
					if (reporter != null && reporter.trim().compareTo("") != 0) {
						warnning_item_reporter.setText("——来自" + reporter);
					}
				}
				RelativeLayout warnning_item_content = (RelativeLayout) warningItemView.findViewById(R.id.warnning_item_content);

				// Expanding replaces the content's height from the layout file with WRAP_CONTENT;
				// a collapsed item keeps the fixed height.
				if (!collapseItem) {
					RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) warnning_item_content.getLayoutParams();
					p.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					warnning_item_content.setLayoutParams(p);
				}

				// The toggle acts on this item's content area only, so items open and close
				// independently.
				unfoldMark.setOnClickListener(new ToggleVisibilityListener(this, warnning_item_content));
				forwardBtn.setOnClickListener(new ShareToggleListener(this, warnning_item_content, warningItemView, warningItem));

				scrollview.addView(warningItemView);
				// Each item view is kept in items as well as in the scroll container.
				items.add(warningItemView);
				scrollview.invalidate();
			}
		}
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		this.items = new ArrayList();
		this.setContentView(R.layout.vw_warnning_dialog);

		this.scrollview = (LinearLayout) this.findViewById(R.id.warnning_dialog_scrollinner);
		TextView backBtn = (TextView) this.findViewById(R.id.warnning_dialog_back);

		backBtn.setOnClickListener(new DismissClickListener(this));
		this.populate();
		this.setCanceledOnTouchOutside(true);
	}
}
