// Stand-in for the recorder library's listener: the recorder m.a.a.a calls these on the main looper.
package m.a.a;

public class b {
    /** Recording has started. */
    public void f() {
    }

    /** Recording has stopped. */
    public void g() {
    }

    /** Samples just captured: data[0..count). */
    public void c(short[] data, int count) {
    }

    /** The WAV file at path is complete. */
    public void b(String path) {
    }

    /** The take failed; msg says why. */
    public void a(String msg) {
    }
}
