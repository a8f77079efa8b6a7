// Stand-in for the host's core registry: ONE map from a core interface to its instance, read by
// ICoreManagerBase/CoreManager/CoreFactory.getCore and the top-level startlivecore getCore. The host's own
// cores (the channel link, the ent link) are there from the start; the host (the start, a test) registers
// the plug-in's @DartsRegister classes with registerDarts and any core with register.
package com.yymobile.core;

import com.yy.android.sniper.annotation.sneak.DartsRegister;
import com.yymobile.core.basechannel.ChannelLinkCore;
import com.yymobile.core.basechannel.IChannelLinkCore;
import com.yymobile.core.ent.EntCore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ICoreManagerBase {
    private static final Map<Class<?>, Object> CORES = new ConcurrentHashMap<>();

    static {
        reset();
    }

    /** Drops every registered core and puts fresh host cores (channel link, ent link) in. */
    public static void reset() {
        CORES.clear();
        CORES.put(IChannelLinkCore.class, new ChannelLinkCore());
        CORES.put(EntCore.class, new EntCore());
    }

    public static <T> void register(Class<T> cls, T core) {
        CORES.put(cls, core);
    }

    /** Creates impl and registers it under its @DartsRegister dependent, as the host's Darts registry does. */
    public static Object registerDarts(Class<?> impl) {
        try {
            Object core = impl.getDeclaredConstructor().newInstance();
            CORES.put(impl.getAnnotation(DartsRegister.class).dependent(), core);
            return core;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getCore(Class<T> cls) {
        return (T) CORES.get(cls);
    }

    public static IChannelLinkCore getChannelLinkCore() {
        return getCore(IChannelLinkCore.class);
    }

    public static EntCore getEntCore() {
        return getCore(EntCore.class);
    }
}
