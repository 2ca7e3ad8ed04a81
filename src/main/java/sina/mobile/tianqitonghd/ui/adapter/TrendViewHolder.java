/*
 * Holds one trend page's graph and background views with its owning TrendAdapter, stored as that
 * page view's tag.
 */
package sina.mobile.tianqitonghd.ui.adapter;

import android.widget.ImageView;

import sina.mobile.tianqitonghd.ui.view.WeatherGraphView;

final class TrendViewHolder {

    WeatherGraphView graph; //温度图
    ImageView background;// 背景大图
    final TrendAdapter owner;

    TrendViewHolder(TrendAdapter adapter) {
        owner = adapter;
    }
}
