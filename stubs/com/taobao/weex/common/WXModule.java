// Stand-in for the Weex host's module base class (the host program is not served by any registry).
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public class WXModule {
    /** The page instance this module serves; the host sets it before any @JSMethod call. */
    public WXSDKInstance mWXSDKInstance;
}
