/*
 * Callbacks for moving a city, requesting edit mode and saving the order.
 */
package sina.mobile.tianqitonghd.ui.view;

public interface CityOrderListener {
    void onCityMoved(int toIndex, int fromIndex);

    void onEditRequested();

    void onOrderSaved();
}
