/*
 * Frames one centred image view as an avatar, and callers may add a text view over it. The outer
 * view keeps the image, size and shape in its fields. Each setter stores its value and calls
 * refreshViews on the inner AvatarImage, which is a non-static inner class and reads those fields
 * directly. The outline provider reads the shape field whenever the outline is recomputed.
 */
package com.sap.cloud.mobile.fiori.common;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * An avatar: an image, shown as a square or a circle, with an optional text view (such as initials) over it.
 */
public class FioriAvatar extends FrameLayout {
    protected Drawable mImage;
    /**
     * Width and height of the square image in pixels. It starts at 0, so a setter called before
     * setImageSize lays the image out at zero size.
     */
    protected int mImageSize;
    protected int mImageOutlineShape;
    protected AvatarImage mAvatarImage;

    public FioriAvatar(@NonNull Context context) {
        super(context);
        mAvatarImage = new AvatarImage(context);
        addView(mAvatarImage);
    }

    /**
     * Set the size, in pixels, of the image.
     */
    public void setImageSize(int imageSize) {
        mImageSize = imageSize;
        mAvatarImage.refreshViews();
    }

    /**
     * Set the outline of the image: 1 shows it as a circle, any other value as a square.
     */
    public void setImageOutlineShape(int shape) {
        mImageOutlineShape = shape;
        mAvatarImage.refreshViews();
    }

    public void setImage(Drawable image) {
        mImage = image;
        mAvatarImage.refreshViews();
    }

    public Drawable getImage() {
        return mImage;
    }

    /**
     * Return the text view shown in the avatar, or null if it has none.
     */
    public TextView getImageTextView() {
        // Scans the children in order and returns the first TextView. The AvatarImage is an
        // ImageView, so only views added by callers can match.
        for (int i = 0; i < getChildCount(); ++i) {
            if (getChildAt(i) instanceof TextView) {
                return (TextView) getChildAt(i);
            }
        }
        return null;
    }

    public AvatarImage getAvatarImage() {
        return mAvatarImage;
    }

    /**
     * The view that draws the image of the avatar.
     */
    public class AvatarImage extends ImageView {
        public AvatarImage(Context context) {
            super(context);
            // Centre-crop fills the whole square, so a circular clip never shows empty corners.
            setScaleType(ScaleType.CENTER_CROP);
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    if (mImageOutlineShape == 1) {
                        outline.setOval(0, 0, view.getWidth(), view.getHeight());
                    } else {
                        outline.setRect(0, 0, view.getWidth(), view.getHeight());
                    }
                }
            });
            setClipToOutline(true);
        }

        /**
         * Apply the current image, size and shape of the avatar again.
         */
        public void refreshViews() {
            setImageDrawable(mImage);
            setLayoutParams(new FrameLayout.LayoutParams(mImageSize, mImageSize, Gravity.CENTER));
            // Makes the provider run again, so a shape change takes effect; otherwise the old clip
            // would stay.
            invalidateOutline();
        }
    }
}
