package com.alnevex.bizrtc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alnevex.bizrtc.fms.R;
import com.alnevex.bizrtc.gui.BizRTCContextProvider;

/**
 * Images the screens share.
 */
public class ApplicationResource
{
    private static Bitmap defaultContactPicture_ = null;

    /**
     * The picture shown for a contact that has none.
     */
    public static Bitmap getDefaultContactPicture()
    {
        if (defaultContactPicture_ == null)
        {
            defaultContactPicture_ = BitmapFactory.decodeResource(BizRTCContextProvider.getContext().getResources(), R.drawable.user_inactive_icon);
        }
        return defaultContactPicture_;
    }
}
