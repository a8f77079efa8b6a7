// Stand-in for the host's core accessor; reads the one registry of ICoreManagerBase.
package com.yymobile.core;

public class CoreManager {
    public static <T> T getCore(Class<T> cls) {
        return ICoreManagerBase.getCore(cls);
    }
}
