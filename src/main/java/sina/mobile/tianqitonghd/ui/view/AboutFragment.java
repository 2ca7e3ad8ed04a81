/*
 * Shows the about screen as a fragment: it inflates its layout and fills the background and logo
 * views with drawables from the shared DrawableCache.
 */
package sina.mobile.tianqitonghd.ui.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import sina.mobile.tianqitonghd.R;
import sina.mobile.tianqitonghd.resource.DrawableCache;

public final class AboutFragment extends Fragment {
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        int orientation = getResources().getConfiguration().orientation;
        View view = layoutInflater.inflate(R.layout.vw_setting_fragment_about, viewGroup, false);
        // The background is fetched with the current orientation, read from the configuration
        // above, as the key, so each orientation gets its own keyed entry.
        view.findViewById(R.id.setting_about_bg).setBackgroundDrawable(DrawableCache.getInstance().getDrawableKeyed(R.drawable.setting_fragment_bg, orientation));
        view.findViewById(R.id.setting_about_icon).setBackgroundDrawable(DrawableCache.getInstance().getDrawable(R.drawable.icon_logo));
        return view;
    }
}
