/*
 * Collects feedback text and an optional contact, keeps a live count against a 200-character
 * limit, and sends the feedback off the UI thread. afterTextChanged recomputes wordsLeft, and
 * onClick checks it before sending. A valid send stores or clears the remembered contact, checks
 * connectivity, form-encodes device and content fields into UTF-8 bytes and hands them to a
 * FeedbackSendThread. That thread reports back through handler, whose FeedbackHandlerCallback
 * shows the outcome and, on success, asks settingActivity to remove this fragment. onCreateView
 * prefills the contact from the saved phone number.
 */
package sina.mobile.tianqitonghd.ui.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import com.sina.basicfunc.http.DeviceUtil;
import com.sina.basicfunc.http.HttpLoader;

import sina.mobile.tianqitonghd.R;
import sina.mobile.tianqitonghd.TqtHDApplication;
import sina.mobile.tianqitonghd.prefs.Preferences;
import sina.mobile.tianqitonghd.resource.DrawableCache;
import sina.mobile.tianqitonghd.ui.SettingActivity;

/**
 * 意见反馈
 * 
 * @see SettingActivity
 */
public final class FeedbackFragment extends Fragment implements TextWatcher,
		View.OnClickListener {

	private CheckBox useNumberCheck;
	private Button sendButton;
	private TextView numberText;
	private EditText contactEdit;
	/**
	 * 当前还可以输入多少字符 。最大字符数是200
	 */
	private int wordsLeft = 200;

	/**
	 * 意见本文
	 */
	EditText contentEdit;
	private View clearButton;
	/**
	 * Handler(Callback) binds to the looper of the thread that constructs the fragment, so
	 * FeedbackSendThread's messages are handled there and not on the sending thread.
	 */
	Handler handler = new Handler(new FeedbackHandlerCallback(this));

	/**
	 * Set in onAttach; FeedbackHandlerCallback uses it to remove this fragment after a successful
	 * send.
	 */
	SettingActivity settingActivity;

	/**
	 * Shows wordsLeft as text, in the plus colour at zero or above and in the minus colour once
	 * the limit is exceeded.
	 */
	private void updateCountText() {
		numberText.setText(wordsLeft + "");
		if (wordsLeft >= 0) {
			numberText
					.setTextColor(getResources().getColor(R.color.feed_text_num_plus));
		} else {
			numberText
					.setTextColor(getResources().getColor(R.color.feed_text_num_minus));
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Counts the whole Editable each time, so pasted text counts at once: 150 characters leave
		// 50, and 230 leave -30, which onClick refuses to send.
		wordsLeft = 200 - s.toString().length();
		updateCountText();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onAttach(Activity activity) {
		// The host must be a SettingActivity, or this cast throws.
		this.settingActivity = (SettingActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 发送意见
		case R.id.feedback_send_btn:
			// A count of 200 means the content field is empty, so nothing is sent.
			if (wordsLeft == 200) {
				Toast.makeText(TqtHDApplication.appContext, "请输入文字",
						Toast.LENGTH_SHORT).show();
				break;
			}

			// A negative count means more than 200 characters.
			if (wordsLeft < 0) {
				Toast.makeText(TqtHDApplication.appContext, "输入内容超过最大字数",
						Toast.LENGTH_SHORT).show();
				break;
			}
			// 意见本文
			String feedContent = contentEdit.getText().toString() + " ";
			// 联系方式
			String contact = contactEdit.getText().toString();
			// The remember choice is saved before the network checks, so it sticks even if sending
			// stops below. Clearing the stored number means onCreateView will not prefill it next
			// time.
			if (useNumberCheck.isChecked()) {
				// 记忆带入联系方式
				Preferences.setPhoneNum(contact);
			} else {
				// 不带入记忆联系方式
				Preferences.setPhoneNum("");
			}
			// Airplane mode is tested first so the user gets the more specific message.
			if (HttpLoader.isAirplaneModeOn(TqtHDApplication.appContext)) {
				Toast.makeText(TqtHDApplication.appContext, "飞行模式，无法联网。",
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (!HttpLoader.isNetworkAvailable(TqtHDApplication.appContext)) {
				Toast.makeText(TqtHDApplication.appContext, "无可用网络，请检查系统设置。",
						Toast.LENGTH_SHORT).show();
				break;
			}

			Toast.makeText(TqtHDApplication.appContext, "正在发送",
					Toast.LENGTH_SHORT).show();

			// The same headers map is handed to FeedbackSendThread, which passes it to
			// HttpLoader.request.
			HashMap header = new HashMap();
			header.put("pd", "tq");

			String deviceName = Build.MODEL;
			String sdkVer = Build.VERSION.RELEASE;
			String imei = DeviceUtil.getImei(TqtHDApplication.appContext);

			// 意见内容为空
			if (feedContent == null || feedContent.length() == 0) {
				throw new IllegalArgumentException();
			}
			if (contact == null || contact.length() == 0) {
				// 联系方式为空
				contact = "";
			}
			// Without an IMEI no request is built, and the exception leaves onClick after the
			// sending toast has already appeared.
			if (imei == null || imei.length() == 0) {
				// imei号为空
				throw new IllegalArgumentException();
			}
			byte body[] = new byte[] {};
			// The pairs are encoded in this order. Because a space was appended to the content, a
			// content of "hi" goes out as content=hi+.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// 固定值 pd
			nameValuePairs.add(new BasicNameValuePair("pd", "tq"));
			// 固定值 pid
			nameValuePairs.add(new BasicNameValuePair("pid", "free"));
			// 固定值 pt
			nameValuePairs.add(new BasicNameValuePair("pt", "8010"));
			// 固定值 pv
			nameValuePairs.add(new BasicNameValuePair("pv", "1.1"));
			// 系统版本号
			nameValuePairs.add(new BasicNameValuePair("sv", sdkVer));
			// 手机型号
			nameValuePairs.add(new BasicNameValuePair("device", deviceName));
			// 手机IMEI
			nameValuePairs.add(new BasicNameValuePair("uid", imei));
			// 用户意见
			nameValuePairs.add(new BasicNameValuePair("content", feedContent));
			// 用户联系方式
			nameValuePairs.add(new BasicNameValuePair("contact", contact));
			// 配置，为空
			nameValuePairs.add(new BasicNameValuePair("config", ""));

			// Joins the pairs with '&' and percent-encodes each value as UTF-8, giving a body that
			// starts pd=tq&pid=free&pt=8010&...
			String params = URLEncodedUtils.format(nameValuePairs, "UTF-8");

			try {
				// If getBytes throws, body keeps the empty array set above and the thread still
				// sends it.
				body = params.getBytes("utf-8");
			} catch (Exception e1) {
			}

			FeedbackSendThread thread = new FeedbackSendThread(this, header,
					body);
			// The request runs on this new thread; the result comes back through handler as
			// message 0 or 1.
			thread.start();

			break;
		case R.id.feedback_clear_text:
			// Setting empty text fires afterTextChanged, which resets the counter to 200.
			contentEdit.setText("");
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int orientation = getResources().getConfiguration().orientation;
		DrawableCache drawableCache = DrawableCache.getInstance();

		View view = inflater.inflate(R.layout.vw_setting_fragment_feedback,
				container, false);
		contentEdit = (EditText) view.findViewById(R.id.feedback_content);
		// Registered as soon as the field exists, so every later edit updates wordsLeft and the
		// counter.
		contentEdit.addTextChangedListener(this);

		contactEdit = (EditText) view.findViewById(R.id.feedback_contact);
		useNumberCheck = (CheckBox) view.findViewById(R.id.feedback_use_number);

		clearButton = view.findViewById(R.id.feedback_clear_text);
		clearButton.setOnClickListener(this);

		numberText = (TextView) view.findViewById(R.id.feedback_empty_num);
		// Shows the current wordsLeft, which is 200 for a fresh fragment.
		updateCountText();

		// 取 得联系方式
		String perPhone = TqtHDApplication.appContext.getSharedPreferences(
				"tqt_preference", Context.MODE_PRIVATE).getString("phone_num",
				"");
		// A saved non-empty number prefills the contact and ticks the remember box, matching what
		// onClick stored on the last send.
		if (!TextUtils.isEmpty(perPhone)) {
			contactEdit.setText(perPhone);
			useNumberCheck.setChecked(true);
		}
		sendButton = (Button) view.findViewById(R.id.feedback_send_btn);
		sendButton.setOnClickListener(this);
		sendButton.setBackgroundDrawable(drawableCache
				.getDrawable(R.drawable.selector_setting_feedback_send));

		view.findViewById(R.id.setting_feedback_bg).setBackgroundDrawable(
				drawableCache.getDrawableKeyed(
						R.drawable.setting_fragment_bg, orientation));

		return view;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
