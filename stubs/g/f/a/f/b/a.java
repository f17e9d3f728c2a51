// Stand-in for the camera library's static application context, which App sets at start.
package g.f.a.f.b;

import android.content.Context;

public class a {
    public static Context a;
}
