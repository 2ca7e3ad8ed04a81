/*
 * Carries one task outcome: a status code, the task that produced it and a payload. The task
 * constructor starts with code -1; the no-argument one leaves code 0 and a null task.
 */
package sina.mobile.tianqitonghd.async;

public final class ResponseData {
   private int code;
   private CallbackTask task;
   private Object data;

   public ResponseData() {
   }

   public ResponseData(CallbackTask task) {
      this.code = -1;
      this.task = task;
      this.data = null;
   }

   public final CallbackTask getTask() {
      return this.task;
   }

   public final void setCode(int code) {
      this.code = code;
   }

   public final void setData(Object data) {
      this.data = data;
   }

   public final Object getData() {
      return this.data;
   }
}
