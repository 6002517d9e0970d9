/*
 * Wraps a c.g.k.e_2 with a factory and a reset step. In the wrapper, b() takes an object from the
 * wrapped instance and builds one with the factory when that returns null. a(t) runs the reset
 * step, then gives t to the wrapped instance and returns its answer. Objects implementing f_2 get
 * i().b(false) when handed out and i().b(true) when given back. f(size) makes ArrayLists that are
 * cleared on return, e() is f(20), and d(size, factory) uses a reset step that does nothing.
 */
package com.bumptech.glide.s.l;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class a {
    /**
     * Does nothing with its argument, so one instance serves every T through the unchecked cast in
     * c().
     */
    private static final g_2<Object> a = new g_2<Object>() {
        @Override
        public void a(Object obj) {
        }
    };

    public interface d_2<T> {
        T a();
    }

    public interface f_2 {
        c_2 i();
    }

    public interface g_2<T> {
        void a(T t);
    }

    private static <T extends f_2> c.g.k.e_2<T> a(c.g.k.e_2<T> pool, d_2<T> factory) {
        return b(pool, factory, c());
    }

    private static <T> g_2<T> c() {
        return (g_2<T>) a;
    }

    public static <T extends f_2> c.g.k.e_2<T> d(int size, d_2<T> factory) {
        return a(new c.g.k.g_2(size), factory);
    }

    public static <T> c.g.k.e_2<List<T>> e() {
        return f(20);
    }

    public static <T> c.g.k.e_2<List<T>> f(int size) {
        return b(new c.g.k.g_2(size), new d_2<List<T>>() {
            @Override
            public List<T> a() {
                return new ArrayList();
            }
        }, new g_2<List<T>>() {
            @Override
            public void a(List<T> list) {
                list.clear();
            }
        });
    }

    private static <T> c.g.k.e_2<T> b(c.g.k.e_2<T> pool, d_2<T> factory, g_2<T> resetter) {
        return new e_2(pool, factory, resetter);
    }

    private static final class e_2<T> implements c.g.k.e_2<T> {
        private final d_2<T> a;
        private final c.g.k.e_2<T> c;
        private final g_2<T> b;

        e_2(c.g.k.e_2<T> pool, d_2<T> factory, g_2<T> resetter) {
            this.c = pool;
            this.a = factory;
            this.b = resetter;
        }

        @Override
        public T b() {
            T t = this.c.b();
            if (t == null) {
                t = this.a.a();
                // Creation is logged only when the FactoryPools tag is loggable at level 2, which
                // is android.util.Log.VERBOSE.
                if (Log.isLoggable("FactoryPools", 2)) {
                    Log.v("FactoryPools", "Created new " + t.getClass());
                }
            }
            if (t instanceof f_2) {
                ((f_2) t).i().b(false);
            }
            return t;
        }

        @Override
        public boolean a(T t) {
            if (t instanceof f_2) {
                ((f_2) t).i().b(true);
            }
            // Resetting before handing back means list pools hold only cleared lists.
            this.b.a(t);
            return this.c.a(t);
        }
    }
}
