/*
 * Runnable that appends one string to a file, creating the file and its parent directories when
 * needed. Once the file exceeds 500 KB it is deleted before writing, so the log restarts. I/O
 * errors are printed and never rethrown.
 */
package sina.mobile.tianqitonghd.location;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

final class FileAppendTask implements Runnable {
	private final File file;
	final CrashHandler owner;
	private final String content;

	FileAppendTask(CrashHandler owner, File file, String content) {
		super();
		this.owner = owner;
		this.file = file;
		this.content = content;
	}

	@Override
	public final void run() {
		FileWriter writer = null;
		try {
			// start a fresh file once it grows past 500 KB
			if(file.exists() && file.length() > 500 * 1024) {
				file.delete();
			}

			if(!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}

			// Opened in append mode, so earlier content is kept unless the size check deleted the
			// file.
			writer = new FileWriter(file, true);
			writer.write(content);
			writer.flush();
		}
		catch(IOException e) {
			e.printStackTrace();
		}
		finally {
			if(writer != null) {
				try {
					writer.close();
				}
				catch(IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
