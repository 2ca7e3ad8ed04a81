/*
 * Base for the tab pages that show one pager page per saved city over a background image and a
 * weather animation. Subclasses build pagerAdapter in initPages. It runs in onCreate and again
 * whenever CityManager reports a changed list. onPageSelected pushes the swiped position into
 * CityManager. onChanged and handleParentIntent move the pager to CityManager's current index, so
 * every tab follows the same city. DrawableCache keys collected in imageKeys are removed in
 * onDestroy.
 */
package sina.mobile.tianqitonghd.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.widget.ImageView;

import com.sina.layeranimation.core.AnimationManager;
import com.sina.layeranimation.core.TQTAnimationView;

import java.util.ArrayList;

import sina.mobile.tianqitonghd.R;
import sina.mobile.tianqitonghd.cache.CityChangeListener;
import sina.mobile.tianqitonghd.cache.CityManager;
import sina.mobile.tianqitonghd.cache.WeatherManager;
import sina.mobile.tianqitonghd.resource.DrawableCache;
import sina.mobile.tianqitonghd.ui.adapter.BasePagerAdapter;

public abstract class ContentActivity extends Activity implements OnPageChangeListener, CityChangeListener {

    protected BasePagerAdapter pagerAdapter;
    protected CityManager      cityManager;
    protected WeatherManager   weatherManager;

    protected ViewPager        contentPager;
    protected ImageView        backgroundImage;
    protected TQTAnimationView animationView;
    protected abstract void initPages();
    /**
     * Subclasses record each DrawableCache key they load here. onDestroy removes every one, so
     * cached images do not outlive the page.
     */
    protected ArrayList<String>imageKeys=new ArrayList<String>();
    
    @Override
    public void onBackPressed() {
        // The page lives inside the tab host, so Back is handed to the parent, which decides
        // whether the app exits.
        this.getParent().onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("ContentActivity","onCreate");
        cityManager = CityManager.getInstance();
        cityManager.addListener(this);
        weatherManager = WeatherManager.getInstance();
        setContentView(R.layout.activity_content);
        contentPager = (ViewPager) findViewById(R.id.content_view);
        backgroundImage = (ImageView) findViewById(R.id.bg_img);
        animationView = (TQTAnimationView) findViewById(R.id.weather_animation_view);
        AnimationManager.resetDefaultSize();
        // The switch saved in the settings pauses the animation from the start.
        AnimationManager.setPaused(!getSharedPreferences("tqt_preference", MODE_PRIVATE)
                .getBoolean("is_weather_animation_on", true));
        animationView.resetState();
        animationView.setClickListener(new AnimationClickListener(this));
        // initPages uses cityManager and weatherManager, so it must run after both are set. The
        // adapter is attached only after initPages creates it.
        initPages();
        contentPager.setAdapter(pagerAdapter);
        contentPager.setOnPageChangeListener(this);
        // Opens on the city that is current app-wide rather than on page 0.
        contentPager.setCurrentItem(cityManager.getCurrentIndex());
    }



    @Override
    protected void onDestroy() {
        // The listener is removed first so a city change during teardown cannot reach the pager
        // after it is nulled below.
        cityManager.removeListener(this);
        contentPager.setOnPageChangeListener(null);
        contentPager.removeAllViews();
        contentPager.destroyDrawingCache();
        contentPager.setBackgroundDrawable(null);
        contentPager = null;
        backgroundImage.setImageBitmap(null);
        pagerAdapter.clear();
        for(String s:imageKeys)
        	DrawableCache.getInstance().removeDrawable(s);
        super.onDestroy();
    }

    protected abstract String getShareText();

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Makes the swiped city the current one in CityManager, whose index the other tabs and the
        // title also read.
        cityManager.setCurrentIndex(position);
    }

    @Override
    public void onChanged(boolean listChange) {
        // Only a changed list rebuilds the pages. Detaching the adapter first stops the pager from
        // using the old adapter while initPages clears and replaces it. In every case the pager
        // then jumps to the current index.
        if (listChange) {
            contentPager.setAdapter(null);
            initPages();
            contentPager.setAdapter(pagerAdapter);
            pagerAdapter.notifyDataSetChanged();
        }
        contentPager.setCurrentItem(cityManager.getCurrentIndex());
    }

    public void handleParentIntent(Intent intent) {
    	Log.e("ContentActivity", "receiveIntentFromParentActivity "+ cityManager.getCurrentIndex());
        // Called by MainTabActivity when an intent arrives. It follows CityManager's index, which
        // the parent may have just changed.
        contentPager.setCurrentItem(cityManager.getCurrentIndex());
    }

}
