/*
 * Parses the upgrade XML into public fields and hidden action data, then turns that data into a
 * user action. parse walks pull-parser events: root attributes give code, model and message, and
 * the text right after intro, down, url and version tags gives the rest. performAction then uses
 * model to choose between opening the download link, opening it and fetching url into a file, or
 * opening url alone.
 */
package com.sina.basicfunc.upgrade;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.sina.basicfunc.http.DeviceUtil;
import com.sina.basicfunc.http.HttpLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class UpgradeInfo {
	public int code;
	public float version;
	public String message;
	public String intro = null;

	private int model;
	private String url;
	private String downloadUrl;
	
	private UpgradeInfo() {
	}

	public static UpgradeInfo parse(InputStream stream) throws IOException {
		// Returns null for a null stream or malformed XML; a non-numeric code, model or version
		// throws NumberFormatException to the caller.
		if (stream != null) {
			UpgradeInfo info = new UpgradeInfo();
			try {
				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(stream, null);

				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if (parser.getName().equals("root"))
							for (int i = 0; i < parser.getAttributeCount(); ++i) {
								String attrName = parser.getAttributeName(i);
								String attrValue = parser.getAttributeValue(i);
								if (attrName.equals("code"))
									info.code = Integer.parseInt(attrValue);
								else if (attrName.equals("model"))
									info.model = Integer.parseInt(attrValue);
								else if (attrName.equals("message"))
									info.message = attrValue;
							}
						else if (parser.getName().equals("intro")) {
							// Advances one event and takes its text, so only text directly after
							// the start tag is read.
							parser.next();
							info.intro = parser.getText();
						} else if (parser.getName().equals("down")) {
							parser.next();
							info.downloadUrl = parser.getText();
						} else if (parser.getName().equals("url")) {
							parser.next();
							info.url = parser.getText();
						} else if (parser.getName().equals("version")) {
							parser.next();
							info.version = Float.parseFloat(parser.getText());
						}
						break;
					default:
						break;
					}
					// Other tags are ignored, and the loop ends at END_DOCUMENT; fields never seen
					// keep 0, 0.0 or null.
					eventType = parser.next();
				}
				return info;
			} catch (XmlPullParserException e) {
			}
		}
		return null;
	}

	private static void openLink(Activity from, String url) {
		// Without mounted external storage the link is not opened; only a short toast is shown.
		if (!DeviceUtil.isSdCardMounted())
			Toast.makeText(from, "sd卡不可用", Toast.LENGTH_SHORT).show();
		else
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(url);
				intent.setData(uri);
				from.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
	}

	public final void performAction(Activity from) {
		// A model other than 1, 2 or 3, including the default 0, does nothing.
		switch (model) {
		case 1:
			openLink(from, downloadUrl);
			break;
		case 3:
			openLink(from, downloadUrl);
			// The file goes to external storage when it is mounted, else to the app cache
			// directory, and is always named tmp.html.
			File downloadDir = from.getCacheDir();
			if (DeviceUtil.isSdCardMounted())
				downloadDir = Environment.getExternalStorageDirectory();
			final File file = new File(downloadDir, "tmp.html");
			final Context context = from.getApplicationContext();
			// A click calls this on the main thread, where Android refuses network use.
			new Thread() {
				@Override
				public void run() {
					HttpLoader.downloadFile(context, url, file);
				}
			}.start();
			break;
		case 2:
			// Unlike models 1 and 3, this opens url without checking external storage.
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(url);
				intent.setData(uri);
				from.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
