/*
 * Shows a live camera preview on a SurfaceView: the constructor registers the view as its own
 * surface callback, surface creation attaches the camera and starts the preview, and each surface
 * change stops the preview and starts it again on the same holder.
 */
package com.hy.up91.android.edu.view.widget;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * 相机预览视图
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder holder;
    private Camera camera;

    /**
     * The camera is supplied by the caller and must already be usable, because the surface
     * callbacks call it directly once the surface appears.
     */
    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        holder = getHolder();
        holder.addCallback(this);
        // Older Android versions require push-buffer surfaces for camera preview; newer versions
        // ignore this setting.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // If attaching the display fails, the stack trace is printed and the preview is not
        // started.
        try {
            // 设置预览显示
            camera.setPreviewDisplay(holder);

            // 启动预览
            camera.startPreview();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Without a surface there is nothing to show the preview on, so the restart is skipped.
        if (holder.getSurface() == null) {
            // preview surface does not exist
            return;
        }

        // stop preview before restarting it
        try {
            // The preview is stopped before it is reattached to the changed surface; an exception
            // here just means no preview was running.
            camera.stopPreview();
        } catch (Exception e) {
            // ignore: tried to stop a non-existent preview
        }

        // restart preview
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();

        } catch (Exception e) {
        }
    }

    /**
     * The camera and preview are left untouched when the surface goes away.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }
}
