/*
 * Holds the life-index screen's text views for its adapter; the constructor only records the
 * owning adapter, so every view field stays null until it is assigned.
 */
package sina.mobile.tianqitonghd.ui.adapter;

import android.widget.TextView;

final class LifeIndexViewHolder {

    // 八项指数的值
    TextView uvText, washCarText, comfortText, sportText, dressText, umbrellaText, airText, coldText;
    // 八项指数的名称
    TextView uvName, washCarName, comfortName, sportName, dressName, umbrellaName, airName, coldName;
    // 选中指数的详情
    TextView itemName, itemText, itemDetail;
    // 日出日落
    TextView sunriseTime, sundownTime;
    final LifeIndexAdapter owner;

    LifeIndexViewHolder(LifeIndexAdapter adapter) {
        owner = adapter;
    }
}
