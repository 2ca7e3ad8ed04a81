package com.sina.layeranimation.core;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 位图提供者
 */
public interface BitmapProvider {

    /**
     * 获取动画引用的位图
     *
     * @param context       全局上下文
     * @param srcOrUrl      位图的资源名
     * @return 动画位图对象
     */
    public Bitmap getBitmap(Context context, String srcOrUrl);
}
