// Stand-in for the host's sniper binder (raw, as most files use it).
package com.yy.android.sniper.api.event;

public interface EventBinder {
    void bindEvent(Object target);

    void unBindEvent();
}
