package sina.mobile.tianqitonghd.location;

import android.content.Context;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常的处理: 把堆栈写入SD卡上的 crash.log, 再交给原来的处理器, 进程照常结束
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	private final Thread.UncaughtExceptionHandler previous;

	public CrashHandler(Context context) {
		// Captures whichever handler was the default when this object was built. Installing it
		// later does not change which handler it passes on to.
		previous = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		if (StoragePaths.isSdCardMounted()) {
			StringWriter text = new StringWriter();
			e.printStackTrace(new PrintWriter(text));
			// The process is about to end, so the file is written on this thread.
			new FileAppendTask(this, new File(StoragePaths.ensureLogDir(), "crash.log"), text.toString()).run();
		}
		// The earlier handler ends the process as usual. With none, this method just returns.
		if (previous != null) previous.uncaughtException(thread, e);
	}
}
