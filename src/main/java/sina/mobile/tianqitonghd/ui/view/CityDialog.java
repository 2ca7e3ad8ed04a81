/*
 * Lets the user view, reorder, delete and add saved cities in one dialog that swaps between two
 * layouts: a main view with a draggable row per city, and a selector with hot cities, search
 * results and one province's cities. The static mode, keyword, lastGroup and editing fields
 * outlive the dialog instance, so onCreate can reopen the same page with the same search text.
 * Adding a city goes through addCityByCode: online it waits for a weather result in
 * onWeatherSwitched, offline it stores the city at once, and either path then rebuilds the main
 * view or closes the dialog when it was the first city. Reordering happens in edit mode, where
 * DragView reports moves through onCityMoved and onOrderSaved writes the new order back to
 * CityManager.
 */
package sina.mobile.tianqitonghd.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import sina.mobile.tianqitonghd.R;
import sina.mobile.tianqitonghd.async.NetworkState;
import sina.mobile.tianqitonghd.cache.CityInfo;
import sina.mobile.tianqitonghd.cache.CityManager;
import sina.mobile.tianqitonghd.cache.WeatherData;
import sina.mobile.tianqitonghd.cache.WeatherManager;
import sina.mobile.tianqitonghd.cache.WeatherSwitchListener;
import sina.mobile.tianqitonghd.location.CityLookup;
import sina.mobile.tianqitonghd.location.UiUtils;
import sina.mobile.tianqitonghd.ui.adapter.CityListAdapter;
import sina.mobile.tianqitonghd.ui.adapter.HotCityAdapter;
import sina.mobile.tianqitonghd.ui.adapter.ProvinceCityAdapter;

public final class CityDialog extends Dialog implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener, WeatherSwitchListener, CityOrderListener, DragViewCallback {
    /**
     * Search text shared with CityFilterTask and the clear listeners; it is cleared whenever the
     * main view is rebuilt.
     */
    static String keyword = "";
    /**
     * Static, so a new dialog instance starts in the edit state the last one left.
     */
    static boolean editing = false;
    /**
     * Page to reopen: 0 main view, 1 selector before a page is chosen, 2 hot cities, 3 search
     * results, 4 one province's cities.
     */
    private static int mode = 0;
    /**
     * Child position of the last province opened from the search groups, replayed by onCreate in
     * mode 4.
     */
    private static int lastGroup = 0;
    /**
     * filterType starts as DEFAULT_TYPE, which makes CityFilterTask query with allCities true; any
     * other value, such as OTHER_TYPE, passes false.
     */
    public final int DEFAULT_TYPE = 100;
    public final int OTHER_TYPE = 101;
    CityListAdapter provinceAdapter;
    /**
     * Working copy of the store's cities in display order; rows in the drag view and indices in
     * onCityMoved follow this list.
     */
    ArrayList cities;
    CityManager cityStore;
    ProvinceCityAdapter expandAdapter;
    /**
     * Codes in display order, present only while editing; null otherwise.
     */
    LinkedList pendingCodes;
    int filterType = DEFAULT_TYPE;
    DragView dragView;
    Context context;
    EditText searchInput;
    /**
     * Names from the hot city resource array, indexed by the hot grid's click position.
     */
    private String[] hotCities = null;
    private HotCityAdapter hotAdapter;
    private TextView backButton;
    private TextView clearButton;
    private TextView titleView;
    private TextView hotLabel;
    private TextView cancelButton;
    private GridView hotGrid;
    private ExpandableListView cityList;
    private ListView provinceList;
    private TextView editButton;
    /**
     * True from an online add request until its result or a cancel; while set, Back cancels the
     * request.
     */
    private boolean searching = false;
    private RelativeLayout progressLayout;
    /**
     * Runs synchronously from onTextChanged rather than being posted.
     */
    private Runnable filterTask = new CityFilterTask(this);

    /**
     * The context is also cast to Activity for hiding the keyboard, so it must be an Activity.
     */
    public CityDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    /**
     * The next onCreate then opens the main view, or the add page when no city is saved.
     */
    public static void resetMode() {
        mode = 0;
    }

    @Override
    public final void onClick(View view) {
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        // FEATURE_NO_TITLE must be requested before any setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.cityStore = CityManager.getInstance();
        this.cities = new ArrayList();
        this.cities.addAll(this.cityStore.getCities());
        this.hotCities = this.context.getResources().getStringArray(R.array.hot_citys);
        // With no saved cities a fresh dialog opens straight on the add page.
        if (this.cityStore.isEmpty() && mode == 0) {
            mode = 2;
        }
        switch (mode) {
            case 0:
                showMainView();
                return;
            // Mode 1 means the selector was open before a page was set, so it reopens on hot
            // cities like mode 2.
            case 1:
            case 2:
                showSelector(2);
                return;
            case 3:
                showSelector(3);
                // setText fires onTextChanged, which refilters the groups before they are read
                // below.
                this.searchInput.setText(keyword);
                this.searchInput.setSelection(keyword.length());
                return;
            case 4:
                showSelector(3);
                this.searchInput.setText(keyword);
                this.searchInput.setSelection(keyword.length());
                // Replays the province click with lastGroup as the child position, so group
                // lastGroup + 1 is listed again.
                onChildClick(this.cityList, null, 0, lastGroup, 0);
                showPage(4);
                return;
            default:
                showMainView();
                return;
        }
    }

    /**
     * When online, the city is fetched by code and added in onWeatherSwitched. Offline, it is
     * added at once with the given name and no weather.
     */
    final void addCityByCode(String cityCode, String cityName) {
        // Registered before the request so the result is delivered to onWeatherSwitched.
        if (NetworkState.isNetworkConnected()) {
            WeatherManager.getInstance().addUpdateListener(this);
            // The overlay blocks the selector and a click on it cancels; searching makes Back
            // cancel as well.
            this.progressLayout.setVisibility(View.VISIBLE);
            this.searching = true;
            WeatherManager.getInstance().requestUpdate(cityCode);
            return;
        }
        CityInfo cityInfo = new CityInfo();
        cityInfo.setCode(cityCode);
        cityInfo.setName(cityName);
        // When this is the first city the dialog is cancelled; the main view is still rebuilt
        // below.
        if (this.cityStore.isEmpty()) {
            cancel();
        }
        this.cityStore.addCity(cityInfo);
        showMainView();
    }

    /**
     * Stores the shared edit flag, relabels the edit button and shows or hides each row's delete
     * icon, reached through the row tag keyed by the delete id, then relayouts the drag view.
     */
    final void setEditing(boolean flag) {
        editing = flag;
        if (flag) {
            this.editButton.setText(this.context.getResources().getString(R.string.city_dialog_complete));
            int itemCount = this.dragView.getItemCount();
            for (int i = 0; i < itemCount; i++) {
                ((View) this.dragView.getItemAt(i).getTag(R.id.settings_tabcontent_city_drag_view_item_delete)).setVisibility(View.VISIBLE);
            }
            // Run after the loop so a lone city keeps its delete icon hidden.
            hideSingleDelete();
            // Takes a snapshot of the codes in display order, which onCityMoved then keeps in step
            // with cities.
            this.pendingCodes = new LinkedList();
            Iterator it = this.cities.iterator();
            while (it.hasNext()) {
                this.pendingCodes.add(((CityInfo) it.next()).getCode());
            }
        } else {
            this.editButton.setText(this.context.getResources().getString(R.string.city_dialog_edit));
            int itemCount = this.dragView.getItemCount();
            for (int i = 0; i < itemCount; i++) {
                ((View) this.dragView.getItemAt(i).getTag(R.id.settings_tabcontent_city_drag_view_item_delete)).setVisibility(View.INVISIBLE);
            }
            // Without the snapshot, onCityMoved and onOrderSaved can only work while edit mode is
            // on.
            this.pendingCodes = null;
        }
        this.dragView.setEditable(!editing);
        this.dragView.refreshLayout();
    }

    /**
     * Switches the selector layout between page 2, 3 and 4 and records the page in mode; any other
     * value changes nothing.
     */
    private void showPage(int page) {
        switch (page) {
            case 2:
                this.cityList.setVisibility(View.GONE);
                this.provinceList.setVisibility(View.GONE);
                this.hotGrid.setVisibility(View.VISIBLE);
                this.hotLabel.setVisibility(View.VISIBLE);
                this.cancelButton.setVisibility(View.GONE);
                this.backButton.setVisibility(View.GONE);
                this.titleView.setText(this.context.getString(R.string.city_dialog_title_add));
                mode = 2;
                return;
            case 3:
                this.provinceList.setVisibility(View.GONE);
                this.hotGrid.setVisibility(View.GONE);
                this.hotLabel.setVisibility(View.GONE);
                this.backButton.setVisibility(View.GONE);
                this.cityList.setVisibility(View.VISIBLE);
                this.cancelButton.setVisibility(View.VISIBLE);
                this.titleView.setText(this.context.getString(R.string.city_dialog_title_result));
                // The search box takes focus on the results page so typing can continue.
                this.searchInput.setFocusable(true);
                this.searchInput.requestFocus();
                mode = 3;
                return;
            case 4:
                this.cityList.setVisibility(View.GONE);
                this.hotGrid.setVisibility(View.GONE);
                this.hotLabel.setVisibility(View.GONE);
                this.provinceList.setVisibility(View.VISIBLE);
                this.cancelButton.setVisibility(View.GONE);
                this.backButton.setVisibility(View.VISIBLE);
                // Needs provinceAdapter to hold cities already, since the title is the first
                // city's label.
                this.titleView.setText(this.provinceAdapter.getCities()[0].getLabel());
                mode = 4;
                return;
            default:
                return;
        }
    }

    /**
     * Keeps the last remaining city from being deleted by hiding its delete icon;
     * DeleteCityClickListener also ignores clicks when one row is left.
     */
    final void hideSingleDelete() {
        if (this.dragView.getItemCount() == 1) {
            ((View) this.dragView.getItemAt(0).getTag(R.id.settings_tabcontent_city_drag_view_item_delete)).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Unregistering from WeatherManager stops a late result from reaching onWeatherSwitched;
     * showMainView then replaces the layout, progress overlay included.
     */
    final void cancelSearch() {
        this.searching = false;
        WeatherManager.getInstance().removeUpdateListener(this);
        Toast.makeText(this.context, this.context.getResources().getString(R.string.city_dialog_selector_cancel), Toast.LENGTH_SHORT).show();
        showMainView();
    }

    /**
     * Each call sets the selector layout again and rebuilds every adapter and listener, so the
     * widget fields always refer to the current layout.
     */
    public final void showSelector(int page) {
        int clearVisibility = View.VISIBLE;
        setContentView(R.layout.vw_city_dialog_selector);
        // Mode 1 marks the selector as open until showPage records the actual page.
        mode = 1;
        this.hotAdapter = new HotCityAdapter(this.context);
        this.hotAdapter.setNames(this.hotCities);
        this.expandAdapter = new ProvinceCityAdapter(this.context);
        this.cityList = (ExpandableListView) findViewById(R.id.citys);
        this.cityList.setAdapter(this.expandAdapter);
        this.cityList.setGroupIndicator(null);
        this.cityList.setOnChildClickListener(this);
        this.searchInput = (EditText) findViewById(R.id.key_word);
        this.searchInput.addTextChangedListener(this);
        this.titleView = (TextView) findViewById(R.id.city_dialog_title_name);
        this.cancelButton = (TextView) findViewById(R.id.city_dialog_title_cancel);
        this.cancelButton.setOnClickListener(new CancelSearchListener(this));
        this.backButton = (TextView) findViewById(R.id.city_dialog_title_back);
        this.backButton.setOnClickListener(new BackClickListener(this));
        this.hotLabel = (TextView) findViewById(R.id.city_hot_text);
        this.hotGrid = (GridView) findViewById(R.id.citys_hot_grid);
        this.hotGrid.setAdapter(this.hotAdapter);
        this.hotGrid.setOnItemClickListener(this);
        this.provinceAdapter = new CityListAdapter(this.context);
        this.provinceList = (ListView) findViewById(R.id.citys_province_country);
        this.provinceList.setAdapter(this.provinceAdapter);
        this.provinceList.setOnItemClickListener(new ProvinceItemClickListener(this));
        this.clearButton = (TextView) findViewById(R.id.city_dialog_selector_clear);
        this.clearButton.setOnClickListener(new ClearSearchListener(this));
        String text = this.searchInput.getText().toString();
        // The clear button is shown only when the text is non-blank.
        if (text == null || text.trim().length() == 0) {
            clearVisibility = View.INVISIBLE;
        }
        this.clearButton.setVisibility(clearVisibility);
        // A fresh layout has no request running, so the overlay starts hidden.
        this.searching = false;
        this.progressLayout = (RelativeLayout) findViewById(R.id.city_dialog_progress);
        this.progressLayout.setVisibility(View.INVISIBLE);
        this.progressLayout.setOnClickListener(new CancelProgressListener(this));
        showPage(page);
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Deleting the last character hides the clear button.
        if (editable.toString().length() == 0) {
            this.clearButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Text that was empty before this change is getting its first character, so the clear
        // button appears.
        if (s.toString().length() == 0) {
            this.clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onCitySelected(int index) {
        // Makes the city at that row index the store's current one.
        this.cityStore.setCurrentIndex(index);
    }

    @Override
    public final boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Group 0 lists provinces when there is more than one group: a click opens that province,
        // whose cities are in group childPosition + 1. For example, child 2 opens group 3. Other
        // groups, or a lone group, hold cities that are added directly.
        if (groupPosition == 0 && this.expandAdapter.getCityGroups().length > 1) {
            this.provinceAdapter.setCities(this.expandAdapter.getCityGroups()[childPosition + 1]);
            this.provinceAdapter.notifyDataSetInvalidated();
            showPage(4);
            // Kept so onCreate can reopen this province in mode 4.
            lastGroup = childPosition;
        } else if (groupPosition > 0 || this.expandAdapter.getCityGroups().length == 1) {
            addCityByCode(this.expandAdapter.getChildCode(groupPosition, childPosition), (String) this.expandAdapter.getChild(groupPosition, childPosition));
            UiUtils.hideKeyboard((Activity) this.context, this.searchInput);
        }
        // The click is always reported as handled, even when neither branch applies.
        return true;
    }

    @Override
    public final void highlightItem(int index) {
        // Marks only the item at that index as selected; other items are left as they are.
        for (int i = 0; i < this.dragView.getItemCount(); i++) {
            if (i == index) {
                this.dragView.getItemAt(i).setSelected(true);
            }
        }
    }

    @Override
    public final void highlightItemAt(int index) {
        // Same loop as highlightItem: only the item at index is marked selected.
        for (int i = 0; i < this.dragView.getItemCount(); i++) {
            if (i == index) {
                this.dragView.getItemAt(i).setSelected(true);
            }
        }
    }

    @Override
    public final void onItemReset(View view) {
        // Clears the selected state set by the highlight methods.
        view.setSelected(false);
    }

    /**
     * Rebuilds the main layout from the store: it resets mode and keyword, reloads cities, and
     * creates one row per city plus an add footer.
     */
    public final void showMainView() {
        setContentView(R.layout.vw_city_dialog);
        mode = 0;
        keyword = "";
        // Removing the list from itself empties it before the store's cities are copied in.
        this.cities.removeAll(this.cities);
        this.cities.addAll(this.cityStore.getCities());
        this.editButton = (TextView) findViewById(R.id.city_dialog_title_edit);
        this.editButton.setOnClickListener(new EditToggleListener(this));
        this.dragView = (DragView) findViewById(R.id.city_dialog_dragviews);
        View addView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.vw_city_dialog_add_view, null);
        addView.findViewById(R.id.settings_tabcontent_city_drag_view_add_button).setOnClickListener(new AddCityClickListener(this));
        // Nine is the limit AddCityClickListener enforces, so the add footer is hidden at that
        // count.
        if (this.cities.size() == 9) {
            addView.setVisibility(View.GONE);
        }
        this.dragView.setFooterView(addView);
        this.dragView.setDragListener(this);
        this.dragView.setDragCallback(this);
        Iterator it = this.cities.iterator();
        while (it.hasNext()) {
            CityInfo cityInfo = (CityInfo) it.next();
            View cityView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.vw_city_dialog_city_view, null);
            String code = cityInfo.getCode();
            // With no cached weather for the code, the row shows only the city name.
            WeatherData weather = WeatherManager.getInstance().getCity(code);
            LinearLayout iconLayout = (LinearLayout) cityView.findViewById(R.id.settings_tabcontent_city_drag_view_item_icon);
            iconLayout.setSelected(false);
            ((TextView) cityView.findViewById(R.id.settings_tabcontent_city_drag_view_item_city)).setText(cityInfo.getName());
            if (weather != null) {
                TextView temperatureView = (TextView) cityView.findViewById(R.id.settings_tabcontent_city_drag_view_item_temprature);
                String temperature = weather.getCurrent().getTemperature();
                // Blank temperatures are skipped, so the degree sign never appears on its own.
                if (!(temperature == null || temperature.trim().compareTo("") == 0)) {
                    temperatureView.setText(new StringBuilder(String.valueOf(weather.getCurrent().getTemperature())).append("°").toString());
                }
                ((TextView) cityView.findViewById(R.id.settings_tabcontent_city_drag_view_item_weather)).setText(weather.getCurrent().getDescription());
                ((ImageView) cityView.findViewById(R.id.settings_tabcontent_city_drag_view_item_weather_icon)).setImageResource(weather.getCurrent().getIconResource());
            }
            ImageView deleteIcon = (ImageView) cityView.findViewById(R.id.settings_tabcontent_city_drag_view_item_delete);
            deleteIcon.setVisibility(editing ? View.VISIBLE : View.INVISIBLE);
            deleteIcon.setOnClickListener(new DeleteCityClickListener(this));
            // The plain tag carries the code read by DeleteCityClickListener; the keyed tags let
            // setEditing and hideSingleDelete reach the row's icon layout and delete icon.
            cityView.setTag(code);
            cityView.setTag(R.id.settings_tabcontent_city_drag_view_item_icon, iconLayout);
            cityView.setTag(R.id.settings_tabcontent_city_drag_view_item_delete, deleteIcon);
            this.dragView.addItem(cityView);
        }
        this.dragView.invalidate();
        this.dragView.refreshLayout();
        this.dragView.requestLayout();
        // Reapplies the static edit flag to the new rows and, in edit mode, takes a new
        // pendingCodes snapshot from the reloaded cities.
        setEditing(editing);
    }

    /**
     * Turns the tapped hot-city name into a code, then into a display name, and adds that city
     * unless a saved city already has the same code.
     */
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        String cityCode = CityLookup.lookupCodeByName(this.context, this.hotCities[position]);
        String cityName = CityLookup.lookupByCode(this.context, cityCode, cityCode);
        Iterator it = this.cities.iterator();
        while (it.hasNext()) {
            if (((CityInfo) it.next()).getCode().equals(cityCode)) {
                // A toast reports the duplicate and nothing is added.
                Toast.makeText(this.context, "该城市已经选择", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        addCityByCode(cityCode, cityName);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // With no saved cities every key, Back included, gets the default handling.
        if (this.cityStore.isEmpty()) {
            return super.onKeyDown(keyCode, event);
        }
        switch (keyCode) {
            // Back unwinds in order: a running search, then a selector page, then edit mode, and
            // only then the dialog itself.
            case KeyEvent.KEYCODE_BACK:
                if (this.searching) {
                    cancelSearch();
                    break;
                } else if (mode > 0) {
                    showMainView();
                    break;
                } else if (editing) {
                    setEditing(!editing);
                    break;
                } else {
                    handled = super.onKeyDown(keyCode, event);
                    break;
                }
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    @Override
    public final void onOrderSaved() {
        // The array copied from pendingCodes is never read; only cities is written to the store.
        String[] codes = new String[this.pendingCodes.size()];
        this.pendingCodes.toArray(codes);
        // The store receives cities in the order the moves left it; pendingCodes must be set, so
        // this only works in edit mode.
        CityManager.getInstance().replaceCities(this.cities);
    }

    @Override
    public final void onCityMoved(int toIndex, int fromIndex) {
        // The item moves from fromIndex to toIndex. Both lists are moved the same way so their
        // indices stay aligned.
        String code = (String) this.pendingCodes.remove(fromIndex);
        this.pendingCodes.add(toIndex, code);
        CityInfo cityInfo = (CityInfo) this.cities.remove(fromIndex);
        this.cities.add(toIndex, cityInfo);
    }

    @Override
    public final void onEditRequested() {
        // Only switches on, so a repeated request does not take the snapshot again.
        if (!editing) {
            setEditing(true);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        boolean handled = true;
        // While editing, a touch on the dialog leaves edit mode and is consumed; otherwise the
        // keyboard is hidden and the default handling decides.
        if (editing) {
            setEditing(!editing);
        } else {
            UiUtils.hideKeyboard((Activity) this.context, this.searchInput);
            handled = super.onTouchEvent(motionEvent);
        }
        return handled;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = this.searchInput.getText().toString();
        int length = text.length();
        // A trailing "省" (province) is dropped from the search keyword
        if (length <= 1 || text.substring(length - 1, length).compareTo("省") != 0) {
            keyword = text;
        } else {
            keyword = text.substring(0, text.length() - 1);
        }
        // Called directly, so the groups are refiltered on this thread before the page is chosen.
        this.filterTask.run();
        if (keyword == null || keyword.length() == 0) {
            showPage(2);
            return;
        }
        // Every group is expanded so results show without a tap.
        for (int group = 0; group < this.expandAdapter.getGroupCount(); group++) {
            this.cityList.expandGroup(group);
        }
        showPage(3);
    }

    @Override
    public final void onWeatherSwitched(WeatherData weatherData) {
        // The online add has finished, so the overlay is hidden and Back no longer cancels.
        this.progressLayout.setVisibility(View.INVISIBLE);
        this.searching = false;
        CityInfo cityInfo = new CityInfo();
        String cityCode = weatherData.getCityCode();
        cityInfo.setCode(cityCode);
        String cityName = weatherData.getCityName();
        // A missing name is looked up from the city code.
        cityInfo.setName(TextUtils.isEmpty(cityName) ? CityLookup.lookupByCode(this.context, cityCode, cityCode) : cityName);
        // Unregistering stops further weather updates from adding more cities.
        WeatherManager.getInstance().removeUpdateListener(this);
        // The first city closes the dialog instead of rebuilding the main view.
        if (this.cityStore.isEmpty()) {
            this.cityStore.addCity(cityInfo);
            cancel();
            return;
        }
        this.cityStore.addCity(cityInfo);
        showMainView();
    }
}
