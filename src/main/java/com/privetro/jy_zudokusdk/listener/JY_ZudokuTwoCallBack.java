/*
 * Callback that receives a URL together with the scheme it matched.
 */
package com.privetro.jy_zudokusdk.listener;

public interface JY_ZudokuTwoCallBack {

    void invoke(String url,String scheme);

}
