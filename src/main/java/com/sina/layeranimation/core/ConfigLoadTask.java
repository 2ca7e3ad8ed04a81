package com.sina.layeranimation.core;

import android.os.AsyncTask;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

import com.sina.layeranimation.animation.LayerAnimation;

final class ConfigLoadTask extends AsyncTask
{
  LayerAnimation config = null;
  final TQTAnimationView view;
  private final String path;
  
  ConfigLoadTask(TQTAnimationView paramTQTAnimationView, String paramString) {
    this.view = paramTQTAnimationView;
    this.path = paramString;
  }
  
  @Override
  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    try
    {
      // Runs off the UI thread. On an IO or parse error, a bad number, or if no file matches, config
      // stays null.
      this.config = AnimationManager.loadConfig(this.view.getContext(),path);
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
    catch (XmlPullParserException localXmlPullParserException)
    {
      localXmlPullParserException.printStackTrace();
    }
    catch (NumberFormatException localNumberFormatException)
    {
      localNumberFormatException.printStackTrace();
    }
    return null;
  }
  
  @Override
  protected final void onPostExecute(Object paramObject)
  {
	  // Runs on the UI thread, so the view receives the result, possibly null, there.
	  view.loadAnimationConfig(this.config);
  }
}
