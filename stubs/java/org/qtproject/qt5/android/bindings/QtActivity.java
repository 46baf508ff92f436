// Stand-in for Qt 5's activity (the host program; no registry serves it): on create it records
// itself as QtNative's activity and loads the app's native library that the manifest's
// android.app.lib_name names, as Qt's activity does. It starts no Qt program.
package org.qtproject.qt5.android.bindings;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.qtproject.qt5.android.QtNative;

public class QtActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        QtNative.setActivity(this);
        try {
            Bundle metaData = getPackageManager()
                    .getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
            System.loadLibrary(metaData.getString("android.app.lib_name"));
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
