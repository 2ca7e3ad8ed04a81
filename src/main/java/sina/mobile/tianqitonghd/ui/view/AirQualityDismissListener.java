/*
 * Closes the air quality dialog it was built for when its view is clicked.
 */
package sina.mobile.tianqitonghd.ui.view;

import android.view.View;

final class AirQualityDismissListener implements View.OnClickListener {
    final AirQualityDialog host;

    AirQualityDismissListener(AirQualityDialog airQualityDialog) {
        this.host = airQualityDialog;
    }

    @Override
    public final void onClick(View view) {
        this.host.dismiss();
    }
}
