/*
 * Represents one layer of a LayerAnimation: its drawable, pivot, repeat count and lists of alpha,
 * scale, rotate and translate nodes, each linked to this element when added. createAnimationSet
 * builds the layer's AnimationSet once: it first rewrites each node list's from/to pairs through
 * MatrixUtils, then adds every node's lazily built animation in alpha, scale, rotate, translate
 * order. Translate nodes depend on getBounds and the pivot, and rotate and scale nodes read the
 * pivot, so both must be set before the set is first built.
 */
package com.sina.layeranimation.animation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.animation.AnimationSet;

import com.sina.layeranimation.util.MatrixUtils;

import java.util.ArrayList;
import java.util.Iterator;

public final class LayerElement extends AnimationNode {
	
	private Context context;
	// 所属动画
	protected LayerAnimation parent;
	
	protected AnimationSet animationSet;
	
	protected int repeatCount;
	
	/**
	 * Working copy of repeatCount; set from it on parse and by LayerAnimation.startAnimations.
	 */
	protected int repeat;
	// 动画列表
	protected ArrayList alphaNodes = new ArrayList();
	
	protected ArrayList rotateNodes = new ArrayList(); 
	
	protected ArrayList scaleNodes = new ArrayList();
	
	protected ArrayList translateNodes = new ArrayList();
	// 具体描述的资源文件
	protected String drawable;

	// 动画地址
	protected String url;
	
	/**
	 * Pivot as a fraction of the layer's own size; 0.5 is the center.
	 */
	protected float pivotX = 0.5f;
	
	protected float pivotY = 0.5f;
	
	// 在父容器中的跨度
	protected RectF frame = new RectF();
	
	// 当前资源的原始大小
	protected Rect bounds;
	
	public LayerElement(Context context){
		this.context = context;
	}
	
	private void normalizeAlphaPoints() {
		// Packs each alpha node's from/to into one row, in list order, so
		// MatrixUtils.normalizeTail sees the whole sequence; the result is written back row by
		// row, so it must have at least as many rows.
		float[][] alphaPoints = new float[alphaNodes.size()][2];
		for(int i = 0; i < alphaPoints.length; i++) {
			alphaPoints[i][0] = ((AlphaNode)alphaNodes.get(i)).getFromAlpha();
			alphaPoints[i][1] = ((AlphaNode)alphaNodes.get(i)).getToAlpha();
		}
		float[][] normalizedAlphas = MatrixUtils.normalizeTail(alphaPoints);
		for(int i = 0; i < alphaPoints.length; i++) {
			((AlphaNode)alphaNodes.get(i)).setFromAlpha(normalizedAlphas[i][0]);
			((AlphaNode)alphaNodes.get(i)).setToAlpha(normalizedAlphas[i][1]);
		}
	}
	
	private void normalizeXScalePoints() {
		// Same packing for the X scale pair; Y scales go through their own pass, so X and Y are
		// normalized independently.
		float[][] xScalePoints = new float[scaleNodes.size()][2];
		for(int i = 0; i < xScalePoints.length; i++) {
			xScalePoints[i][0] = ((ScaleNode)scaleNodes.get(i)).getFromXScale();
			xScalePoints[i][1] = ((ScaleNode)scaleNodes.get(i)).getToXScale();
		}
		float[][] normalizedXScales = MatrixUtils.normalizeTail(xScalePoints);
		for(int i = 0; i < xScalePoints.length; i++) {
			((ScaleNode)scaleNodes.get(i)).setFromXScale(normalizedXScales[i][0]);
			((ScaleNode)scaleNodes.get(i)).setToXScale(normalizedXScales[i][1]);
		}
	}
	
	/**
	 * Works on the Y scale values, as normalizeXScalePoints does on the X ones.
	 */
	private void normalizeYScalePoints() {
		float[][] yScalePoints = new float[scaleNodes.size()][2];
		for(int i = 0; i < yScalePoints.length; i++) {
			yScalePoints[i][0] = ((ScaleNode)scaleNodes.get(i)).getFromYScale();
			yScalePoints[i][1] = ((ScaleNode)scaleNodes.get(i)).getToYScale();
		}
		float[][] normalizedYScales = MatrixUtils.normalizeTail(yScalePoints);
		for(int i = 0; i < yScalePoints.length; i++) {
			((ScaleNode)scaleNodes.get(i)).setFromYScale(normalizedYScales[i][0]);
			((ScaleNode)scaleNodes.get(i)).setToYScale(normalizedYScales[i][1]);
		}
	}
	
	private void normalizeRotatePoints() {
		// Rotations go through subtractLeading, like translations, while alpha and scale use
		// normalizeTail.
		float[][] rotatePoints = new float[rotateNodes.size()][2];
		for(int i = 0; i < rotatePoints.length; i++) {
			rotatePoints[i][0] = ((RotateNode)rotateNodes.get(i)).getFromDegrees();
			rotatePoints[i][1] = ((RotateNode)rotateNodes.get(i)).getToDegrees();
		}
		float[][] normalizedRotates = MatrixUtils.subtractLeading(rotatePoints);
		for(int i = 0; i < rotatePoints.length; i++) {
			((RotateNode)rotateNodes.get(i)).setFromDegrees(normalizedRotates[i][0]);
			((RotateNode)rotateNodes.get(i)).setToDegrees(normalizedRotates[i][1]);
		}
	}
	
	private void normalizeXTranslatePoints() {
		float[][] xTranslatePoints = new float[translateNodes.size()][2];
		for(int i = 0; i < xTranslatePoints.length; i++) {
			// Before this pass getFromX derives the value from fromXDelta and the layer's bounds
			// and pivot; setFromX then stores the result, so later reads return the stored value.
			xTranslatePoints[i][0] = ((TranslateNode)translateNodes.get(i)).getFromX();
			xTranslatePoints[i][1] = ((TranslateNode)translateNodes.get(i)).getToX();
		}
		float[][] normalizedXTranslates = MatrixUtils.subtractLeading(xTranslatePoints);
		for(int i = 0; i < xTranslatePoints.length; i++) {
			((TranslateNode)translateNodes.get(i)).setFromX(normalizedXTranslates[i][0]);
			((TranslateNode)translateNodes.get(i)).setToX(normalizedXTranslates[i][1]);
		}
	}
	
	private void normalizeYTranslatePoints() {
		float[][] yTranslatePoints = new float[translateNodes.size()][2];
		for(int i = 0; i < yTranslatePoints.length; i++) {
			// getFromY here uses the bounds height and pivotY the same way.
			yTranslatePoints[i][0] = ((TranslateNode)translateNodes.get(i)).getFromY();
			yTranslatePoints[i][1] = ((TranslateNode)translateNodes.get(i)).getToY();
		}
		float[][] normalizedYTranslates = MatrixUtils.subtractLeading(yTranslatePoints);
		for(int i = 0; i < yTranslatePoints.length; i++) {
			((TranslateNode)translateNodes.get(i)).setFromY(normalizedYTranslates[i][0]);
			((TranslateNode)translateNodes.get(i)).setToY(normalizedYTranslates[i][1]);
		}
	}
	
	public final AnimationSet createAnimationSet(Context context) {
		// Runs once; later calls return the same set, so node changes after the first call are not
		// picked up.
		if(animationSet == null){
			// true makes the set impose its own interpolator on every child; linear here.
			animationSet = new AnimationSet(true);
			animationSet.setInterpolator(context, android.R.anim.linear_interpolator);
			// Normalization must come before the loops below, since each node builds its animation
			// from its fields on first getAnimation and TranslateNode reads only the values these
			// passes store.
			normalizeAlphaPoints();
			normalizeXScalePoints();
			normalizeYScalePoints();
			normalizeRotatePoints();
			normalizeXTranslatePoints();
			normalizeYTranslatePoints();
			for(Iterator it = alphaNodes.iterator(); it.hasNext();) {
				AlphaNode n = (AlphaNode) it.next();
				animationSet.addAnimation(n.getAnimation());
			}
			for(Iterator it = scaleNodes.iterator(); it.hasNext();) {
				ScaleNode n = (ScaleNode) it.next();
				animationSet.addAnimation(n.getAnimation());
			}
			for(Iterator it = rotateNodes.iterator(); it.hasNext();) {
				RotateNode n = (RotateNode) it.next();
				animationSet.addAnimation(n.getAnimation());
			}
			for(Iterator it = translateNodes.iterator(); it.hasNext();) {
				TranslateNode n = (TranslateNode) it.next();
				animationSet.addAnimation(n.getAnimation());
			}
		}
		return animationSet;
	}
	
	public final String getUrl(){
		return url;
	}
	
	public final void setRepeat(int num){
		this.repeat = num;
	}
	
	public final void setFrame(RectF frame){
		this.frame = frame;
	}
	
	public final void setParent(LayerAnimation parent) {
		this.parent = parent;
	}
	
	public final boolean addAlphaNode(AlphaNode node) {
		// The node needs this link: rotate, scale and translate nodes read the pivot, and
		// translate nodes the bounds, from it when building.
		node.setParent(this);
		return alphaNodes.add(node);
	}
	
	public final boolean addRotateNode(RotateNode node) {
		node.setParent(this);
		return rotateNodes.add(node);
	}
	
	public final boolean addScaleNode(ScaleNode node) {
		node.setParent(this);
		return scaleNodes.add(node);
	}
	
	public final boolean addTranslateNode(TranslateNode node) {
		node.setParent(this);
		return translateNodes.add(node);
	}
	
	@Override
	public final boolean setAttribute(String key, String value) {
		if(key.equals("drawable")) {
			drawable = value;
		} else if(key.equals("repeatCount")){
			repeatCount = Integer.parseInt(value);
			repeat = repeatCount;
		} else if(key.equals("pivotX")){
			// Only percent values are read, e.g. "25%" gives 0.25; any other form keeps the
			// current pivot but still returns true.
			if(value.endsWith("%")){
				pivotX = Float.parseFloat(value.substring(0, value.length()-1)) * 0.01f;
			}
		} else if(key.equals("pivotY")){
			if(value.endsWith("%")){
				pivotY = Float.parseFloat(value.substring(0, value.length()-1)) * 0.01f;
			}
		} else if(key.equals("url")) {
			url = value;
		} else {
			return false;
		}
		return true;
	}
	
	public final Rect getBounds(){
		if(bounds == null){
			Resources r = context.getResources();
			// Looks up the drawable name as a drawable resource in the app package; 0 means not
			// found.
			int res_id = r.getIdentifier(drawable, "drawable", context.getPackageName());
			Rect rect = null;
			if(res_id > 0){
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Decodes only the size, no pixels; e.g. a 120x80 image gives Rect(0, 0, 120, 80).
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(r, res_id, opts);
				opts.inJustDecodeBounds = false;
				rect = new Rect(0, 0, opts.outWidth, opts.outHeight);
			}
			// Stays null when the resource is missing, so the lookup is repeated on the next call.
			bounds = rect;
		}
		return bounds;
	}
	
	public final RectF getFrame(){
		return frame;
	}
	
	public final float getPivotX(){
		return pivotX;
	}
	
	public final float getPivotY(){
		return pivotY;
	}
	
	public final String getDrawable(){
		return drawable;
	}
	
	public final int getRepeat(){
		return repeat;
	}
	
	public final int getRepeatCount(){
		return repeatCount;
	}
}
