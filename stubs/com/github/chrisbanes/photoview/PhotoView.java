/*
 * Stand-in for com.github.chrisbanes.photoview.PhotoView, which no registry here serves.
 * An image view that hands its zooming on to the served io.getstream.photoview
 * PhotoViewAttacher; it holds only the members this app calls.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import io.getstream.photoview.PhotoViewAttacher;

public class PhotoView extends AppCompatImageView {
    private final PhotoViewAttacher attacher;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new PhotoViewAttacher(this);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The attacher takes the view's touches, so it is the one that reports a tap.
        attacher.setOnClickListener(listener);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        attacher.update();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        attacher.update();
    }
}
