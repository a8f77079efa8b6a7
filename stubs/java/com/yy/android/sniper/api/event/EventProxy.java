// Stand-in for the host's sniper binder base that the X$$EventBinder classes extend: they subscribe
// mProjectConsumer to RxBus in bindEvent and route events in projectEventConsume; unBindEvent drops them.
package com.yy.android.sniper.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public abstract class EventProxy<T extends EventCompat> implements EventBinder {
    protected final AtomicBoolean invoke = new AtomicBoolean(false);
    protected T target;
    protected final List<Disposable> mSniperDisposableList = new ArrayList<>();
    protected final Consumer<Object> mProjectConsumer = this::projectEventConsume;

    public abstract void bindEvent(T target);

    public abstract void projectEventConsume(Object event);

    @SuppressWarnings("unchecked")
    @Override
    public void bindEvent(Object target) {
        bindEvent((T) target);
    }

    @Override
    public void unBindEvent() {
        if (invoke.compareAndSet(true, false)) {
            for (Disposable d : mSniperDisposableList) d.dispose();
            mSniperDisposableList.clear();
            target = null;
        }
    }
}
