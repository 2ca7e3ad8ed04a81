/*
 * Runs the settings screen: a column of seven menu rows whose clicks open or close detail
 * fragments in setting_content, plus rows for binding or unbinding a Weibo account and for
 * checking for a new version. onClick decides what a click does, builds one fragment transaction,
 * updates the row highlight and commits. Login, the unbind dialog and the version check are
 * tracked in static fields, so they outlive a single instance and are rebound in onCreate. The
 * version check reports back through the static handler, and onFinish posts message 2 to that same
 * handler.
 */
package sina.mobile.tianqitonghd.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.basicfunc.upgrade.UpgradeInfo;

import java.util.ArrayList;
import java.util.Iterator;

import sina.mobile.tianqitonghd.R;
import sina.mobile.tianqitonghd.TqtHDApplication;
import sina.mobile.tianqitonghd.async.NetworkState;
import sina.mobile.tianqitonghd.auth.LoginCallback;
import sina.mobile.tianqitonghd.auth.WeiboLogin;
import sina.mobile.tianqitonghd.cache.UserInfo;
import sina.mobile.tianqitonghd.prefs.Preferences;
import sina.mobile.tianqitonghd.resource.DrawableCache;
import sina.mobile.tianqitonghd.resource.RawBitmapLoader;
import sina.mobile.tianqitonghd.location.UiUtils;
import sina.mobile.tianqitonghd.ui.view.AboutFragment;
import sina.mobile.tianqitonghd.ui.view.AutoUpdateFragment;
import sina.mobile.tianqitonghd.ui.view.FeedbackFragment;
import sina.mobile.tianqitonghd.ui.view.WeatherAnimationFragment;
import sina.mobile.tianqitonghd.ui.view.WidgetsFragment;

public class SettingActivity extends Activity implements
		android.view.View.OnClickListener, LoginCallback {

	/**
	 * Returned by getUpgradeInfo; nothing in this class assigns it.
	 */
	static UpgradeInfo upgradeInfo;
	/**
	 * Static so it survives recreation of the activity: showWeiboDialog sets it, and onCreate
	 * shows the dialog again while it is true.
	 */
	static boolean weiboDialogShown = false;
	/**
	 * Created once when the class loads, with an UpdateMessageCallback. onFinish posts message 2
	 * to it, and the version check hands it to BasicConfig.init.
	 */
	static Handler handler;
	/**
	 * The most recently created instance, set in onCreate; the version-check progress dialog is
	 * built on it.
	 */
	static SettingActivity current;
	/**
	 * Static login helper. It is rebound to a new instance in onCreate while a login is pending,
	 * set to null after onActivityResult and unbound in onDestroy.
	 */
	private static WeiboLogin loginHelper;
	ProgressDialog progressDialog;
	Float latestVersion;
	/**
	 * Tag of the fragment most recently opened from the menu; back and the update and weibo rows
	 * use it to close that fragment.
	 */
	String currentFragmentTag = "";
	private ImageView backgroundView;
	private Bitmap backgroundBitmap;
	private View menuWeibo;
	private ImageView weiboIcon;
	private TextView weiboName;
	private TextView weiboLabel;
	private View menuWidgets;
	private View menuAnimation;
	private View menuWeatherUpdate;
	private View menuFeedback;
	private View menuUpdate;
	private View menuAbout;
	/**
	 * Holds all seven menu rows so highlightMenu can restyle them together.
	 */
	private ArrayList menuItems;
	TextView versionText;

	static {
	    SettingActivity.handler = new Handler(new UpdateMessageCallback());
	}

	/**
	 * Gives the row whose id equals menuId the selected background and every other row the normal
	 * selector. Passing 0 clears all highlights, because Android resource ids are never 0. Before
	 * onCreate has built menuItems the method does nothing.
	 */
	void highlightMenu(int menuId) {
		if (menuItems != null) {
			Iterator iterator = menuItems.iterator();
			while (iterator.hasNext()) {
				View v = (View) iterator.next();
				if (v.getId() == menuId) {
					v.setBackgroundResource(R.drawable.setting_main_selected);
				} else {
					v.setBackgroundResource(R.drawable.selector_setting_layout);
				}
			}
		}
	}

	public static UpgradeInfo getUpgradeInfo() {
		return SettingActivity.upgradeInfo;
	}

	/**
	 * Switches the weibo row between the unbind and bind states, depending on
	 * TqtHDApplication.authToken. The icon comes from DrawableCache, keyed by the current
	 * orientation. The user name is made visible only when the token has a user with a non-empty
	 * name; otherwise, in that branch, the name view keeps its current visibility.
	 */
	final void refreshWeiboState() {
		int orientation = getResources().getConfiguration().orientation;
		DrawableCache cache = DrawableCache.getInstance();

		if (TqtHDApplication.authToken != null) {
			weiboIcon.setBackgroundDrawable(cache.getDrawableKeyed(
					R.drawable.selector_setting_unbind_weibo, orientation));
			weiboLabel.setText(R.string.setting_unbind_weibo);
			UserInfo user = TqtHDApplication.authToken.getUser();
			if (user != null && !TextUtils.isEmpty(user.getUserName())) {
				weiboName.setText(user.getUserName());
				weiboName.setVisibility(View.VISIBLE);
			}
		} else {
			weiboIcon.setBackgroundDrawable(cache.getDrawableKeyed(
					R.drawable.selector_setting_bind_weibo, orientation));
			weiboLabel.setText(R.string.setting_bind_weibo);
			weiboName.setVisibility(View.GONE);
		}
	}

	/**
	 * Asks for confirmation before unbinding. OK goes to UnbindWeiboClickListener, while cancel
	 * and dismissal go to the two SettingDialog listeners. The flag is set after show so that
	 * onCreate can rebuild the dialog.
	 */
	private void showWeiboDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.setting_weibo_dialog_info);
		builder.setPositiveButton(R.string.setting_weibo_dialog_ok,
				new UnbindWeiboClickListener(this));
		builder.setNegativeButton(R.string.setting_weibo_dialog_cancel,
				new SettingDialogClickListener(this));
		builder.setOnCancelListener(new SettingDialogCancelListener(this));
		builder.show();
		weiboDialogShown = true;
	}

	/**
	 * A null fragment is ignored; otherwise the removal runs in its own committed transaction.
	 */
	public final void removeFragment(Fragment fragment) {
		if (fragment != null) {
			FragmentManager manager = getFragmentManager();
			FragmentTransaction ft = manager.beginTransaction();
			ft.remove(fragment);
			ft.commit();
		}
	}

	/**
	 * Does no work here: it posts message 2 to the static handler, and UpdateMessageCallback
	 * decides what that message does.
	 */
	@Override
	public final void onFinish() {
		SettingActivity.handler.sendEmptyMessage(2);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If no login is pending, the WeiboLogin singleton is fetched and bound to this activity
		// so the result still reaches a callback.
		if (loginHelper == null) {
			loginHelper = WeiboLogin.getInstance();
			loginHelper.setActivity(this);
			loginHelper.setCallback(this);
		}
		loginHelper.onActivityResult(requestCode, resultCode, data);
		// The login ends with this result. Dropping the helper stops onCreate and onDestroy from
		// rebinding it, and highlightMenu(0) clears the row highlight.
		loginHelper = null;
		highlightMenu(0);
	}

	@Override
	public void onBackPressed() {
		FragmentManager manager = getFragmentManager();
		// Back first closes the fragment named by currentFragmentTag and clears every highlight.
		// Only when no such fragment exists does the press go to the parent activity that hosts
		// this one.
		Fragment fragment = manager.findFragmentByTag(currentFragmentTag);
		if (fragment != null) {
			FragmentTransaction ft = manager.beginTransaction();
			ft.remove(fragment);
			ft.commit();
			Iterator iterator = menuItems.iterator();
			while (iterator.hasNext()) {
				View v = (View) iterator.next();
				v.setBackgroundResource(R.drawable.selector_setting_layout);
			}
		} else {
			getParent().onBackPressed();
		}
		return;
	}

	@Override
	public void onClick(View v) {
		FragmentManager manager = getFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// Set only when this click closes a fragment that was already shown
		Fragment currentFragment = null; 

		// Each fragment row toggles. A second click on the same row removes its fragment; a first
		// click replaces whatever is in setting_content and records the new tag.
		switch (v.getId()) {
		case R.id.setting_menu_about:
			currentFragment = manager.findFragmentByTag("fragment_about");
			if (currentFragment != null) {
				transaction.remove(currentFragment);
			} else {
				AboutFragment aboutFragment = new AboutFragment();
				currentFragmentTag = "fragment_about";
				transaction.replace(R.id.setting_content, aboutFragment, "fragment_about");
			}
			break;

		case R.id.setting_menu_widgets:
			currentFragment = manager.findFragmentByTag("fragment_widgets");
			if (currentFragment != null) {
				transaction.remove(currentFragment);
			} else {
				WidgetsFragment widgetsFragment = new WidgetsFragment();
				currentFragmentTag = "fragment_widgets";
				transaction.replace(R.id.setting_content, widgetsFragment, "fragment_widgets");
			}
			break;

		case R.id.setting_menu_animation:
			currentFragment = manager.findFragmentByTag("fragment_weather_animation");
			if (currentFragment != null) {
				transaction.remove(currentFragment);
			} else {
				WeatherAnimationFragment animationFragment = new WeatherAnimationFragment();
				currentFragmentTag = "fragment_weather_animation";
				transaction.replace(R.id.setting_content, animationFragment, "fragment_weather_animation");
			}
			break;

		case R.id.setting_menu_weather_update:
			currentFragment = manager.findFragmentByTag("fragment_weather_update");
			if (currentFragment != null) {
				transaction.remove(currentFragment);
			} else {
				AutoUpdateFragment autoUpdateFragment = new AutoUpdateFragment();
				currentFragmentTag = "fragment_weather_update";
				transaction.replace(R.id.setting_content, autoUpdateFragment, "fragment_weather_update");
			}
			break;

		case R.id.setting_menu_feedback:
			currentFragment = manager.findFragmentByTag("fragment_feedback");
			if (currentFragment != null) {
				transaction.remove(currentFragment);
			} else {
				FeedbackFragment feedbackFragment = new FeedbackFragment();
				currentFragmentTag = "fragment_feedback";
				transaction.replace(R.id.setting_content, feedbackFragment, "fragment_feedback");
			}
			break;

		case R.id.setting_menu_update:
			// The update row first closes whichever result fragment is showing and stops there.
			currentFragment = manager.findFragmentByTag("fragment_new_version");
			if (currentFragment != null) {
				transaction.remove(currentFragment);
				break;
			}
			currentFragment = manager.findFragmentByTag("fragment_no_new_version");
			if (currentFragment != null) {
				transaction.remove(currentFragment);
				break;
			}
			// Otherwise it closes any open fragment, and it checks for a new version only when the
			// network is connected.
			Fragment shownFragment = manager.findFragmentByTag(currentFragmentTag);
			if (shownFragment != null) {
				transaction.remove(shownFragment);
			}
			if (!NetworkState.isNetworkConnected()) {
				Toast.makeText(SettingActivity.this, R.string.no_net,
						Toast.LENGTH_SHORT).show();
				break;
			}
			// The dialog cannot be cancelled by the user; it stays until other code dismisses it,
			// and onDestroy also dismisses it.
			progressDialog = new ProgressDialog(current);
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage("检查新版本");
			progressDialog.show();
			// BasicConfig receives the static handler before VersionCheckTask starts on its own
			// thread.
			com.sina.basicfunc.BasicConfig.init(this, handler);
			com.sina.basicfunc.BasicConfig.setIds("PRODUCT_ID", "PARTNER_ID", "CHANNEL_ID");
			new Thread(new VersionCheckTask(this)).start();
			break;

		case R.id.setting_menu_weibo:
			// Clear currentfragment
			Fragment openFragment = manager.findFragmentByTag(currentFragmentTag);
			if (openFragment != null) {
				transaction.remove(openFragment);
			}

			// A missing token or a token without a user counts as logged out. Cookies and stored
			// user info are cleared before a fresh login, which reports back to this activity as
			// its LoginCallback.
			if (TqtHDApplication.authToken == null
					|| TqtHDApplication.authToken.getUser() == null) {
				UiUtils.clearCookies(this);
				Preferences.clearUserInfo();
				loginHelper = WeiboLogin.getInstance();
				loginHelper.login(this, this);
			} else {
				showWeiboDialog();
			}
			break;
		default:
			break;
		}
		
		// A shown fragment was closed: no menu item stays highlighted
		if (currentFragment != null) {
			highlightMenu(0);
		} else {
			// For the weibo row, and for the update row when it did not close a result fragment,
			// currentFragment stays null, so the clicked row is highlighted.
			highlightMenu(v.getId());
		}

		// Every remove and replace chosen above takes effect in this single commit.
		transaction.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		current = this;
		latestVersion = Preferences.getNewVersion();

		menuWeibo = findViewById(R.id.setting_menu_weibo);
		menuWeibo.setOnClickListener(this);

		menuFeedback = findViewById(R.id.setting_menu_feedback);
		menuFeedback.setOnClickListener(this);

		menuUpdate = findViewById(R.id.setting_menu_update);
		menuUpdate.setOnClickListener(this);

		menuAbout = findViewById(R.id.setting_menu_about);
		menuAbout.setOnClickListener(this);

		menuWidgets = findViewById(R.id.setting_menu_widgets);
		menuWidgets.setOnClickListener(this);

		menuAnimation = findViewById(R.id.setting_menu_animation);
		menuAnimation.setOnClickListener(this);

		menuWeatherUpdate = findViewById(R.id.setting_menu_weather_update);
		menuWeatherUpdate.setOnClickListener(this);

		menuItems = new ArrayList();
		menuItems.add(menuWeibo);
		menuItems.add(menuWidgets);
		menuItems.add(menuAnimation);
		menuItems.add(menuWeatherUpdate);
		menuItems.add(menuFeedback);
		menuItems.add(menuUpdate);
		menuItems.add(menuAbout);

		backgroundView = (ImageView) findViewById(R.id.setting_bg);
		backgroundBitmap = RawBitmapLoader
				.decodeRawResource(R.drawable.weather_bg_4);
		backgroundView.setImageBitmap(backgroundBitmap);

		versionText = (TextView) findViewById(R.id.setting_menu_update_version);
		versionText.setText("" + latestVersion);
		// The new-version badge appears only when the stored version is above 1.1: a value of 1.2
		// shows it, while 1.1 or lower hides it.
		if (1.1F < latestVersion) {
			findViewById(R.id.setting_menu_update_new_img).setVisibility(
					View.VISIBLE);
		} else {
			findViewById(R.id.setting_menu_update_new_img).setVisibility(
					View.GONE);
		}

		weiboIcon = (ImageView) findViewById(R.id.setting_menu_weibo_img);
		weiboLabel = (TextView) findViewById(R.id.setting_menu_weibo_txt);
		weiboName = (TextView) findViewById(R.id.setting_menu_weibo_name);

		// A login started by an earlier instance is still pending, so the helper is pointed at
		// this instance.
		if (TqtHDApplication.authToken == null && loginHelper != null) {
			loginHelper.setActivity(this);
			loginHelper.setCallback(this);
		}

		if (weiboDialogShown == true) {
			showWeiboDialog();
		}
	}

	@Override
	protected void onDestroy() {
		// Unbinding here means the static helper keeps no reference to the destroyed activity.
		if (loginHelper != null) {
			loginHelper.setActivity(null);
			loginHelper.setCallback(null);
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// The view releases the bitmap before it is recycled, so the view never draws a recycled
		// bitmap.
		backgroundView.setImageBitmap(null);
		backgroundBitmap.recycle();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// The weibo row is refreshed on every resume, so a login or unbind made while the screen
		// was away is shown.
		refreshWeiboState();
		super.onResume();
	}
}
