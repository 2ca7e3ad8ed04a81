/*
 * Common contract for the stream parsers: each turns an InputStream into a result Object whose
 * type the caller must check.
 */
package sina.mobile.tianqitonghd.cache.parser;

import java.io.InputStream;

public interface Parser {
    Object parse(InputStream is);
}
