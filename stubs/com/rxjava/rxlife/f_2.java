// Stand-in for the lifecycle-bound observable of the HTTP client: runs the request off the main thread, delivers on the main looper.
package com.rxjava.rxlife;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.util.concurrent.Callable;

public class f_2<T> {

    private final Callable<T> request;
    private LifecycleOwner owner;

    public f_2(Callable<T> request) {
        this.request = request;
    }

    /** Binds to the owner: nothing is delivered once it is destroyed. */
    public f_2<T> g(RxLife<T> life) {
        owner = life.owner;
        return this;
    }

    /** Subscribes: g(value) then b() on success, onError(e) on failure. */
    public void a(h.a.a.g.a<T> observer) {
        Handler main = new Handler(Looper.getMainLooper());
        Thread worker = new Thread(() -> {
            try {
                T value = request.call();
                main.post(() -> {
                    if (alive()) {
                        observer.g(value);
                        observer.b();
                    }
                });
            } catch (Throwable e) {
                main.post(() -> {
                    if (alive()) {
                        observer.onError(e);
                    }
                });
            }
        }, "http-request");
        worker.setDaemon(true);
        worker.start();
    }

    private boolean alive() {
        return owner == null || owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
    }
}
