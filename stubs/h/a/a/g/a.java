// Stand-in for the RxJava observer the HTTP callers subclass: g(value) next, onError(e), b() complete.
package h.a.a.g;

public abstract class a<T> {

    public abstract void g(T value);

    public abstract void onError(Throwable e);

    public abstract void b();
}
