/*
 * Task lifecycle; execute refuses RUNNING and FINISHED, so each task runs once.
 */
package sina.mobile.tianqitonghd.async;

public enum TaskStatus {
   PENDING,
   RUNNING,
   FINISHED;
}
