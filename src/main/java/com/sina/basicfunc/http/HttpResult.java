/*
 * Request outcome; the defaults (status 500, empty data, null file) mean failure.
 */
package com.sina.basicfunc.http;

import java.io.File;

public final class HttpResult {
	public int statusCode = 500;

	public byte[] data = new byte[0];

	public File file = null;
	
}
