package com.sina.layeranimation.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sina.mobile.tianqitonghd.TestSupport.waitFor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.sina.layeranimation.animation.LayerAnimation;
import com.sina.layeranimation.animation.LayerElement;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class TQTAnimationViewTest {
  private TQTAnimationView view;
  private final Canvas canvas = new Canvas(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888));

  @Before
  public void setUp() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // Fixes the 800x1280 design size that the tap test's 0.4 scale depends on.
    AnimationManager.resetDefaultSize();
    view = new TQTAnimationView(activity);
    activity.setContentView(view);
    // Robolectric leaves the window's visibility GONE; the system shows it with this call.
    view.dispatchWindowVisibilityChanged(View.VISIBLE);
    view.loadAnimation("weather_default");
    waitForReset();
  }

  @After
  public void tearDown() {
    // paused is static, so a test that sets it would otherwise freeze every later test.
    AnimationManager.setPaused(false);
  }

  @Test
  public void loadedAnimationPlaysStopsWhenHiddenAndPlaysAgainWhenShown() throws Exception {
    assertEquals("weather_default", view.currentAnimation.getName());
    RectF before = frameAfter(Duration.ofSeconds(1));
    // Frames a second apart must differ, which shows the element moves with the clock.
    assertNotEquals(before, frameAfter(Duration.ofSeconds(2)));

    view.dispatchWindowVisibilityChanged(View.GONE);
    assertFalse(view.isPlaying());
    // Hiding the window unloads the animation rather than only stopping the drawing.
    assertTrue(view.currentAnimation.isUnloaded());

    view.dispatchWindowVisibilityChanged(View.VISIBLE);
    waitForReset();
    assertTrue(view.currentAnimation.isLoaded());
    // Each call advances the clock, so two equal steps must still give different frames.
    assertNotEquals(frameAfter(Duration.ofSeconds(1)), frameAfter(Duration.ofSeconds(1)));
  }

  @Test
  public void pausingFreezesTheElementsAtTheirFirstFrame() {
    AnimationManager.setPaused(true);
    assertEquals(frameAfter(Duration.ofSeconds(1)), frameAfter(Duration.ofSeconds(2)));
  }

  @Test
  public void unknownFolderOrBadValueKeepsTheAnimationPlaying() throws Exception {
    LayerAnimation playing = view.currentAnimation;
    // An exception that escapes a thread is what kills an Android app.
    List<Throwable> crashes = new ArrayList<>();
    Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
    // Replaced so that any exception escaping the worker is recorded instead of ending the test
    // run.
    Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    for (String folder : new String[] {"no_such_animation", "bad_value"}) {
      ConfigLoadTask task = new ConfigLoadTask(view, folder);
      task.execute();
      waitFor(() -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);
      // A missing folder and an unparsable value both leave config null, and the old animation
      // keeps playing.
      assertNull(task.config);
      assertEquals(List.of(), crashes);
      assertSame(playing, view.currentAnimation);
      assertTrue(view.isPlaying());
    }
    // Put back so that later tests handle uncaught exceptions normally.
    Thread.setDefaultUncaughtExceptionHandler(previous);
  }

  /** The reset that starts the elements' timing runs on a worker thread and ends by stamping the time. */
  private void waitForReset() throws InterruptedException {
    // Zeroed first so the wait cannot pass on a timestamp left over from an earlier reset.
    view.fpsTimestamp = 0;
    waitFor(() -> view.isPlaying() && view.fpsTimestamp != 0);
  }

  /** Moves the clock on, draws one frame and gives the moving element's place on the canvas. */
  private RectF frameAfter(Duration time) {
    ShadowSystemClock.advanceBy(time);
    view.draw(canvas);
    // The real time a draw takes shortens the frame loop's delay; on the paused clock it must not
    // shorten it to nothing.
    view.lastDrawDuration = 0;
    // Index 1 is taken as the moving element in every config these tests load.
    LayerElement moving = (LayerElement) view.currentAnimation.getElements().get(1);
    assertNotNull(moving.getFrame());
    return new RectF(moving.getFrame());
  }

  @Test
  public void tapOnTheScaledViewReachesTheElementDrawnThere() {
    List<String> urls = new ArrayList<>();
    view.setClickListener(urls::add);
    RectF moving = frameAfter(Duration.ofSeconds(1));
    // The 320x470 view shows the 800x1280 design at 0.4, bottom aligned, so 42 px are cut at the top.
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
        moving.centerX() * 0.4f, moving.centerY() * 0.4f - 42, 0));
    assertEquals(List.of("http://weather.example/"), urls);
  }

  @Test
  public void repeatCountsReplayTheElementAndTheAnimationThenStop() throws Exception {
    // The restart's worker runs at once, so no frame is drawn before it has restarted the timing.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    view.loadAnimation("repeat_once");
    waitForReset();
    // The element and the whole animation each repeat once: four passes of one second.
    int passes = 0;
    float last = Float.MAX_VALUE;
    // Capped at 100 frames, 10 s of clock, so an animation that never stops fails the test instead
    // of hanging it.
    for (int i = 0; i < 100 && view.isPlaying(); i++) {
      float left = frameAfter(Duration.ofMillis(100)).left;
      // Runs the posted repeat and frame tasks before the next frame is drawn.
      shadowOf(Looper.getMainLooper()).idle();
      // A jump back to the left marks a new pass. The first frame counts as one, because last
      // starts at the maximum.
      if (left < last) passes++;
      last = left;
    }
    assertEquals(4, passes);
    assertFalse(view.isPlaying());
  }
}
