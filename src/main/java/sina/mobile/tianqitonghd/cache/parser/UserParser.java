package sina.mobile.tianqitonghd.cache.parser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import sina.mobile.tianqitonghd.cache.UserInfo;

public final class UserParser implements Parser {

    @Override
    public final Object parse2(InputStream is) {
        try {
            String jsonString;
            if (is != null) {
                byte[]bb=new byte[128];
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int len;
                while ((len = is.read(bb))>=0) {
                    baos.write(bb,0,len);
                }
                baos.flush();
                is.close();
                baos.close();
                jsonString=baos.toString();
            } else {
                jsonString = "";
            }

            JSONObject object = new JSONObject(jsonString);
            UserInfo user = new UserInfo();

            user.setUserName(object.optString("name", ""));
            user.setUserPic(object.optString("profile_image_url", ""));

            return user;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
