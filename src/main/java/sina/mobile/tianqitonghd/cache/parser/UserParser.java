/*
 * Reads a JSON user record from a stream into a UserInfo holding the name and profile image URL,
 * each defaulting to an empty string when absent. Read or JSON errors print a stack trace and
 * return null rather than a ParseError.
 */
package sina.mobile.tianqitonghd.cache.parser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import sina.mobile.tianqitonghd.cache.UserInfo;

public final class UserParser implements Parser {

    @Override
    public final Object parse(InputStream is) {
        try {
            String jsonString;
            // A null stream becomes an empty string, which JSONObject rejects, so the method then
            // returns null.
            if (is != null) {
                byte[]buffer=new byte[128];
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int len;
                // Copies up to 128 bytes at a time until read returns -1; the streams are closed
                // here only when every read succeeds.
                while ((len = is.read(buffer))>=0) {
                    out.write(buffer,0,len);
                }
                out.flush();
                is.close();
                out.close();
                // toString decodes the collected bytes with the platform default charset.
                jsonString=out.toString();
            } else {
                jsonString = "";
            }

            JSONObject json = new JSONObject(jsonString);
            UserInfo user = new UserInfo();

            user.setUserName(json.optString("name", ""));
            user.setUserPic(json.optString("profile_image_url", ""));

            return user;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
