/*
 * Runs doInBackground on a shared thread pool and returns its outcome through one static handler.
 * Each instance wraps itself in a TaskCallable and a TaskFuture. execute stores the arguments,
 * marks the task RUNNING and submits the future. TaskFuture.done posts a message, and TaskHandler
 * then calls onPostExecute or onCancelled.
 */
package sina.mobile.tianqitonghd.async;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class NormalAsyncTask {
   private static final BlockingQueue workQueue;
   private static final ThreadFactory threadFactory;
   private static final ThreadPoolExecutor executor;
   static final TaskHandler handler;
   boolean cancelled = false;
   volatile TaskStatus status;
   private final TaskCallableBase worker;
   private final FutureTask future;

   protected static void prepare() {
   }

   protected abstract Object doInBackground(Object... params);

   protected void onPostExecute(Object result) {
   }

   protected void onCancelled() {
   }

   public NormalAsyncTask() {
      this.status = TaskStatus.PENDING;
      this.worker = new TaskCallable(this);
      this.future = new TaskFuture(this, this.worker);
   }

   /**
    * Both RUNNING and FINISHED throw, so a task can be submitted only once.
    */
   public final NormalAsyncTask execute(Object ... params) {
      switch(this.status) {
      case RUNNING:
         throw new IllegalStateException("Cannot execute task: the task is already running.");
      case FINISHED:
         throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
      default:
         this.status = TaskStatus.RUNNING;
         this.worker.params = params;
         executor.execute(this.future);
         return this;
      }
   }

   public final boolean isCancelled() {
      return this.cancelled;
   }

   static {
      workQueue = new LinkedBlockingQueue(10);
      threadFactory = Executors.defaultThreadFactory();
      // Six core threads run tasks. When they are busy, up to 10 tasks wait in the queue. After
      // that, extra threads are added up to 128, and idle extras end after 1 second. A 139th
      // outstanding task is rejected by the executor.
      executor = new ThreadPoolExecutor(6, 128, 1L, TimeUnit.SECONDS, workQueue, threadFactory);
      // The no-argument Handler binds to the Looper of the thread that loads this class, normally
      // the main thread.
      handler = new TaskHandler();
   }
}
