// Stand-in for the uni-app (Weex) runtime's JSCallback: the host program hands it to a module
// method and carries each payload back to the page's JS function.
package com.taobao.weex.bridge;

public interface JSCallback {

    /** Answers once; the page's function is released after it. */
    void invoke(Object data);

    /** Answers and keeps the page's function for further answers. */
    void invokeAndKeepAlive(Object data);
}
