/*
 * Builds one three-day trend page per WeatherData item for a pager. createPageView inflates a
 * graph and a background and stores a TrendViewHolder as the view's tag. bindTrend, called from
 * instantiateItem and onItemChanged, hands the item to the graph and picks a background drawable
 * for the current screen orientation. getPageTitle assembles a text forecast of up to three days
 * starting from the first non-past day.
 */
package sina.mobile.tianqitonghd.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Date;

import sina.mobile.tianqitonghd.R;
import sina.mobile.tianqitonghd.TqtHDApplication;
import sina.mobile.tianqitonghd.cache.CityManager;
import sina.mobile.tianqitonghd.cache.DayForecast;
import sina.mobile.tianqitonghd.cache.WeatherData;
import sina.mobile.tianqitonghd.resource.DrawableCache;
import sina.mobile.tianqitonghd.location.DateUtils;
import sina.mobile.tianqitonghd.ui.view.WeatherGraphView;

public final class TrendAdapter extends BasePagerAdapter {

    @Override
    final View createPageView(){
        // The orientation read here is passed to setDisplayCount when the page is built; within
        // this file the display count is not set again on later binds.
        int orientation = TqtHDApplication.appContext.getResources().getConfiguration().orientation;
        TrendViewHolder holder = new TrendViewHolder(this);
        LayoutInflater inflater = LayoutInflater.from(context);
        View trendView = inflater.inflate(R.layout.vw_trend_view, null);
        holder.graph = (WeatherGraphView) trendView.findViewById(R.id.trend_data_bmp);
        holder.graph.setDisplayCount(orientation);
        holder.background = (ImageView) trendView.findViewById(R.id.trend_data_bg);
        trendView.setTag(holder);

        return trendView;
    }

    private static void bindTrend(View view, WeatherData item){
        TrendViewHolder holder = (TrendViewHolder) view.getTag();

        // A view with no holder tag is left unbound.
        if (holder != null) {
            //趋势线图
            DrawableCache drawableCache = DrawableCache.getInstance();
            holder.graph.setForecast(item);
            holder.graph.invalidate();
            //趋势线图背景
            int orientation = TqtHDApplication.appContext.getResources().getConfiguration().orientation;
            // Unlike the display count, the background is looked up by drawable id and the current
            // orientation on every bind.
            holder.background.setBackgroundDrawable(drawableCache.getDrawableKeyed(R.drawable.trend_data_view, orientation));
        }

    }

    @Override
    public final void onItemChanged(WeatherData newestData){
        if (newestData.isFullyLoaded()) {
            for (int i = 0; i < items.size(); i++) {
                WeatherData oldData = (WeatherData) items.get(i);

                if (oldData.getCityCode().equals(newestData.getCityCode())){
                    // Removing and re-adding at the same index keeps positions, so views.get(i) is
                    // still this city's page.
                    items.remove(i);
                    items.add(i, newestData);
                    View trendView = (View) views.get(i);
                    bindTrend(trendView, newestData);
                    trendView.invalidate();
                }
            }
        }
    }

    @Override
    public final void clear(){
        // Clears both lists directly, without the base clear, and leaves the page views' tags in
        // place.
        views.clear();
        items.clear();
    }

    @Override
    public final String getPageTitle(int pos) {
        StringBuilder trendTitle = new StringBuilder();
        WeatherData item = (WeatherData) items.get(pos);
        trendTitle.append("【三日预报】");
        trendTitle.append(CityManager.getInstance().getCurrentCity().getName()).append(" ");
        if (item.isFullyLoaded()){
            Date publishDate = DateUtils.parseMinute(item.getDate());
            trendTitle.append(publishDate.getMonth() + 1).append("/").append(publishDate.getDate())
                    .append(" ").append(DateUtils.formatMinute(publishDate)).append("发布；");
            DayForecast[] forecasts = item.getForecasts();
            int startFrom = 0;
            // Counts the leading forecasts dated before today. Example: entries for yesterday,
            // today, tomorrow give startFrom 1.
            for(DayForecast fc : forecasts){
                Date forDate = DateUtils.parseDay(fc.getDate());
                int cmp = DateUtils.compareToToday(forDate);
                if (cmp < 0){//never mind "yesterday"
                    startFrom++;
                } else {
                    break;
                }
            }
            // When five or more leading entries are past, the listing starts at index 2.
            if (startFrom >= 5) {
                startFrom = 2;//too many past days, start from the third forecast
            }

            String[] weekList = context.getResources().getStringArray(R.array.days_of_week_simple);
            int startMax = startFrom + 3;
            // Lists at most three days and never reads past index 4. With startFrom 1 it lists
            // indices 1 to 3. With startFrom 3, startMax is 6, so it lists only 3 and 4.
            while (startFrom < 5 && startFrom < startMax) {
                DayForecast fc = forecasts[startFrom];
                Date forDate = DateUtils.parseDay(fc.getDate());
                if (DateUtils.isToday(forDate)) {
                    trendTitle.append("今天，");
                } else {
                    // getDay returns 0 for Sunday through 6 for Saturday, which indexes the
                    // weekday name array.
                    trendTitle.append(weekList[forDate.getDay()]).append("，");
                }
                trendTitle.append(fc.getDayText()).append("，");
                trendTitle.append(fc.getLowTemp()).append("°~")
                        .append(fc.getHighTemp()).append("°").append("，");
                // The last listed day ends with a full stop and the others with a semicolon. The
                // last day is either index 4 or the third day listed.
                if (startFrom == 4 || startFrom + 1 == startMax){
                    trendTitle.append(fc.getWind()).append("。");
                }else{
                    trendTitle.append(fc.getWind()).append("；");
                }
                startFrom++;
            }
        }
        return trendTitle.toString();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // The page view was built ahead in views; only the data is bound here before attaching.
        View trendView = (View) views.get(position);

        //取得预报数据
        WeatherData data = (WeatherData) items.get(position);
        //绑定预报数据到页面元素上
        bindTrend(trendView, data);

        container.addView(trendView);

        return trendView;
    }
}
