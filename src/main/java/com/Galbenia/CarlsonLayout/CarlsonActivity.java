/*
 * Routes the hardware volume-up key to FileUtilities.VolumeUpPressed and consumes it, while every
 * other key goes to QtActivity's usual key handling.
 */
package com.Galbenia.CarlsonLayout;

import android.view.KeyEvent;

import org.qtproject.qt5.android.bindings.QtActivity;

public class CarlsonActivity extends QtActivity
{
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            FileUtilities.VolumeUpPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
