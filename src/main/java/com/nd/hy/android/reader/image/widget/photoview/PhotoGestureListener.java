package com.nd.hy.android.reader.image.widget.photoview;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The component of {@link PhotoViewAttacher} which receives single tap and double tap events.
 */
public class PhotoGestureListener implements GestureDetector.OnDoubleTapListener
{

	private PhotoViewAttacher attacher;

	public PhotoGestureListener(PhotoViewAttacher attacher)
	{
		setAttacher(attacher);
	}

	public void setAttacher(PhotoViewAttacher attacher)
	{
		this.attacher = attacher;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e)
	{
		if (attacher == null)
			return false;

		ImageView imageView = attacher.getImageView();
		if (null != attacher.getOnPhotoTapListener())
		{
			final RectF displayRect = attacher.getDisplayRect();
			if (null != displayRect)
			{
				final float x = e.getX(), y = e.getY();

				// Check to see if the user tapped on the photo
				if (displayRect.contains(x, y))
				{

          // The tap is turned into a fraction of the displayed image: left edge 0, right edge 1.
          float comingX, comingY;
					 comingX  = (x - displayRect.left) / displayRect.width();
					  comingY  = (y - displayRect.top) / displayRect.height();

					attacher.getOnPhotoTapListener().onPhotoTap(imageView, comingX, comingY);
					// When the tap is inside the image and a photo tap listener is set, the view
					// tap listener is skipped.
					return true;
				}
			}
		}

		if (null != attacher.getOnViewTapListener())
		{
			attacher.getOnViewTapListener().onViewTap(imageView, e.getX(), e.getY());
		}

		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e)
{
		if (attacher == null)
			return false;

		try
		{
			float scale = attacher.getScale();
			float x = e.getX();
			float y = e.getY();

			// Double tap steps through minimum, medium and maximum zoom, and at maximum it goes
			// back to minimum.
			if (scale >= attacher.getMaximumScale())
			{
				attacher.zoomTo(attacher.getMinimumScale(), x, y, true);
			} else if (scale < attacher.getMediumScale())
			{
				attacher.zoomTo(attacher.getMediumScale(), x, y, true);
			} else
			{
				attacher.zoomTo(attacher.getMaximumScale(), x, y, true);
			}
		} catch (ArrayIndexOutOfBoundsException e2)
		{
      // Ignored
    }
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e)
	{
		// Wait for the confirmed onDoubleTap() instead
		return false;
	}
}
