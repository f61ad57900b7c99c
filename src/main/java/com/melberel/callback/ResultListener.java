package com.melberel.callback;

/**
 * Single-method listener that receives one result of type T, with no separate error path.
 */
public interface ResultListener<T> {
    /**
     * 返回返回结果
     *
     * @param data 数据对象
     */
    void onResult(T data);
}
