/*
 * Handles two Cordova actions whose first argument must be a JSON object with a "data" string.
 * "encode" builds a query string from data, uid, the still-encoded ukey, a token and the current
 * timestamp, and returns it passed through AesTool.encode. "decode" returns AesTool.decode of
 * data. Any failure, including a missing key, ends in the error callback.
 */
package cn.com.mibezo;

import android.util.Log;

import cn.com.mibezo.util.AesTool;

import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 加解密
 */
public class AesPlugin extends CordovaPlugin {

    private static final String TAG_AESTOOL = "aesTool";

    private static final String param1 = "id";

    private static final String param2 = "tid";

    private static final String ACTION_ENC = "encode";

    private static final String ACTION_DEC = "decode";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        try {
            // 传入的配置参数
            JSONObject options = args.getJSONObject(0);
            // 只记录参数名，不记录参数值
            Log.d(TAG_AESTOOL, "传入的配置值" + options.names());
            // 需要加解密的内容
            String data = options.getString("data");

            //加密
            if (ACTION_ENC.equals(action)) {
                // 用户名
                String uid = options.getString("uid");
                // 加密后的ukey
                String ukeyAes = options.getString("ukey");
                // 时间戳
                Long ts = new Date().getTime();
                // The token uses the millisecond timestamp integer-divided by 3 and by 5. For
                // example, ts = 1000 gives p1 "333" and p2 "200". Only the raw ts is appended to
                // the query string.
                String p1 = ts / 3 + "";
                String p2 = ts / 5 + "";
                String ukey = AesTool.decode(ukeyAes);
                // The token is the md5 of the two-argument encode of uid+ukey+p1+p2, keyed by the
                // decoded ukey, while the query string carries the still-encoded ukeyAes.
                String md5Token = AesTool.md5(AesTool.encode(uid + ukey + p1 + p2, ukey));
				String param = "";
                // Empty data drops the leading "data&" part so the string starts at "uid=".
                if (data != null && !"".equals(data)) {
                    param = data + "&uid=" + uid + "&ukey=" + ukeyAes + "&token=" + md5Token + "&ts=" + ts;
                } else {
                    param = "uid=" + uid + "&ukey=" + ukeyAes +"&token=" + md5Token + "&ts=" + ts;
                }
                String enParam = AesTool.encode(param);
                callbackContext.success(enParam);

            } else if (ACTION_DEC.equals(action)) {
                String dePara = AesTool.decode(data);
                callbackContext.success(dePara);
            }
            return true;
        } catch (Exception e) {
            // Covers missing keys and AesTool failures alike; execute then reports false after the
            // error callback.
            e.printStackTrace();
            callbackContext.error("加密/解密异常");
            return false;
        }
    }

}
