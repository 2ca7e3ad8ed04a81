/*
 * Custom view that plays a LayerAnimation. It draws a background bitmap and then the animated
 * element bitmaps, scaled to cover the view and offset by a gravity rule. onDraw sets a drawing
 * flag. While the flag is set, requests to load, start, restart or stop are collapsed into one
 * pending AnimationMessage, which is posted to the handler once the frame ends. When an animation
 * replaces another, the old one stays as the new one's parent and is cross-faded out over several
 * frames. Visibility changes start or stop playback. Touches are mapped back into animation
 * coordinates to report the clicked element's url.
 */
package com.sina.layeranimation.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.sina.layeranimation.animation.LayerAnimation;
import com.sina.layeranimation.animation.LayerElement;
import com.sina.layeranimation.util.Logger;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 动画展现视图
 */
public class TQTAnimationView extends View {

    private static final String TAG = "TQTAnimationView";

    /** 画笔 **/
    private Paint bitmapPaint = new Paint();
    private Paint textPaint = new Paint();

    /** 事件处理 **/
    Handler handler = new Handler();
    /**
     * Per-frame task. stopAnimation removes it from the handler so no further frames are
     * scheduled.
     */
    final Runnable frameRunnable = new FrameLoop(this);

    /** 动画的相对位置，默认水平居中、底部对齐 **/
    private int gravity = 34;

    /** 动画当前状态 **/
    private int state = STATE_BACKGROUND;
    /**
     * The only state value named here. Any other state makes onDraw finish the previous animation
     * at once, with no cross-fade.
     */
    private static final int STATE_BACKGROUND = 0;

    /** 切换动画时使用的读写锁 **/
    static ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    /** 正在绘制 **/
    boolean drawing;
    /** 绘制时间 **/
    long lastDrawDuration;
    /** 视图是否可见。在视图不可见时，停止动画绘制 **/
    boolean visible;
    /** 视图停止动画绘制 **/
    boolean stopped;

    /** 动画色块相关配置信息 **/
    LayerAnimation currentAnimation;
    /** 当前动画的缩放比例 **/
    private float scale;
    /**
     * Size of the scaled animation area in view pixels, set by onSizeChanged. It can exceed the
     * view, and the excess is what the gravity offsets shift by.
     */
    private float scaledWidth, scaledHeight;
    /** 视图大小 **/
    private int viewWidth, viewHeight;

    /** alpha值 **/
    int alphaValue = 0x00;
    /** alpha变化的步伐 **/
    private float alphaStep = 50f;

    /** 待处理的消息队列 **/
    private AnimationMessage pendingMessage;

    /** 全局动画样式配置管理类 **/
    AnimationManager displayConfig = AnimationManager.getInstance();
    /** 绘制画笔的滤镜 **/
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
            | Paint.FILTER_BITMAP_FLAG);

    /** 底层回调 **/
    AnimationCallback callback;

    /** 点击事件监听者 **/
    private ClickListener clickListener;

    /** 当前帧率 */
    int frameCount;
    /**
     * Frames per second shown in the debug overlay, recomputed at most once per second.
     */
    private int fps;
    /**
     * Start of the current fps measuring window.
     */
    long fpsTimestamp;

    /**
     * 视图初始化入口
     *
     * @param context 全局上下文
     */
    public TQTAnimationView(Context context) {
        this(context, null);
    }

    /**
     * 视图初始化入口
     *
     * @param context 全局上下文
     * @param attrs   自定义属性集
     */
    public TQTAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 视图初始化入口
     *
     * @param context      全局上下文
     * @param attrs        自定义属性集
     * @param defStyleAttr 默认的布局入口
     */
    public TQTAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 绘制当前任务
     *
     * @param canvas    动画绘制的canvas
     * @param animation 动画配置信息
     */
    private void drawCurrentBitmap(Canvas canvas, LayerAnimation animation) {
        // Draws at the origin of animation space. The translate and scale already applied by
        // onDraw place it in the view. A null or recycled bitmap is skipped.
        Bitmap bm = animation.getBackgroundBitmap();
        if (bm != null && !bm.isRecycled()) {
            canvas.drawBitmap(bm, 0, 0, bitmapPaint);
        }
    }

    /**
     * 切换到新的动画，正在绘制时加入消息队列稍后处理
     *
     * @param animation 新的动画
     */
    void loadAnimationConfig(LayerAnimation animation) {
        // A null animation, or one equal to the current animation, is ignored.
        if (animation != null && !animation.equals(currentAnimation)) {
            ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
            writeLock.lock();
            try {
                // Inside onDraw the switch is deferred as message type 4 and replayed after the
                // frame. The early return still releases the write lock through finally.
                if (drawing) {
                    queueMessage(new AnimationMessage(this, 4, animation));
                    return;
                }
                // The old animation's own parent is cleared before it becomes the new parent. The
                // chain then stays one level deep: new points to old, and old points to nothing.
                if (currentAnimation != null) {
                    currentAnimation.setParent(null);
                }
                animation.setParent(currentAnimation);
                if (currentAnimation != null) {
                    Logger.log(TAG, "上一个动画:" + currentAnimation.getName());
                }
                currentAnimation = animation;
                currentAnimation.loadResources(getContext());
                if (currentAnimation != null) {
                    Logger.log(TAG, "当前动画:" + currentAnimation.getName());
                }
                // Zero alpha restarts the cross-fade that onDraw steps up each frame.
                alphaValue = 0;
                if (callback != null) {
                    // 回调接口暂无可通知的方法
                }
                // While the window is hidden, playback waits for onWindowVisibilityChanged to
                // start it.
                if (visible) {
                    startAnimation(currentAnimation);
                }
            } finally {
                writeLock.unlock();
            }
        }
    }

    /**
     * 加入消息队列
     *
     * @param msg 消息
     */
    private void queueMessage(AnimationMessage msg) {
        // Only one message is kept, and a higher type replaces a lower one: 4 load, 3 stop, 2
        // start, 1 restart. Queuing start (2) and then stop (3) keeps stop. Queuing stop and then
        // restart keeps stop.
        if (pendingMessage == null) {
            pendingMessage = msg;
        } else if (msg.type > pendingMessage.type) {
            pendingMessage = msg;
        }
    }

    /**
     * 绘制动画精灵
     *
     * @param canvas    动画绘制的canvas
     * @param animation 动画配置信息
     */
    private boolean drawElements(Canvas canvas, LayerAnimation animation) {
        // Becomes false as soon as any element is still running or was restarted. It stays true
        // only when every drawn element has ended with no repeats left, or when no element bitmap
        // is drawable.
        boolean result = true;
        // This alpha may be the cross-fade alpha set by onDraw. Each element's own alpha is
        // multiplied into it and the original is restored at the end.
        int orignAlpha = bitmapPaint.getAlpha();
        ArrayList<LayerElement> elements = animation.getElements();
        Bitmap[] elementBitmaps = animation.getElementBitmaps();
        if (elementBitmaps != null) {
            // One timestamp is used for all elements, so they advance in step within the frame.
            long time = AnimationUtils.currentAnimationTimeMillis();
            for (int i = 0, N = elements.size(); i < N; i++) {
                LayerElement el = elements.get(i);
                Bitmap bm = elementBitmaps[i];
                if (bm != null && !bm.isRecycled()) {
                    // The element builds its animation set once and keeps it, so the reset below
                    // replays that same set on the next frames.
                    Animation anim = el.createAnimationSet(getContext());
                    anim.initialize(bm.getWidth(), bm.getHeight(), AnimationManager.getScreenWidth(),
                            AnimationManager.getScreenHeight());
                    Transformation trn = new Transformation();
                    // 当在开启动画序列化播放时，把动画播放时间归零
                    if (!AnimationManager.isPaused()) {
                        anim.getTransformation(time, trn);
                    } else {
                        // While AnimationManager reports paused, every element is evaluated at
                        // time 0, so the view shows the same pose each frame.
                        anim.getTransformation(0, trn);
                    }
                    float alpha = trn.getAlpha();
                    // With a paint alpha of 200 and an element alpha of 0.5, the element is drawn
                    // at round(200 * 0.5) = 100.
                    bitmapPaint.setAlpha(Math.round(orignAlpha * alpha));
                    Matrix matrix = trn.getMatrix();
                    // The bitmap rectangle, mapped through the element's matrix, is stored with
                    // setFrame. onTouchEvent hit-tests against these bounds.
                    RectF bounds = new RectF(0, 0, bm.getWidth(), bm.getHeight());
                    matrix.mapRect(bounds);
                    el.setFrame(bounds);
                    canvas.drawBitmap(bm, matrix, bitmapPaint);
                    if (anim.hasEnded()) {
                        int repeat = el.getRepeat();
                        // When the element's animation has ended, a repeat of INFINITE restarts
                        // it, a positive count is decremented and restarted, and 0 leaves it
                        // ended. For example, a repeat of 2 plays three times in total.
                        if (repeat == Animation.INFINITE) {// -1 表示一直重复
                            anim.reset();
                            anim.setStartTime(AnimationUtils.currentAnimationTimeMillis());
                            result = false;
                        } else if (repeat > 0) {
                            repeat--;
                            el.setRepeat(repeat);
                            anim.reset();
                            anim.setStartTime(AnimationUtils.currentAnimationTimeMillis());
                            result = false;
                        }
                    } else {
                        result = false;
                    }
                }
            }
        } else {
            // Without element bitmaps the animation is not treated as finished, so onDraw does not
            // move it to restart or stop.
            result = false;
        }
        // Restoring the alpha keeps later draws in the frame from inheriting the last element's
        // alpha.
        bitmapPaint.setAlpha(orignAlpha);
        return result;
    }

    /**
     * 回收动画引用过的图片
     *
     * @param desc 解析的动画描写
     */
    private static void recycleAnimation(LayerAnimation desc) {
        if (desc != null) {
            desc.recycleBitmaps();
        }
    }

    /**
     * 开始播放动画
     */
    final void startAnimation(LayerAnimation animation) {
        if (drawing) {
            // Queued as type 2 while drawing.
            queueMessage(new AnimationMessage(this, 2, null));
        } else if (animation != null) {
            new ResetTask(this, animation).execute();
        }
    }

    /**
     * 重新开始播放动画
     */
    final void restartAnimation(LayerAnimation animation) {
        if (drawing) {
            // Queued as type 1 while drawing. Restart has the lowest priority, so any other
            // pending request wins over it.
            queueMessage(new AnimationMessage(this, 1, null));
        } else if (animation != null) {
            new RepeatTask(this, animation).execute();
        }
    }

    /**
     * 结束播放动画
     */
    final void stopAnimation(LayerAnimation animation) {
        if (drawing) {
            // Queued as type 3 while drawing.
            queueMessage(new AnimationMessage(this, 3, null));
        } else if (animation != null) {
            // Setting stopped makes isPlaying false. Removing the frame callback ends the loop,
            // and the animation's bitmaps are then recycled.
            stopped = true;
            handler.removeCallbacks(frameRunnable);
            recycleAnimation(animation);
        }
    }

    /** 动画重置后的通知, 回调接口暂无可通知的方法 */
    static void onAnimationReset(LayerAnimation animation) {
    }

    /** 动画重复后的通知, 回调接口暂无可通知的方法 */
    static void onAnimationRepeat(LayerAnimation animation) {
    }

    /**
     * 结束定时器
     */
    private static void finishAnimation(LayerAnimation animation) {
        if (animation != null) {
            // The animation is deactivated before its bitmaps are recycled. Used for the previous
            // animation once the cross-fade completes.
            animation.deactivate();
            recycleAnimation(animation);
        }
    }

    /**
     * 重置状态机
     */
    public final void resetState() {
        // Returns onDraw to the cross-fade behaviour for the next transition.
        state = STATE_BACKGROUND;
    }

    /**
     * 注册点击事件监听者
     *
     * @param clickListener 注册的点击事件监听者
     */
    public final void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 本地加载动画
     *
     * @param foldName 加载动画的文件夹
     */
    public final void loadAnimation(String foldName) {
        // The folder name goes to ConfigLoadTask. This method does not load or switch anything
        // itself.
        new ConfigLoadTask(this, foldName).execute();
    }

    /**
     * 返回视图中是否有动画正在播放
     *
     * @return 是或否
     */
    public final boolean isPlaying() {
        // True only when an animation is present and not unloaded, stop was not requested, and the
        // window is visible.
        return currentAnimation != null && !currentAnimation.isUnloaded() && !stopped && visible;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Set before any drawing, so animation requests made during this frame, including the
        // restart or stop chosen below, are queued instead of run at once.
        drawing = true;
        long startTime = System.currentTimeMillis();
        boolean finished = false;
        canvas.setDrawFilter(drawFilter);
        try {
            {
                // Full opacity is set for the black fill. This also resets any cross-fade alpha
                // left from the previous frame.
                bitmapPaint.setColor(Color.BLACK);
                bitmapPaint.setStyle(Paint.Style.FILL);
                bitmapPaint.setAlpha(255);
                canvas.drawRect(0, 0, viewWidth, viewHeight, bitmapPaint);
            }
            if (currentAnimation != null) {
                canvas.save();
                // 计算坐标偏移量，使动画按对齐方式显示
                switch (gravity) {
                    case 5:// 左上
                        canvas.translate(0, 0);
                        break;
                    case 6:// 左下
                        canvas.translate(0, -(scaledHeight - viewHeight));
                        break;
                    case 9:// 右上
                        canvas.translate(-(scaledWidth - viewWidth), 0);
                        break;
                    case 10:// 右下
                        canvas.translate(-(scaledWidth - viewWidth), -(scaledHeight - viewHeight));
                        break;
                    case 20:// 左侧垂直居中
                        canvas.translate(0, -(scaledHeight - viewHeight) / 2f);
                        break;
                    case 24:// 右侧垂直居中
                        canvas.translate(-(scaledWidth - viewWidth), -(scaledHeight - viewHeight) / 2f);
                        break;
                    case 33:// 水平居中顶部
                        canvas.translate(-(scaledWidth - viewWidth) / 2f, 0);
                        break;
                    case 34:// 水平居中底部
                        canvas.translate(-(scaledWidth - viewWidth) / 2f, -(scaledHeight - viewHeight));
                        break;
                    case 48:
                    case 64:// 居中
                        canvas.translate(-(scaledWidth - viewWidth) / 2f,
                                -(scaledHeight - viewHeight) / 2f);
                        break;
                    default:
                        break;
                }
                // Scaling after the translation means the offsets are in view pixels, while all
                // drawing below is in unscaled animation coordinates.
                canvas.scale(scale, scale);
                if (currentAnimation != null && currentAnimation.isActive()) {// 正在动画中
                    LayerAnimation from = currentAnimation.getParent();
                    if (from != null && from.isActive()) {
                        switch (state) {
                            case STATE_BACKGROUND:
                                boolean isDither = bitmapPaint.isDither();
                                bitmapPaint.setDither(true);
                                drawCurrentBitmap(canvas, from);
                                bitmapPaint.setDither(isDither);
                                // The old animation's elements keep moving only until the new
                                // animation reports it is loaded.
                                if (!currentAnimation.isLoaded()) {
                                    drawElements(canvas, from);
                                }
                                // 逐步提高新动画的不透明度，完全不透明后结束上一个动画
                                if (alphaValue < 0xff) {
                                    alphaValue += alphaStep;
                                    bitmapPaint.setAlpha(Math.min(0xff, alphaValue));
                                } else {
                                    finishAnimation(from);
                                }
                                break;
                            default:
                                finishAnimation(from);
                                break;
                        }
                    }
                    // This paint alpha still carries the cross-fade value, so the new background
                    // and elements fade in with it.
                    boolean isDither = bitmapPaint.isDither();
                    bitmapPaint.setDither(true);
                    drawCurrentBitmap(canvas, currentAnimation);
                    bitmapPaint.setDither(isDither);
                    finished = drawElements(canvas, currentAnimation);
                }
                canvas.restore();
                // A finished pass repeats in the same way as elements: INFINITE restarts, a
                // positive count is decremented and restarted, and 0 stops. Because drawing is
                // still true here, each request is only queued.
                if (finished) {
                    int repeat = currentAnimation.getRepeat();
                    if (repeat == Animation.INFINITE) {// -1 表示一直重复
                        restartAnimation(currentAnimation);
                    } else if (repeat > 0) {
                        repeat--;
                        currentAnimation.setRepeat(repeat);
                        restartAnimation(currentAnimation);
                    } else {
                        stopAnimation(currentAnimation);
                    }
                }
            }
            if (Logger.debugEnabled) {
                frameCount++;
                long currentTime = System.currentTimeMillis();
                // Example: 90 frames over 1500 ms gives round(90 / 1.5) = 60 fps.
                long interval = currentTime - fpsTimestamp;
                if (interval > 1000) {
                    fps = Math.round(frameCount / (interval / 1000f));
                    fpsTimestamp = currentTime;
                    frameCount = 0;
                }
                textPaint.setColor(Color.WHITE);
                textPaint.setTextSize(24f);
                canvas.drawText("fps: " + fps, getWidth() - 100, getHeight() - 120, textPaint);

                // The text is drawn a second time, in black and offset by one pixel, so the label
                // contrasts on both light and dark backgrounds.
                textPaint.setColor(Color.BLACK);
                textPaint.setTextSize(24f);
                canvas.drawText("fps: " + fps, getWidth() - 101, getHeight() - 121, textPaint);
            }
        } catch (Throwable e) {
        }
        // Any Throwable from drawing is swallowed above, so this is reached and the drawing flag
        // is always cleared. A pending request is posted rather than run here, so it executes
        // after onDraw returns.
        drawing = false;
        if (pendingMessage != null) {
            final AnimationMessage msg = pendingMessage;
            pendingMessage = null;
            handler.post(new MessageRunnable(this, msg));
        }
        long endTime = System.currentTimeMillis();
        // Measures only the time spent in this onDraw call.
        lastDrawDuration = endTime - startTime;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Logger.log(TAG, "onSizeChanged " + w + "x" + h);
        viewWidth = w;
        viewHeight = h;
        // The scale covers the view: the larger ratio wins, so one side fits and the other
        // overflows. In landscape the screen dimensions are swapped. Example: a 1080x1920 screen
        // and a 1080x1600 view give scale max(1.0, 0.833) = 1, so the area is 1080x1920.
        if (viewWidth > viewHeight) {
            scale = Math.max(viewWidth * 1F / AnimationManager.getScreenHeight(), viewHeight * 1F
                    / AnimationManager.getScreenWidth());
            scaledWidth = scale * AnimationManager.getScreenHeight();
            scaledHeight = scale * AnimationManager.getScreenWidth();
        } else {
            scale = Math.max(viewWidth * 1F / AnimationManager.getScreenWidth(), viewHeight * 1F
                    / AnimationManager.getScreenHeight());
            scaledWidth = scale * AnimationManager.getScreenWidth();
            scaledHeight = scale * AnimationManager.getScreenHeight();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is examined. Returning false leaves the rest of the gesture undelivered
        // to this view.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The offset is the inverse of the onDraw translation, and dividing by the scale
                // moves the point into unscaled animation coordinates.
                if (currentAnimation != null) {
                    // Each offset is the negation of the onDraw translation for the same gravity.
                    switch (gravity) {// 纠正原始的位移
                        case 5:
                            event.offsetLocation(0, 0);
                            break;
                        case 6:
                            event.offsetLocation(0, scaledHeight - viewHeight);
                            break;
                        case 9:
                            event.offsetLocation(scaledWidth - viewWidth, 0);
                            break;
                        case 10:
                            event.offsetLocation(scaledWidth - viewWidth, scaledHeight - viewHeight);
                            break;
                        case 20:
                            event.offsetLocation(0, (scaledHeight - viewHeight) / 2f);
                            break;
                        case 24:
                            event.offsetLocation(scaledWidth - viewWidth, (scaledHeight - viewHeight) / 2f);
                            break;
                        case 33:
                            event.offsetLocation((scaledWidth - viewWidth) / 2f, 0);
                            break;
                        case 34:
                            event.offsetLocation((scaledWidth - viewWidth) / 2f, scaledHeight - viewHeight);
                            break;
                        case 48:
                        case 64:
                            event.offsetLocation((scaledWidth - viewWidth) / 2f,
                                    (scaledHeight - viewHeight) / 2f);
                            break;
                        default:
                            break;
                    }
                    // After the offset, dividing by scale puts the point in the same space as the
                    // frames stored by drawElements.
                    event.setLocation(event.getX() / scale, event.getY() / scale);
                    ArrayList<LayerElement> elements = currentAnimation.getDrawableElements();
                    // The search runs from the last element backward and the first frame
                    // containing the point wins. Without a listener the search continues and the
                    // touch is not consumed.
                    for (int i = elements.size() - 1; i >= 0; i--) {
                        LayerElement el = elements.get(i);
                        if (el.getFrame().contains(event.getX(), event.getY())) {
                            if (clickListener != null) {
                                clickListener.onClick(el.getUrl());
                                return true;
                            }
                        }
                    }
                }
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // 标识视图可见
        if (visibility == View.VISIBLE) {
            Logger.log(TAG, "onWindowVisibilityChanged true");
            // Becoming visible starts the current animation. Becoming hidden stops it and recycles
            // its bitmaps.
            visible = true;
            startAnimation(currentAnimation);
        } else {
            Logger.log(TAG, "onWindowVisibilityChanged false");
            visible = false;
            stopAnimation(currentAnimation);
        }
    }
}
