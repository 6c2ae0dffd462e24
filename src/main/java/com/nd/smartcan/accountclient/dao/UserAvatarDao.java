/*
 * Forwards avatar upload and URL lookups to the UCAvatar held in UCManager's configuration,
 * fetched on every call rather than stored in a field. setAvatar narrows failures to its two
 * declared checked exception types. The deprecated environment-specific getters ignore the
 * environment in their names and delegate to getAvatar or getRealAvatar. getFileFromBytes is a
 * standalone helper that writes a byte array to a path.
 */
package com.nd.smartcan.accountclient.dao;

import android.util.Log;

import com.nd.smartcan.accountclient.UCAvatar;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.core.restful.Status;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;

public class UserAvatarDao implements UCAvatar {

    private static final String TAG = "UserAvatarDao";

    @Override
    public final String setAvatar(long userId, byte[] bytes, String fileType) throws ResourceException, JSONException {

        String ret;
        try {

            // The delegate does the upload; its return value is passed back unchanged.
            ret = UCManager.getInstance().getConfiguration().getUcAvatar()
                    .setAvatar(userId, bytes, fileType);

        } catch (Exception e) {

            // ResourceException and JSONException are rethrown as-is. Any other exception,
            // including runtime ones, is wrapped in a ResourceException with
            // CONNECTOR_ERROR_UNKNOWN and the original as its cause, so callers handle only the
            // declared types.
            if (e instanceof ResourceException) {
                throw (ResourceException) e;
            } else if (e instanceof JSONException) {
                throw (JSONException) e;
            } else {
                ResourceException resourceException = new ResourceException(Status.CONNECTOR_ERROR_UNKNOWN);
                resourceException.initCause(e);
                throw resourceException;
            }
        }

        return ret;
    }

    @Override
    public String getAvatar(long userId, String version, int size) {
        // version and size are passed through unchanged; no validation happens here.
        return UCManager.getInstance().getConfiguration().getUcAvatar().getAvatar(userId,version,size);
    }



    /**
     * @deprecated  Please use {@link #getAvatar(long, String, int)} instead.
     */
    @Deprecated
    public String getAvatarInEnvProduct(long userId, String version, int size) {

        // The environment named by this method is not used; the result equals getAvatar with the
        // same arguments.
        return getAvatar(userId, version, size);
    }

    /**
     * @deprecated  Please use {@link #getAvatar(long, String, int)} instead.
     */
    @Deprecated
    public String getAvatarInEnvAws(long userId, String version, int size) {

        return getAvatar(userId, version, size);
    }

    /**
     * @deprecated  Please use {@link #getAvatar(long, String, int)} instead.
     */
    @Deprecated
    public String getAvatarInEnvPartyHome(long userId, String version, int size) {

      return getAvatar(userId,version,size);
    }

    @Override
    public String getRealAvatar(long userId, String version) {
        // Delegates with version unchanged; no size argument applies.
        return UCManager.getInstance().getConfiguration().getUcAvatar().getRealAvatar(userId,version);
    }

    /**
     * @deprecated  Please use {@link #getRealAvatar(long, String)} instead.
     */
    @Deprecated
    public String getRealAvatarInEnvPreProduct(long userId, String version) {
        // Same as getRealAvatar; the environment in the name has no effect.
        return getRealAvatar(userId,version);
    }

    /**
     * @deprecated  Please use {@link #getRealAvatar(long, String)} instead.
     */
    @Deprecated
    public String getRealAvatarInEnvProduct(long userId, String version) {
        return getRealAvatar(userId,version);
    }

    /**
     * @deprecated  Please use {@link #getRealAvatar(long, String)} instead.
     */
    @Deprecated
    public String getRealAvatarInEnvAws(long userId, String version) {
       return getRealAvatar(userId,version);
    }

    /**
     * @deprecated  Please use {@link #getRealAvatar(long, String)} instead.
     */
    @Deprecated
    public String getRealAvatarInEnvPartyHome(long userId, String version) {
        return getRealAvatar(userId,version);
    }

    /**
     * 写入文件
     *
     * @param buf  文件内容
     * @param path 文件路径
     * @return 写入的文件
     */
    public static File getFileFromBytes(byte[] buf, String path) {
        File file = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            // FileOutputStream without append overwrites any existing file. A null path throws
            // NullPointerException from new File, which is not caught here.
            file = new File(path);
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            // If opening or writing fails, the error is only logged and the File object is still
            // returned. Callers cannot tell success from the return value alone.
            bos.write(buf);
        } catch (FileNotFoundException e) {
            if (e != null) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        } catch (IOException e) {
            if (e != null) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        } finally {
            // The buffered stream is closed first, so its pending bytes are flushed to fos.
            // Closing fos afterwards is then a repeat close.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ex) {
                    if (ex != null) {
                        Log.e(TAG, Log.getStackTraceString(ex));
                    }
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                    if (ex != null) {
                        Log.e(TAG, Log.getStackTraceString(ex));
                    }
                }
            }
        }

        return file;


    }

}
