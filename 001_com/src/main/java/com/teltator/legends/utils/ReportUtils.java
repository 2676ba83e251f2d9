package com.teltator.legends.utils;

import android.os.Bundle;

import base.RemoteCaller;

/**
 * 上报类
 */
public class ReportUtils {
    /**
     * 上报参数
     * @param key 上报维度 string类型
     * @param value 上报值
     */
    public static void report(String key, String value){
        // Sends a method/key/value Bundle through RemoteCaller. key and value are passed on as
        // given.
        Bundle params = new Bundle();
        params.putString("method", "report");
        params.putString("key", key);
        params.putString("value", value);
        RemoteCaller.call(params);
    }
}
