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
  
  ConfigLoadTask(TQTAnimationView view, String path) {
    this.view = view;
    this.path = path;
  }
  
  @Override
  protected final Object doInBackground(Object[] params)
  {
    try
    {
      // Runs off the UI thread. On an IO or parse error, a bad number, or if no file matches, config
      // stays null.
      this.config = AnimationManager.loadConfig(this.view.getContext(),path);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    catch (XmlPullParserException e)
    {
      e.printStackTrace();
    }
    catch (NumberFormatException e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
  @Override
  protected final void onPostExecute(Object result)
  {
	  // Runs on the UI thread, so the view receives the result, possibly null, there.
	  view.loadAnimationConfig(this.config);
  }
}
