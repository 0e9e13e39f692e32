/*
 * Two static helpers: a file-existence check and a toast that can be raised from any thread.
 */
package com.alnevex.bizrtc.utility;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alnevex.bizrtc.gui.BizRTCContextProvider;

import java.io.File;

public class CommonUtils
{
    public static boolean isFileExists(String filePath)
    {
        // Null, empty and directory paths all give false; isFile is true only for an existing
        // regular file.
        return filePath != null && filePath.length() > 0 && new File(filePath).isFile();
    }

    /**
     * Callable from any thread: the toast is shown on the main thread.
     */
    public static void displayToast(final String message)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BizRTCContextProvider.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
