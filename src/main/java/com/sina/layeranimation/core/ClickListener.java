package com.sina.layeranimation.core;

/**
 * 动画播放点击事件监听者
 */
public interface ClickListener {

    /**
     * 当有分层被点击的时候
     *
     * @param url 被点击的分层精灵对应的链接
     */
    public void onClick(String url);
}
