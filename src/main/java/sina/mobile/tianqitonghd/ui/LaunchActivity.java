/*
 * Splash screen that shows a launch image and starts a refresh of all cities. 1.5 s after each
 * onStart it runs LaunchToMainTask to move on. Back presses are ignored while it is shown.
 */
package sina.mobile.tianqitonghd.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;

import sina.mobile.tianqitonghd.R;
import sina.mobile.tianqitonghd.cache.WeatherManager;
import sina.mobile.tianqitonghd.resource.RawBitmapLoader;

public class LaunchActivity extends Activity {

    private Bitmap launchBitmap;
    private ImageView launchImage;
    /**
     * Created on the main thread, so the delayed task runs on the UI thread.
     */
    private Handler handler=new Handler();

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        launchImage = (ImageView) findViewById(R.id.launch_img);
        launchBitmap = RawBitmapLoader.decodeRawResource(R.drawable.launch_bg);
        launchImage.setImageBitmap(launchBitmap);
    }

    @Override
    protected void onStart() {
    	WeatherManager.getInstance().refreshAllCities();
    	// 1500 ms. The task is cancelled in onStop if the screen leaves view first.
    	handler.postDelayed(new LaunchToMainTask(this), 1500);
        super.onStart();
    }
    
    @Override
    protected void onStop() {
    	// The move to the main screen waits for the next onStart, which posts it again.
    	handler.removeCallbacksAndMessages(null);
    	 launchImage.setImageBitmap(null);
         // The ImageView drops the bitmap before it is recycled, so the view never tries to draw a
         // recycled bitmap.
         launchBitmap.recycle();
        super.onStop();
    }
    
    

}
