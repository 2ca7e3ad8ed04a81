/*
 * Picks the layer animation config that best fits the current display from an assets directory and
 * parses it, and holds process-wide static state: a paused flag and default screen dimensions.
 * loadConfig lists the directory, tries file names from most to least specific, opens the first
 * match and hands the stream to the parser. All fields and methods are static, and the singleton
 * instance carries no state of its own.
 */
package com.sina.layeranimation.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

import com.sina.layeranimation.animation.LayerAnimation;
import com.sina.layeranimation.parser.AnimationParser;
import com.sina.layeranimation.util.Logger;

public final class AnimationManager  {
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static AnimationManager instance = new AnimationManager();
	private static int screenWidth = 720;
	private static int screenHeight = 1280;
	/**
	 * Static, so one value is shared by every caller in the process.
	 */
	private static boolean paused=false;
	
	private AnimationManager() {}
	
	/**
	 * Returns null when no matching config file exists. The stream is closed even if parsing throws.
	 */
	public static LayerAnimation loadConfig(final Context context,final String configDir) throws IOException, XmlPullParserException {
		final String configFile = findConfigFile(context,configDir);
		if (configFile != null){
			final long start = System.currentTimeMillis();
			Logger.log("TQTAnimationManager", "最匹配的动画配置文件:"+configDir+"/"+configFile);
			final AnimationParser parser = new AnimationParser();
			// Opened outside the try, so if open itself throws there is no stream to close and the
			// exception reaches the caller.
			InputStream stream = context.getAssets().open(configDir+"/"+configFile);
			final LayerAnimation result;
			try {
				result = parser.parse(context,stream);
			} finally {
				stream.close();
			}
			// The measured time covers opening and parsing only, since start is taken after the
			// file lookup.
			Logger.log("TQTAnimationManager", "加载动画配置文件耗时："+(System.currentTimeMillis()-start));
			return result;
		}
		return null;
	}

	public final static AnimationManager getInstance() {
		return instance;
	}
	
	public static void setPaused(boolean pause){
		paused = pause;
	}
	
	private static boolean contains(String[] source,String s){
		// A null or empty name never matches, and null entries in source are tolerated because
		// equals is called on s.
		if (TextUtils.isEmpty(s)) return false;
		for (String a:source){
			if (s.equals(a)) return true;
		}
		return false;
	}
	
	private static String findConfigFile(Context context,String configDir){
		final String[] files = getFiles(context,configDir);
		if (files == null){
			return null;
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		final int height = dm.heightPixels;
		final int width = dm.widthPixels;
		// A square display counts as horizontal.
		final boolean horizontal = height <= width;
		{
			//检查精确推荐配置文件
			final String temp = "AnimationConfig-" + (horizontal?"horizontal":"vertical")+ Math.min(height,width) +"x"+Math.max(height,width) + ".xml";
			// Example: a 1080 wide, 1920 high display is vertical, so this tries
			// AnimationConfig-vertical1080x1920.xml; the smaller side always comes first, whatever
			// the orientation.
			if (contains(files,temp)) return temp;
		}
		{
			//检查横向或者竖向推荐配置文件
			final String temp = "AnimationConfig-" + (horizontal?"horizontal":"vertical") + ".xml";
			if (contains(files,temp)) return temp;
		}
		{
			//检查通用配置文件
			final String temp = "AnimationConfig.xml";
			if (contains(files,temp)) return temp;
		}
		// None of the three names exists, so loadConfig also returns null.
		return null;
	}

	private static String[] getFiles(Context context,String configpath) {
		try {
			// On IOException this returns null, which findConfigFile treats as no match.
			return context.getResources().getAssets().list(configpath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static boolean isPaused() {
		return paused;
	}


	/**
	 * Changes only the static values returned by getScreenWidth and getScreenHeight; nothing here
	 * reads the real display size into them.
	 */
	public static void resetDefaultSize(){
		screenWidth = 800;
		screenHeight = 1280;
	}


	public static int getScreenWidth() {
		return screenWidth;
	}


	public static int getScreenHeight() {
		return screenHeight;
	}

	
}
