/*
 * Describes one API call: a path appended to the base URL, the HTTP method (set to POST here), a
 * synchronous flag, a cache lifetime in milliseconds and an optional cache key. ApiClient reads
 * these through the getters but sends only public fields as parameters, so deviceid is the only
 * field of this class that goes out.
 */
package app.http;

import android.content.Context;

import app.util.DeviceUtils;

import com.belritro.recipe.MyApplication;

import java.io.Serializable;
import java.util.HashMap;

public class ApiRequest implements Serializable {
    private String mUrlAddr;
    private String mMethod;
    private Context mContext;
    private String cacheKey;
    public String deviceid;

    // 是否同步执行请求
    private boolean isSync = false;
    // 缓存失效时间，默认1小时
    private int mSavetime = 3600000;

    public ApiRequest(Context context, String urlAddress) {
        mUrlAddr = urlAddress;
        mMethod = "POST";
        mContext = context;
    }

    public HashMap<String, Object> getCommonParams() {

        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("appver", "6309");
        params.put("openudid", DeviceUtils.getDeviceId(MyApplication.instance));//设备id
        params.put("uid", "");//当前用户id
        params.put("session", "");
        params.put("appname", "msc_android");
        params.put("device", DeviceUtils.getDeviceModel());

        return params;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public boolean isSync() {
        return isSync;
    }

    public String getMethod() {
        // Upper-cased so a lowercase method still matches ApiClient's GET check.
        return mMethod.toUpperCase();
    }

    public int getSaveTime() {
        return mSavetime;
    }

    /**
     * Also the prefix of every disk cache key.
     */
    public String getUrl() {
        return ApiConfig.baseUrl + mUrlAddr;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

}
