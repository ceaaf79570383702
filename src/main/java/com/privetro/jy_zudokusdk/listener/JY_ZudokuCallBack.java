/*
 * Callback that receives a single string value.
 */
package com.privetro.jy_zudokusdk.listener;

public interface JY_ZudokuCallBack {

    void invoke(String value);

}
