/*
 * Holds request settings by string key. get returns the value's toString, or null when the key is
 * absent or maps to null.
 */
package sina.mobile.tianqitonghd.async;

import java.util.HashMap;

public final class RequestParams {
   private HashMap values;

   public RequestParams() {
      this.values = null;
      this.values = new HashMap();
   }

   public final String get(String key) {
      Object value = this.values.get(key);
      return value == null?null:value.toString();
   }

   public final void put(String key, Object value) {
      this.values.put(key, value);
   }
}
