/*
 * Shares air quality from its dialog. Each click captures the dialog through ShareActivity and
 * builds a ShareActivity intent whose text extra is the dialog's share text for the held
 * AirQuality. The intent starts directly when an auth token is present, or goes to the host
 * WeatherActivity's auth flow when not.
 */
package sina.mobile.tianqitonghd.ui.view;

import android.content.Intent;
import android.view.View;

import sina.mobile.tianqitonghd.TqtHDApplication;
import sina.mobile.tianqitonghd.cache.AirQuality;
import sina.mobile.tianqitonghd.ui.ShareActivity;
import sina.mobile.tianqitonghd.ui.WeatherActivity;

final class ShareClickListener implements View.OnClickListener {
    final AirQualityDialog host;
    private final AirQuality model;

    ShareClickListener(AirQualityDialog airQualityDialog, AirQuality quality) {
        this.host = airQualityDialog;
        this.model = quality;
    }

    @Override
    public final void onClick(View view) {
        ShareActivity.captureDialog(this.host);
        Intent intent = new Intent(this.host.context, ShareActivity.class);
        intent.putExtra("text", AirQualityDialog.buildShareText(this.model));
        if (TqtHDApplication.authToken == null) {
            ((WeatherActivity) this.host.context).startAuthFlow(intent);
        } else {
            this.host.context.startActivity(intent);
        }
    }
}
