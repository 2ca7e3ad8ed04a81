/*
 * Pairs a task with the values one message carries to TaskHandler.
 */
package sina.mobile.tianqitonghd.async;

final class TaskResult {
   final NormalAsyncTask task;
   final Object[] data;

   TaskResult(NormalAsyncTask task, Object ... data) {
      this.task = task;
      this.data = data;
   }
}
