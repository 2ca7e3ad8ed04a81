package sina.mobile.tianqitonghd.cache.parser;

import java.io.InputStream;

public interface Parser {
    Object parse2(InputStream is);
}
