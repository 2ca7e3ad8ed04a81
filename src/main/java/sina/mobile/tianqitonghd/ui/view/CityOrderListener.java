package sina.mobile.tianqitonghd.ui.view;

/**
 * Callbacks for reordering cities, requesting edit mode and saving the order.
 */
public interface CityOrderListener {
    void onCityMoved(int i, int i2);

    void onEditRequested();

    void onOrderSaved();
}
