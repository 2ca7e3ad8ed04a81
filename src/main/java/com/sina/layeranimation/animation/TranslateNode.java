/*
 * Holds one move step of a layer element and lazily builds an absolute TranslateAnimation. Raw
 * deltas come from attributes; the getters shift them by the element's size times its pivot until
 * a resolved value is stored through a setter.
 */
package com.sina.layeranimation.animation;

import android.view.animation.TranslateAnimation;

public final class TranslateNode extends TimedNode {
	
	protected float fromXDelta;
	
	protected float toXDelta;
	
	protected float fromYDelta;
	
	protected float toYDelta;
	
	protected TranslateAnimation animation;
	
	/**
	 * Integer.MIN_VALUE marks a coordinate not yet resolved; getters fall back to the derived
	 * value while the field holds it.
	 */
	protected float resolvedFromX = Integer.MIN_VALUE;
	
	protected float resolvedToX = Integer.MIN_VALUE;
	
	protected float resolvedFromY = Integer.MIN_VALUE;
	
	protected float resolvedToY = Integer.MIN_VALUE;
	
	public final float getFromX() {
		// E.g. fromXDelta 30, bounds width 200, pivotX 0.5: 30 - 200 * 0.5 = -70.
		return resolvedFromX != Integer.MIN_VALUE ? resolvedFromX : fromXDelta - parent.getBounds().width() * parent.getPivotX();
	}
	
	public final void setFromX(float fromX) {
		resolvedFromX = fromX;
	}
	
	@Override
	public final boolean setAttribute(String key, String value) {
		if(key.equals("startOffset")) {
			startOffset = Integer.parseInt(value);
		} else if(key.equals("duration")) {
			duration = Integer.parseInt(value);
		} else if(key.equals("fromXDelta")) {
			fromXDelta = Float.parseFloat(value);
		} else if(key.equals("toXDelta")) {
			toXDelta = Float.parseFloat(value);
		} else if(key.equals("fromYDelta")) {
			fromYDelta = Float.parseFloat(value);
		} else if(key.equals("toYDelta")) {
			toYDelta = Float.parseFloat(value);
		} else {
			return false;
		}
		return true;
	}
	
	public final float getToX() {
		return resolvedToX != Integer.MIN_VALUE ? resolvedToX : toXDelta - parent.getBounds().width() * parent.getPivotX();
	}
	
	public final void setToX(float toX) {
		resolvedToX = toX;
	}
	
	public final float getFromY() {
		return resolvedFromY != Integer.MIN_VALUE ? resolvedFromY : fromYDelta - parent.getBounds().height() * parent.getPivotY();
	}
	
	public final void setFromY(float fromY) {
		resolvedFromY = fromY;
	}
	
	public final float getToY() {
		// Y uses the bounds height and pivotY.
		return resolvedToY != Integer.MIN_VALUE ? resolvedToY : toYDelta - parent.getBounds().height() * parent.getPivotY();
	}
	
	public final void setToY(float toY) {
		resolvedToY = toY;
	}
	
	public final TranslateAnimation getAnimation() {
		if(animation == null) {
			// Uses only the resolved fields, so setFromX, setToX, setFromY and setToY must run
			// first, as LayerElement.createAnimationSet does through its normalize passes.
			animation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, resolvedFromX, TranslateAnimation.ABSOLUTE, resolvedToX, TranslateAnimation.ABSOLUTE, resolvedFromY, TranslateAnimation.ABSOLUTE, resolvedToY);
			animation.setStartOffset(startOffset);
			animation.setDuration(duration);
		}
		return animation;
	}

}
