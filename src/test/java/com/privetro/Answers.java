/*
 * Records what a plugin answers through a JSCallback, putting one-time answers in once and
 * kept-alive answers in kept, each in arrival order. Every value is written out as JSON text and
 * parsed back, so tests compare answers as plain JSONObjects whatever type the plugin sent.
 */
package com.privetro;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.List;

/** A page's JS function: keeps what the plugin answers, as JSON. */
public class Answers implements JSCallback {

    public final List<JSONObject> once = new ArrayList<>();
    public final List<JSONObject> kept = new ArrayList<>();

    @Override
    public void invoke(Object data) {
        once.add(JSON.parseObject(JSON.toJSONString(data)));
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        kept.add(JSON.parseObject(JSON.toJSONString(data)));
    }

    /** data.code of each kept answer. */
    public List<String> codes() {
        List<String> codes = new ArrayList<>();
        for (JSONObject answer : kept) {
            // Expects every kept answer to hold a data object; an answer without one makes this
            // throw.
            codes.add(answer.getJSONObject("data").getString("code"));
        }
        return codes;
    }

    public static JSONObject json(String text) {
        return JSON.parseObject(text);
    }
}
