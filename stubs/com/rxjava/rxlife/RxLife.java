// Stand-in for the RxJava lifecycle binder: c(owner) names the LifecycleOwner a request is bound to (see f_2.g).
package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;

public final class RxLife<T> {

    final LifecycleOwner owner;

    private RxLife(LifecycleOwner owner) {
        this.owner = owner;
    }

    public static <T> RxLife<T> c(LifecycleOwner owner) {
        return new RxLife<>(owner);
    }
}
