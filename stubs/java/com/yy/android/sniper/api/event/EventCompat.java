// Stand-in for the host's sniper interface of a class whose @BusEvent handlers a binder connects.
package com.yy.android.sniper.api.event;

public interface EventCompat {
    void onEventBind();

    void onEventUnBind();
}
