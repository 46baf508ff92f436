// Stand-in for Qt 5's Java side (the host program; no registry serves it): only the running
// activity that the app's helpers ask for.
package org.qtproject.qt5.android;

import android.app.Activity;

public class QtNative
{
    private static Activity m_activity;

    public static Activity activity()
    {
        return m_activity;
    }

    public static void setActivity(Activity activity)
    {
        m_activity = activity;
    }
}
