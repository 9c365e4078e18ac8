// Stand-in for the Weex host's callback into JavaScript. invoke answers once and releases the
// callback; invokeAndKeepAlive answers and keeps it usable for later answers.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
