/*
 * Builds one life-index page per WeatherData item for a pager. createPageView inflates the layout,
 * tags each of the eight index radios with a page position and stores a LifeIndexViewHolder as the
 * view's tag. instantiateItem and onItemChanged then fill that page through bindLifeIndex. A
 * static map keyed by city code remembers which index radio is chosen. addItem restores that
 * choice by checking the radio, and onCheckedChanged keeps one radio per page checked, recolors
 * its labels and rewrites the detail area through bindDetailText. getPageTitle builds a text
 * summary of the indices for the page title.
 */
package sina.mobile.tianqitonghd.ui.adapter;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import sina.mobile.tianqitonghd.R;
import sina.mobile.tianqitonghd.TqtHDApplication;
import sina.mobile.tianqitonghd.cache.CityManager;
import sina.mobile.tianqitonghd.cache.LifeIndex;
import sina.mobile.tianqitonghd.cache.WeatherData;
import sina.mobile.tianqitonghd.location.DateUtils;

public final class LifeIndexAdapter extends BasePagerAdapter implements CompoundButton.OnCheckedChangeListener {


    /**
     * Keyed by city code, not page position, so a city keeps its checked index when pages are
     * rebuilt or reordered; it is static, so it outlives any single adapter.
     */
    private static HashMap selectedRadios = new HashMap();//保存针对单个城市选择的生活指数类型

    /**
     * Returns the saved radio id for the city, or the UV radio id when the map has no entry, so a
     * city with no saved choice starts on UV.
     */
    private static int getSelectedRadioId(String city){
        if (selectedRadios.containsKey(city))
            return ((Number) selectedRadios.get(city)).intValue();
        else
            return R.id.lifedex_uv_radio;
    }


    /**
     * Drops saved choices for cities missing from codes, so the static map only holds current
     * cities.
     */
    public static void retainSelections(HashSet codes){
        // The keys are copied to an array first so entries can be removed inside the loop without
        // changing the key set being walked, which would otherwise raise
        // ConcurrentModificationException.
        Object[] keysArray = selectedRadios.keySet().toArray();
        for(int i = 0; i < keysArray.length; i++){
            String city = (String) keysArray[i];
            if (!codes.contains(city)){
                selectedRadios.remove(city);
            }
        }
    }

    @Override
    final View createPageView(){
        // Position tag for this page's radios, read as getCount() - 1. It matches the page's index
        // in items and views only when this page is built for the item that is last at that
        // moment. onCheckedChanged relies on this tag to find the page again.
        int pos = getCount() - 1;
        LifeIndexViewHolder holder = new LifeIndexViewHolder(this);
        LayoutInflater inflater = LayoutInflater.from(context);
        View lifedexView = inflater.inflate(R.layout.activity_lifedex, null);


        // All eight radios share this adapter as listener and carry the same position tag;
        // onCheckedChanged tells which index was touched by the button id.
        RadioButton uvRadio = (RadioButton)lifedexView.findViewById(R.id.lifedex_uv_radio);
        uvRadio.setTag(pos);
        uvRadio.setOnCheckedChangeListener(this);
        RadioButton washCarRadio = (RadioButton)lifedexView.findViewById(R.id.lifedex_wash_car_radio);
        washCarRadio.setTag(pos);
        washCarRadio.setOnCheckedChangeListener(this);
        RadioButton comfortRadio = (RadioButton)lifedexView.findViewById(R.id.lifedex_comfort_radio);
        comfortRadio.setTag(pos);
        comfortRadio.setOnCheckedChangeListener(this);
        RadioButton sportRadio = (RadioButton)lifedexView.findViewById(R.id.lifedex_sport_radio);
        sportRadio.setTag(pos);
        sportRadio.setOnCheckedChangeListener(this);
        RadioButton dressRadio = (RadioButton)lifedexView.findViewById(R.id.lifedex_dress_radio);
        dressRadio.setTag(pos);
        dressRadio.setOnCheckedChangeListener(this);
        RadioButton umbrellaRadio = (RadioButton)lifedexView.findViewById(R.id.lifedex_umbrella_radio);
        umbrellaRadio.setTag(pos);
        umbrellaRadio.setOnCheckedChangeListener(this);
        RadioButton hangClothesRadio = (RadioButton)lifedexView.findViewById(R.id.lifedex_hang_clothes_radio);
        hangClothesRadio.setTag(pos);
        hangClothesRadio.setOnCheckedChangeListener(this);
        RadioButton catchColdRadio = (RadioButton)lifedexView.findViewById(R.id.lifedex_catch_cold_radio);
        catchColdRadio.setTag(pos);
        catchColdRadio.setOnCheckedChangeListener(this);

        // Each index has a value label and a name label; the hang-clothes radio's pair is airText
        // and airName. The item fields form the detail area for the chosen index, and the last two
        // show sunrise and sunset.
        holder.uvText = (TextView) lifedexView.findViewById(R.id.radio_text);
        holder.washCarText = (TextView) lifedexView.findViewById(R.id.wash_car_text);
        holder.comfortText = (TextView) lifedexView.findViewById(R.id.comfort_level_text);
        holder.sportText = (TextView) lifedexView.findViewById(R.id.sport_text);
        holder.dressText = (TextView) lifedexView.findViewById(R.id.clothes_text);
        holder.umbrellaText = (TextView) lifedexView.findViewById(R.id.umbrella_text);
        holder.airText = (TextView) lifedexView.findViewById(R.id.air_text);
        holder.coldText = (TextView) lifedexView.findViewById(R.id.cold_text);
        holder.uvName = (TextView) lifedexView.findViewById(R.id.radio_text_name);
        holder.washCarName = (TextView) lifedexView.findViewById(R.id.wash_car_text_name);
        holder.comfortName = (TextView) lifedexView.findViewById(R.id.comfort_level_text_name);
        holder.sportName = (TextView) lifedexView.findViewById(R.id.sport_text_name);
        holder.dressName = (TextView) lifedexView.findViewById(R.id.clothes_text_name);
        holder.umbrellaName = (TextView) lifedexView.findViewById(R.id.umbrella_text_name);
        holder.airName = (TextView) lifedexView.findViewById(R.id.air_text_name);
        holder.coldName = (TextView) lifedexView.findViewById(R.id.cold_text_name);
        holder.itemName = (TextView) lifedexView.findViewById(R.id.item_name);
        holder.itemText = (TextView) lifedexView.findViewById(R.id.item_text);
        holder.itemDetail = (TextView) lifedexView.findViewById(R.id.item_detail);
        holder.sunriseTime = (TextView) lifedexView.findViewById(R.id.sunrise_time);
        holder.sundownTime = (TextView) lifedexView.findViewById(R.id.sundown_time);

        // The holder rides on the view's tag; bindLifeIndex and onCheckedChanged read it back, and
        // clear sets it to null.
        lifedexView.setTag(holder);

        return lifedexView;
    }


    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The bounds check ignores a button whose tag points past the current end of views or
        // items, so a stale page cannot index into the lists.
        int pos = ((Number)buttonView.getTag()).intValue();
        if (pos >= 0 && pos < views.size() && pos < items.size()) {
            WeatherData item = (WeatherData)items.get(pos);
            View lifedexView = (View) views.get(pos);
            LifeIndexViewHolder holder = (LifeIndexViewHolder) lifedexView.getTag();

            if (isChecked) {
                // Only one radio per page stays checked: the radio saved for this city is
                // unchecked here. setChecked(false) fires this listener again with isChecked
                // false, which restores that radio's unselected colors and leaves the map alone.
                if (selectedRadios.containsKey(item.getCityCode())) {
                    int selectedId = ((Number) selectedRadios.get(item.getCityCode())).intValue();
                    if (selectedId != buttonView.getId()) {
                        RadioButton selectedRadio = (RadioButton) lifedexView.findViewById(selectedId);
                        selectedRadio.setChecked(false);
                    }
                }
                // Saved before bindDetailText, which reads the choice back from the map. Example:
                // tapping wash car on a page whose city held UV unchecks UV, saves wash car, and
                // the detail area then shows wash car.
                selectedRadios.put(item.getCityCode(), buttonView.getId());

                // Selected colors for the chosen radio's name and value labels; the unchecked
                // branch below uses the unselected pair.
                int nameColor = context.getResources().getColor(R.color.index_selected);
                int textColor = context.getResources().getColor(R.color.index_condition_selected);
                switch (buttonView.getId()) {
                    case R.id.lifedex_uv_radio:
                        holder.uvName.setTextColor(nameColor);
                        holder.uvText.setTextColor(textColor);
                        break;
                    case R.id.lifedex_wash_car_radio:
                        holder.washCarName.setTextColor(nameColor);
                        holder.washCarText.setTextColor(textColor);
                        break;
                    case R.id.lifedex_comfort_radio:
                        holder.comfortName.setTextColor(nameColor);
                        holder.comfortText.setTextColor(textColor);
                        break;
                    case R.id.lifedex_sport_radio:
                        holder.sportName.setTextColor(nameColor);
                        holder.sportText.setTextColor(textColor);
                        break;
                    case R.id.lifedex_dress_radio:
                        holder.dressName.setTextColor(nameColor);
                        holder.dressText.setTextColor(textColor);
                        break;
                    case R.id.lifedex_umbrella_radio:
                        holder.umbrellaName.setTextColor(nameColor);
                        holder.umbrellaText.setTextColor(textColor);
                        break;
                    // The hang-clothes radio drives the air labels, which bindLifeIndex fills from
                    // getInsolate.
                    case R.id.lifedex_hang_clothes_radio:
                        holder.airName.setTextColor(nameColor);
                        holder.airText.setTextColor(textColor);
                        break;
                    case R.id.lifedex_catch_cold_radio:
                        holder.coldName.setTextColor(nameColor);
                        holder.coldText.setTextColor(textColor);
                        break;
                    default:
                        break;
                }
                // Rewrites the detail area for the choice just saved in the map.
                bindDetailText(holder, item);

            } else {
                // The unchecked path only recolors the labels. The map and the detail area are
                // left to the checked call for the newly chosen radio.
                int nameColor = context.getResources().getColor(R.color.index_select);
                int textColor = context.getResources().getColor(R.color.index_condition_select);
                
                switch (buttonView.getId()) {
                    case R.id.lifedex_uv_radio:
                        holder.uvName.setTextColor(nameColor);
                        holder.uvText.setTextColor(textColor);
                        break;
                    case R.id.lifedex_wash_car_radio:
                        holder.washCarName.setTextColor(nameColor);
                        holder.washCarText.setTextColor(textColor);
                        break;
                    case R.id.lifedex_comfort_radio:
                        holder.comfortName.setTextColor(nameColor);
                        holder.comfortText.setTextColor(textColor);
                        break;
                    case R.id.lifedex_sport_radio:
                        holder.sportName.setTextColor(nameColor);
                        holder.sportText.setTextColor(textColor);
                        break;
                    case R.id.lifedex_dress_radio:
                        holder.dressName.setTextColor(nameColor);
                        holder.dressText.setTextColor(textColor);
                        break;
                    case R.id.lifedex_umbrella_radio:
                        holder.umbrellaName.setTextColor(nameColor);
                        holder.umbrellaText.setTextColor(textColor);
                        break;
                    case R.id.lifedex_hang_clothes_radio:
                        holder.airName.setTextColor(nameColor);
                        holder.airText.setTextColor(textColor);
                        break;
                    case R.id.lifedex_catch_cold_radio:
                        holder.coldName.setTextColor(nameColor);
                        holder.coldText.setTextColor(textColor);
                        break;
                    default:
                }
            }
        }
    }

    /**
     * Only fully loaded data replaces an item, so a partial update never overwrites a shown page;
     * every item with the same city code is replaced.
     */
    @Override
    public final void onItemChanged(WeatherData newestData){
        if (newestData.isFullyLoaded()){
            for(int i = 0; i < items.size(); i++){
                WeatherData oldData = (WeatherData) items.get(i);
                if (oldData.getCityCode().equals(newestData.getCityCode())){
                    // Removing and re-adding at the same index keeps every position unchanged.
                    // views.get(i) is therefore still this city's page, and the radios' position
                    // tags stay valid.
                    items.remove(i);
                    items.add(i, newestData);

                    View lifedexView = (View) views.get(i);
                    // Rebinding rewrites the eight values, the detail area and the sun times from
                    // the new data; invalidate then requests a redraw.
                    bindLifeIndex(lifedexView, newestData);
                    lifedexView.invalidate();
                }
            }
        }
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // Pages are built ahead in views, so this only binds the current data to the existing view
        // and attaches it, with no inflation.
        View lifedexView = (View) views.get(position);
        bindLifeIndex(lifedexView, (WeatherData) items.get(position));
        container.addView(lifedexView);
        return lifedexView;
    }

    private void bindLifeIndex(View view, WeatherData item){
        LifeIndexViewHolder holder = (LifeIndexViewHolder) view.getTag();
        LifeIndex lifeIndex = item.getLifeIndex();
        // With no LifeIndex the page keeps whatever text it showed before, including the sun
        // times.
        if (lifeIndex != null) {
            holder.uvText.setText(lifeIndex.getUv());
            holder.washCarText.setText(lifeIndex.getCarWash());
            holder.comfortText.setText(lifeIndex.getComfort());
            holder.sportText.setText(lifeIndex.getSport());
            holder.dressText.setText(lifeIndex.getCloth());
            holder.umbrellaText.setText(lifeIndex.getUmbrella());
            holder.airText.setText(lifeIndex.getInsolate());
            holder.coldText.setText(lifeIndex.getCold());

            // Runs after the eight value labels are set, because bindDetailText copies the chosen
            // index's label texts from the holder.
            bindDetailText(holder, item);

            //日出 日落
            holder.sunriseTime.setText(item.getDayStartTime());
            holder.sundownTime.setText(item.getNightStartTime());
        }
    }

    /**
     * Fills the detail area for the city's chosen index, or UV when none is saved. itemName
     * formats the name label's text with lifedex_ending, and itemText wraps the value label's text
     * with lifedex_brackets. itemDetail takes the matching detail string from LifeIndex. Both
     * labels are read from the holder, so they show what bindLifeIndex last set.
     */
    private void bindDetailText(LifeIndexViewHolder holder, WeatherData item){
        LifeIndex lifeIndex = item.getLifeIndex();
        int selectedId = getSelectedRadioId(item.getCityCode());
        switch(selectedId) {
            case R.id.lifedex_uv_radio:
                holder.itemName.setText(context.getString(R.string.lifedex_ending, holder.uvName.getText()));
                holder.itemText.setText(context.getString(R.string.lifedex_brackets, holder.uvText.getText()));
                holder.itemDetail.setText(lifeIndex.getUvDetail());
                break;
            case R.id.lifedex_wash_car_radio:
                holder.itemName.setText(context.getString(R.string.lifedex_ending, holder.washCarName.getText()));
                holder.itemText.setText(context.getString(R.string.lifedex_brackets, holder.washCarText.getText()));
                holder.itemDetail.setText(lifeIndex.getCarWashDetail());
                break;
            case R.id.lifedex_comfort_radio:
                holder.itemName.setText(context.getString(R.string.lifedex_ending, holder.comfortName.getText()));
                holder.itemText.setText(context.getString(R.string.lifedex_brackets, holder.comfortText.getText()));
                holder.itemDetail.setText(lifeIndex.getComfortDetail());
                break;
            case R.id.lifedex_sport_radio:
                holder.itemName.setText(context.getString(R.string.lifedex_ending, holder.sportName.getText()));
                holder.itemText.setText(context.getString(R.string.lifedex_brackets, holder.sportText.getText()));
                holder.itemDetail.setText(lifeIndex.getSportDetail());
                break;
            case R.id.lifedex_dress_radio:
                holder.itemName.setText(context.getString(R.string.lifedex_ending, holder.dressName.getText()));
                holder.itemText.setText(context.getString(R.string.lifedex_brackets, holder.dressText.getText()));
                holder.itemDetail.setText(lifeIndex.getClothDetail());
                break;
            case R.id.lifedex_umbrella_radio:
                holder.itemName.setText(context.getString(R.string.lifedex_ending, holder.umbrellaName.getText()));
                holder.itemText.setText(context.getString(R.string.lifedex_brackets, holder.umbrellaText.getText()));
                holder.itemDetail.setText(lifeIndex.getUmbrellaDetail());
                break;
            // The hang-clothes choice shows the air labels and the insolate detail.
            case R.id.lifedex_hang_clothes_radio:
                holder.itemName.setText(context.getString(R.string.lifedex_ending, holder.airName.getText()));
                holder.itemText.setText(context.getString(R.string.lifedex_brackets, holder.airText.getText()));
                holder.itemDetail.setText(lifeIndex.getInsolateDetail());
                break;
            case R.id.lifedex_catch_cold_radio:
                holder.itemName.setText(context.getString(R.string.lifedex_ending, holder.coldName.getText()));
                holder.itemText.setText(context.getString(R.string.lifedex_brackets, holder.coldText.getText()));
                holder.itemDetail.setText(lifeIndex.getColdDetail());
                break;
            default:
        }
    }

    @Override
    public final void clear(){
        // Each page view drops its holder tag before the base class clears its lists.
        for(View v : (ArrayList<View>) views) {
            v.setTag(null);
        }
        super.clear();
    }

    @Override
    public final void addItem(WeatherData newItem){
        // The base call adds the item. The new page is then taken to be the last one, at
        // getCount() - 1.
        super.addItem(newItem);
        //初始化选择
        int index = getCount() - 1;
        int selectedId = getSelectedRadioId(newItem.getCityCode());
        View lifedexView = (View) views.get(index);

        // Checking the saved radio fires onCheckedChanged when its state changes. That call
        // records the choice, colors the labels and fills the detail area. Its position tag is in
        // range because the item is already in items.
        RadioButton radio = (RadioButton)lifedexView.findViewById(selectedId);
        radio.setChecked(true);
    }

    @Override
    public final String getPageTitle(int pos) {
        // Stays null when pos is outside items.
        String title = null;
        StringBuilder lifeIndexTitle;
        if (pos >= 0 && pos < items.size()) {
            LifeIndex lifeIndex = ((WeatherData)items.get(pos)).getLifeIndex();
            lifeIndexTitle = new StringBuilder();
            WeatherData item = (WeatherData) items.get(pos);
            // The title starts with CityManager's current city name, not a name taken from the
            // item.
            lifeIndexTitle.append(CityManager.getInstance().getCurrentCity().getName()).append(" ");
            if (item.isFullyLoaded()){
                Date publishDate = DateUtils.parseMinute(item.getDate());
                // Date months are zero-based, hence the + 1. For example, a publish time parsed as
                // 5 March gives "3/5 " followed by formatMinute's time and 发布.
                lifeIndexTitle.append(publishDate.getMonth() + 1).append("/")
                        .append(publishDate.getDate()).append(" ")
                        .append(DateUtils.formatMinute(publishDate))
                        .append("发布；");
                Resources resources = TqtHDApplication.appContext.getResources();
                // The eight indices follow in this order, which differs from the radio order. Each
                // is a label, a full-width colon, the value and a full-width semicolon, and the
                // last ends with a full stop instead.
                lifeIndexTitle.append(resources.getString(R.string.lifedex_radio)).append("：")
                        .append(lifeIndex.getUv()).append("；");
                lifeIndexTitle.append(resources.getString(R.string.lifedex_clothes)).append("：")
                        .append(lifeIndex.getCloth()).append("；");
                lifeIndexTitle.append(resources.getString(R.string.lifedex_wash_car)).append("：")
                        .append(lifeIndex.getCarWash()).append("；");
                lifeIndexTitle.append(resources.getString(R.string.lifedex_umbrella)).append("：")
                        .append(lifeIndex.getUmbrella()).append("；");
                lifeIndexTitle.append(resources.getString(R.string.lifedex_confort)).append("：")
                        .append(lifeIndex.getComfort()).append("；");
                lifeIndexTitle.append(resources.getString(R.string.lifedex_air)).append("：")
                        .append(lifeIndex.getInsolate()).append("；");
                lifeIndexTitle.append(resources.getString(R.string.lifedex_sports)).append("：")
                        .append(lifeIndex.getSport()).append("；");
                lifeIndexTitle.append(resources.getString(R.string.lifedex_cold)).append("：")
                        .append(lifeIndex.getCold()).append("。");
                title = lifeIndexTitle.toString();
            } else {
                // When the data is not fully loaded, the title is only the city name and a space.
                title = lifeIndexTitle.toString();
            }
        }
        return title;
    }

}
