/*
 * A Callable that also holds the argument array set by execute.
 */
package sina.mobile.tianqitonghd.async;

import java.util.concurrent.Callable;

abstract class TaskCallableBase implements Callable {
   Object[] params;
}
