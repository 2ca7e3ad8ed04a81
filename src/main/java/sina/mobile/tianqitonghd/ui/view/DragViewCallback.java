package sina.mobile.tianqitonghd.ui.view;

import android.view.View;

/**
 * Callbacks used by the drag view for highlighting, selecting and resetting rows.
 */
public interface DragViewCallback {
    void highlightItem(int i);

    void highlightItemAt(int i);

    void onCitySelected(int i);

    void onItemReset(View view);
}
