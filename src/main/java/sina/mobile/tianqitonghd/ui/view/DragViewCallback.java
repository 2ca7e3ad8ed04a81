package sina.mobile.tianqitonghd.ui.view;

import android.view.View;

/**
 * Callbacks used by the drag view for highlighting, selecting and resetting rows.
 */
public interface DragViewCallback {
    void highlightItem(int index);

    void highlightItemAt(int index);

    void onCitySelected(int index);

    void onItemReset(View view);
}
