/*
 * Generic reply envelope; Gson fills data with the T named by ApiClient's type token.
 */
package app.http;

/**
 * 接口返回数据的通用包装
 */

public class ApiResponse<T> {
    public int error;
    public String msg;
    public T data;
}
