package sina.mobile.tianqitonghd.ui.view;

import android.view.View;

/**
 * Callbacks used by the drag view for highlighting, removal and resetting rows.
 */
public interface DragViewCallback {
    void highlightItem(int i);

    void highlightItemAt(int i);

    void onCityRemoved(int i);

    void onItemReset(View view);
}
