package sina.mobile.tianqitonghd.ui.view;

import android.view.View;

final class DismissClickListener2 implements View.OnClickListener {
    final AirQualityDialog host;

    DismissClickListener2(AirQualityDialog airQualityDialog) {
        this.host = airQualityDialog;
    }

    @Override
    public final void onClick(View view) {
        // Closes the air quality dialog without any other action.
        this.host.dismiss();
    }
}
