package app.http;

/**
 * 解析返回来的json数据基类
 */
public class ApiResult {

    public String responseString;
    /**
     * ApiClient serves and stores cached bodies only when this is greater than zero.
     */
    public int error_code;
    public String error_descr;
}
