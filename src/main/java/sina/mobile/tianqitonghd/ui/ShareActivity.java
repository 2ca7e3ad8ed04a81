/*
 * Lets the user edit a text of at most 140 characters, optionally with a captured picture, and
 * post it through the Weibo SDK classes. captureDialog or captureView fills the static
 * sharedBitmap before the activity opens. loadShareData then reads the "text" extra, adds a fixed
 * suffix, moves a known title tag out of the editor and fills the counter. The send button starts
 * a ShareThread. The SDK callbacks a() and b() report back by posting messages to
 * ShareResultHandler.
 */
package sina.mobile.tianqitonghd.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weibo.sdk.android.a.a;

import java.net.URLEncoder;

import sina.mobile.tianqitonghd.R;
import sina.mobile.tianqitonghd.TqtHDApplication;
import sina.mobile.tianqitonghd.async.ImageLoadTask;
import sina.mobile.tianqitonghd.async.RequestParams;
import sina.mobile.tianqitonghd.cache.AuthToken;
import sina.mobile.tianqitonghd.location.UiUtils;

public class ShareActivity extends Activity implements TextWatcher, View.OnClickListener, com.weibo.sdk.android.net.g {
    /**
     * Set in onCreate to a file in the app's files directory; onResume passes it to ImageLoadTask
     * along with the user's picture.
     */
    public static String avatorPath;
    
    /**
     * Static so that captureDialog and captureView can fill it before this activity starts; it is
     * recycled when the activity is destroyed.
     */
    static Bitmap sharedBitmap;
    Context context;
    private Handler handler;
    private ImageView picView;
    private EditText contentEdit;
    /**
     * 140 minus the current text length. A negative value means the text is too long, and the send
     * button refuses it.
     */
    private int remaining = 140;
    private TextView contentName;
    private String titlePrefix;
    private String shareText;
    private View clearButton;
    private ImageView titleIcon;
    private TextView countView;
    /**
     * Checked before a new ShareThread starts; nothing in this class sets it.
     */
    boolean sending = false;
    
    /**
     * Copies the dialog's decor-view drawing cache into sharedBitmap. A null dialog or a null
     * cache leaves sharedBitmap as it was.
     */
    public static void captureDialog(Dialog dialog) {
        if(dialog != null) {
            dialog.getWindow().getDecorView().setDrawingCacheEnabled(true);
            Bitmap drawingCache = dialog.getWindow().getDecorView().getDrawingCache();
            if(drawingCache != null) {
                sharedBitmap = Bitmap.createBitmap(drawingCache);
            }
        }
    }
    
    /**
     * Needs TqtHDApplication.authToken to be set. It builds an a_2 from the token and its expiry,
     * then hands the plain text to a, with this activity as the g listener.
     */
    static void sendText(ShareActivity activity, String text) {
        AuthToken token = TqtHDApplication.authToken;
        com.weibo.sdk.android.a_2 accessToken = new com.weibo.sdk.android.a_2(token.getToken(), token.getExpires());
        new a(accessToken).a(text, "0.0", "0.0", activity);
    }
    
    /**
     * Uses the same token as sendText, but URL-encodes the text with the platform default charset
     * and first writes the picture to shareActivity_temp.png. If saving the file fails, a toast is
     * shown and nothing is uploaded.
     */
    static void sendWithPicture(ShareActivity activity, String text, Bitmap bitmap) {
        String encodedText = URLEncoder.encode(text);
        AuthToken token = TqtHDApplication.authToken;
        com.weibo.sdk.android.a_2 accessToken = new com.weibo.sdk.android.a_2(token.getToken(), token.getExpires());
        a statusApi = new a(accessToken);
        String tempPath = activity.context.getFilesDir().getAbsolutePath() + "/shareActivity_temp.png";
        // The picture is uploaded from a temporary file
        if(UiUtils.saveBitmap(bitmap, tempPath)) {
            statusApi.a(encodedText, tempPath, "0.0", "0.0", activity);
        }
        else {
            Toast.makeText(activity.context, "文件错误！", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Because the suffix is always appended, shareText is longer than six characters, so
     * substring(0, 6) cannot throw even when the extra is missing. When the text starts with the
     * six-character tag, the tag moves to contentName and is cut from the editor text. For
     * example, the tag plus 20 characters plus suffix S leaves 20 + len(S) characters in the
     * editor and sets remaining to 140 − (20 + len(S)).
     */
    private void loadShareData() {
        Intent intent = getIntent();
        shareText = intent.getStringExtra("text") + "（来自 @示例应用 免费下载http://download.example/app）";
        titlePrefix = shareText.substring(0, 6);
        if("【三日预报】".equals(titlePrefix)) {
            shareText = shareText.substring(6, shareText.length());
        }
        else {
            titlePrefix = "";
        }
        remaining = 140 - shareText.length();
        contentEdit.setText(shareText);
        contentEdit.setSelection(shareText.length());
        if(titlePrefix.trim().length() > 0) {
        contentName.setText(titlePrefix);
        }
        // The delete button works only when a live captured picture exists; otherwise it is
        // hidden.
        if((sharedBitmap != null) && !sharedBitmap.isRecycled()) {
            picView.setImageBitmap(sharedBitmap);
            findViewById(R.id.share_dialog_pic_delete).setOnClickListener(this);
        }
        else {
            findViewById(R.id.share_dialog_pic_delete).setVisibility(View.INVISIBLE);
        }
        
        updateCountView();
    }
    
    /**
     * For example, 150 characters give −10, shown in the minus colour; exactly 0 still uses the
     * plus colour.
     */
    private void updateCountView() {
        countView.setText(""+remaining);
        if(remaining>=0) {
            countView.setTextColor(this.getResources().getColor(R.color.feed_text_num_plus));
        }
        else {
            countView.setTextColor(this.getResources().getColor(R.color.feed_text_num_minus));
        }
    }
    
    /**
     * Builds the view's drawing cache, copies it into sharedBitmap and then releases the cache. If
     * there is no cache, sharedBitmap is left unchanged.
     */
    public static void captureView(View view) {
        if(view != null) {
            view.buildDrawingCache();
            Bitmap drawingCache = view.getDrawingCache();
            if(drawingCache != null) {
                sharedBitmap = Bitmap.createBitmap(drawingCache);
                view.destroyDrawingCache();
            }
        }
    }
    
    /**
     * Posts message 1 to ShareResultHandler and closes the activity.
     */
    @Override
    public final void a() {
        handler.sendEmptyMessage(1);
        finish();
    }
    
    @Override
    public void afterTextChanged(Editable edit) {
        String text = edit.toString();
        remaining = 140 - text.length();
        updateCountView();
        
    }
    
    /**
     * Posts message 0 and leaves the activity open.
     */
    @Override
    public final void b() {
        handler.sendEmptyMessage(0);
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_dialog_title_cancel:
                finish();
                break;
            
            case R.id.share_dialog_title_send:
                String text = contentEdit.getText().toString();
                // Empty text and text over the limit are rejected with a toast. Otherwise the
                // sending toast appears on every tap, but a new ShareThread starts only while
                // sending is false.
                if(TextUtils.isEmpty(text)) {
                    Toast toast = Toast.makeText(this,context.getString(R.string.share_toast_empty),Toast.LENGTH_SHORT);
                    toast.show();
                }
                else if(remaining < 0) {
                    Toast.makeText(TqtHDApplication.appContext, "输入内容超过最大字数", Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(this, getString(R.string.share_toast_sending), Toast.LENGTH_SHORT).show();
                    if(!sending)  {
                        new ShareThread(this,text).start();
                    }
                }
                break;
            case R.id.share_clear_text:
                contentEdit.setText("");
                break;
            case R.id.share_dialog_pic_delete:
                picView.setVisibility(View.INVISIBLE);
                v.setVisibility(View.INVISIBLE);
                // The static picture is recycled and set to null, so loadShareData and onDestroy
                // no longer use it.
                sharedBitmap.recycle();
                sharedBitmap = null;
                break;
            default :
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_share);
        context = this;
        avatorPath = context.getFilesDir().getAbsolutePath() + "/shareActivity_avator.png";
        // The handler has to exist before any send callback can post to it.
        handler = new ShareResultHandler(this);
        titleIcon = (ImageView) findViewById(R.id.share_dialog_title_icon);
        contentEdit = (EditText) findViewById(R.id.share_dialog_content);
        // The listener is added before loadShareData, so its setText also updates the counter.
        contentEdit.addTextChangedListener(this);
        contentName = (TextView)findViewById(R.id.share_dialog_content_name);
        picView = (ImageView) findViewById(R.id.share_dialog_pic);
        clearButton = findViewById(R.id.share_clear_text);
        clearButton.setOnClickListener(this);
        countView  = (TextView) findViewById(R.id.share_empty_num);
        findViewById(R.id.share_dialog_title_cancel).setOnClickListener(this);
        findViewById(R.id.share_dialog_title_send).setOnClickListener(this);
        loadShareData();
        
        // Touching outside the window finishes the activity.
        this.setFinishOnTouchOutside(true);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The captured picture is released here, so each later launch needs a fresh capture.
        if(sharedBitmap != null) {
            sharedBitmap.recycle();
            sharedBitmap = null;
        }
    }
    
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent runs first so that loadShareData reads the new intent's extras rather than the
        // first one's.
        setIntent(intent);
        loadShareData();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The avatar is loaded only when logged in with a user; the task is keyed by this
        // context's hashCode.
        if(TqtHDApplication.authToken != null 
                && TqtHDApplication.authToken.getUser()!= null) {
            new ImageLoadTask(String.valueOf(context.hashCode()), 
                    TqtHDApplication.authToken.getUser().getUserPic(),
                    avatorPath, 
                    titleIcon
                    ).execute(new RequestParams[0]);
        }
        
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
