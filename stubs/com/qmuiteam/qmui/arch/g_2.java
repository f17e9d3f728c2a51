// Stand-in for QMUI arch's swipe-back activity manager: its init keeps the application.
package com.qmuiteam.qmui.arch;

import android.app.Application;

public class g_2 {
    private static Application application;

    public static void d(Application app) {
        application = app;
    }
}
