package app.http;

/**
 * 请求结果的回调接口
 *
 */
public abstract class ResponseCallback {

    /**
     * Only onSuccess and onFailure must be implemented; the other hooks do nothing by default.
     */
    public ResponseCallback() {

    }

    /**
     * 在请求执行之前调用
     */
    public void onStart() {
    }

    /**
     * 在请求执行之后调用
     */
    public void onFinish() {
    }

    /**
     * 请求被取消的时候
     */
    public void onCancel() {

    }

    /**
     * 请求成功调用
     *
     * @param data 请求成功后返回的数据
     *
     */
    public abstract void onSuccess(int statusCode,
                                   Object data);

    /**
     * 请求失败的时候调用
     *
     * @param statusCode 状态码
     * @param error      错误内容
     */
    public abstract void onFailure(int statusCode, String error);


    /**
     * 缓存命中时候调用
     */
    public void onCacheHit(Object data) {
    }
}
