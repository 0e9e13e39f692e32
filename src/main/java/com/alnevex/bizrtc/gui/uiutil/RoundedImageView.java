/*
 * An ImageView whose setImageBitmap passes each bitmap through
 * ContactsUtils.getRoundedCornerBitmap with radius 16 before showing it.
 */
package com.alnevex.bizrtc.gui.uiutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alnevex.bizrtc.utility.ContactsUtils;

/**
 * An ImageView that shows its bitmap with rounded corners.
 */
public class RoundedImageView extends ImageView
{
    private static final int CORNER_RADIUS = 16;

    /**
     * Only the attribute constructor exists, so the view can only be created as layout inflation
     * does.
     */
    public RoundedImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap)
    {
        super.setImageBitmap(ContactsUtils.getRoundedCornerBitmap(bitmap, CORNER_RADIUS));
    }
}
