/*
 * Holds one fade step of a layer element, parsed from key/value attributes, and lazily builds an
 * Android AlphaAnimation from its alpha pair, start offset and duration.
 */
package com.sina.layeranimation.animation;

import android.view.animation.AlphaAnimation;

public final class AlphaNode extends TimedNode {

    protected float fromAlpha;

    protected float toAlpha;

    protected AlphaAnimation animation;

    /**
     * Floor for both alpha values in setAttribute; the setters do not apply it.
     */
    protected float minAlpha = 0.0001f;

    public final float getFromAlpha() {
        return fromAlpha;
    }

    public final void setFromAlpha(float fromAlpha) {
        this.fromAlpha = fromAlpha;
    }

    @Override
    public final boolean setAttribute(String key, String value) {
        if (key.equals("startOffset")) {
            startOffset = Integer.parseInt(value);
        } else if (key.equals("duration")) {
            duration = Integer.parseInt(value);
        } else if (key.equals("fromAlpha")) {
            fromAlpha = Float.parseFloat(value);
        } else if (key.equals("toAlpha")) {
            toAlpha = Float.parseFloat(value);
        } else {
            return false;
        }
        // Clamping runs after every recognized key, so with both alphas still at their default 0,
        // setting only duration already lifts both to 0.0001.
        if (fromAlpha < minAlpha) {
            fromAlpha = minAlpha;
        }
        if (toAlpha < minAlpha) {
            toAlpha = minAlpha;
        }
        return true;
    }

    public final float getToAlpha() {
        return toAlpha;
    }

    public final void setToAlpha(float toAlpha) {
        this.toAlpha = toAlpha;
    }

    public final AlphaAnimation getAnimation() {
        // Built once; later setter calls leave the cached animation unchanged, so the alphas must
        // be final before the first call.
        if (animation == null) {
            animation = new AlphaAnimation(fromAlpha, toAlpha);
            animation.setStartOffset(startOffset);
            animation.setDuration(duration);
        }
        return animation;
    }

}
