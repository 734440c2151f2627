/*
 * Base for parsed results; ApiClient sets responseString to the raw body each result was parsed
 * from.
 */
package app.http;

/**
 * 解析返回来的json数据基类
 */
public class ApiResult {

    public String responseString;
    public int error_code;
    public String error_descr;
}
