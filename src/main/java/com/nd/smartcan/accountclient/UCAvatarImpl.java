/*
 * Uploads avatar images to a content service and builds URLs for fetching them. setAvatar first
 * gets an upload session and base path from requestSession, then writes the bytes to a cache file
 * and uploads that file through CSClient, passing the session back as a UUID. getAvatar builds a
 * realUrl query with an encoded path for the current user, and a static path URL for anyone else.
 * Both URL forms share the base URL from getCsBaseUrl, the size buckets from getSize and the image
 * format from ext.
 */
package com.nd.smartcan.accountclient;

import android.net.Uri;
import android.os.Build;
import android.support.annotation.IntRange;
import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.accountclient.utils.UcExceptionReporterHelper;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.content.base.authorize.IGetSession;
import com.nd.smartcan.content.base.bean.Dentry;
import com.nd.smartcan.content.obj.CSClient;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.frame.dao.GlobalHttpConfig;
import com.nd.smartcan.frame.util.AppContextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UCAvatarImpl implements UCAvatar {
    private static final String TAG = "UCAvatarImpl";
    /**
     * Field names read from the JSON returned by requestSession.
     */
    private static final String KEY_SESSION = "session";
    private static final String KEY_PATH = "path";


    /**
     * Fetches the avatar upload session; on failure the trace id is reported before the exception
     * is rethrown, so callers still see the error.
     */
    private JSONObject requestSession() throws ResourceException,JSONException {
        ClientResource resource = new ClientResource("${CSSessionUrl}" + "csession" + "/" + "avatar");
        String reponse = null;
        try {
            reponse = resource.get();
        } catch (ResourceException e) {
            UcExceptionReporterHelper.reportException(resource.getTraceId(), e);
            throw e;
        }
        return new JSONObject(reponse);
    }

    @Override
    public final String setAvatar(long uid,byte[] data, String category) throws Exception {
        JSONObject jsonObject = requestSession();
        String session = jsonObject.getString(KEY_SESSION);
        String path = jsonObject.getString(KEY_PATH);
        // An empty category adds no path segment; e.g. path "/a", category "x", uid 7 gives
        // "/a/x/7.jpg", and with no category "/a/7.jpg".
        String category1 = TextUtils.isEmpty(category) ? "" : category + "/";
         path = path+"/"+category1+uid+".jpg";
        // The temp file has a fixed name, so each upload overwrites the one before it.
        String dest = AppContextUtils.getContext().getCacheDir() + File.separator + "upload_tmp.jpg";
        // Write errors are swallowed inside getFileFromBytes, so the upload still runs with
        // whatever the file holds.
        getFileFromBytes(data, dest);
        final String finalSession = session;
        // The anonymous IGetSession needs a final reference to the session.
        Dentry dentry = CSClient.uploadCoverByPathSync(getAvatarServerName(),dest, path,"",1,null, new IGetSession() {
            @Override
            public UUID getSession() {
                // UUID.fromString throws IllegalArgumentException if the server's session value is
                // not in UUID form.
                return UUID.fromString(finalSession);
            }
        });
        return dentry != null? dentry.getPath() : "";
    }
    @Override
    public String getAvatar(long uid, String category, int size) {
        return getAvatar(getAvatarServerName(),uid, category, size);
    }
    private String getAvatar( String instance, long uid, String category,  int size) {
        // Example for another user: instance "ins", uid 5, no category and size 100 give base +
        // "static/ins/avatar/5/5.jpg?size=80&ext=webp". getSize never returns 0, so uniteUrl
        // always writes "?size", and appending "&ext" keeps the query valid.
        if(UCManager.getInstance().getCurrentUserId() == uid) {
            return getRealUrl(null, getRealAvatar(uid, category), null, String.valueOf(getSize(size)), null, null, ext());
        } else {
            return  uniteUrl(getCsBaseUrl() + "static/" + instance + "/avatar/", uid, category, getSize(size)) + "&ext=" + ext();
        }
    }

    private static String ext() {
        // API 18 (JELLY_BEAN_MR2) and later ask for webp; older devices ask for jpg.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? "webp" : "jpg";
    }

    /**
     * Falls back from ContentDownBaseUrl to ContentBaseUrl. If neither is set it returns an empty
     * string, which leaves the built URLs relative.
     */
    private static String getCsBaseUrl() {
        Object contentDownBaseUrl = GlobalHttpConfig.getArgument("ContentDownBaseUrl");
        if (null == contentDownBaseUrl) {
           Logger.e(TAG,"ContentDownBaseUrl 为空");
            contentDownBaseUrl = GlobalHttpConfig.getArgument("ContentBaseUrl");
        }
        if (null == contentDownBaseUrl) {
           Logger.e(TAG,"ContentBaseUrl 为空");
        }

        String csBaseUrl = contentDownBaseUrl == null ? "" : contentDownBaseUrl.toString();
        return csBaseUrl;
    }

   /**
    * The uid appears twice, as a directory and as the file name; a size of 0 or less adds no
    * query.
    */
   private String uniteUrl(String csBaseUrl, long uid, String category,int size) {
        String url = csBaseUrl + uid + "/";
        if (!TextUtils.isEmpty(category)) {
            url += category + "/";
        }
        url += uid + ".jpg";
        if (size > 0) {
            url += "?size=" + size;
        }
        return url;
    }
@Override
public  String getRealAvatar(long uid, String category) {
    return getRealAvatar(getAvatarServerName(),uid, category);
}
    private  String getRealAvatar( String instance, long uid, String category) {
        // The second argument of Uri.encode lists characters left unescaped, so slashes become
        // %2F; e.g. "/ins/avatar/5/5.jpg" becomes "%2Fins%2Favatar%2F5%2F5.jpg".
        String avatar = uniteUrl("/" + instance + "/avatar/", uid, category, 0);
        return Uri.encode(avatar, "UTF-8");
    }
    private String getAvatarServerName() {
        return UCManager.getInstance().getCSAvatarInstance();
    }

    // Writes the bytes to the given path; I/O errors are only logged.
    private static File getFileFromBytes(byte[] b, String path) {
        BufferedOutputStream stream = null;
        FileOutputStream fstream = null;
        // The File is returned even when writing failed, so callers cannot tell from it whether
        // the bytes were stored.
        File file = null;
        try {
            file = new File(path);
            fstream = new FileOutputStream(file);
            stream = new BufferedOutputStream(fstream);
            stream.write(b);
        } catch (FileNotFoundException e) {
            if (e != null) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        } catch (IOException e) {
            if (e != null) {
               Log.e(TAG, Log.getStackTraceString(e));
            }
        } finally {
            // The buffered stream is closed first, so its buffer is flushed into fstream before
            // the underlying file is closed.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e1) {
                    if (e1 != null) {
                        Log.e(TAG, Log.getStackTraceString(e1));
                    }
                }
            }
            if (fstream != null) {
                try {
                    fstream.close();
                } catch (IOException e1) {
                    if (e1 != null) {
                        Log.e(TAG, Log.getStackTraceString(e1));
                    }
                }
            }
        }
        return file;
    }

    private static String getRealUrl(String dentryId, String path, String session, String size, String attachment, String name, String ext) {
        String csBaseUrl = getCsBaseUrl();
        String urlString = csBaseUrl + "realUrl";
        if (!TextUtils.isEmpty(csBaseUrl) && !csBaseUrl.endsWith("/")) {
            urlString = csBaseUrl + "/realUrl";
        }
        return getUrlParam(urlString, dentryId, path, session, size, attachment, name, ext);
    }
    /**
     * Returns null when both dentryId and path are empty. Otherwise d records whether "?" has been
     * written, so the first non-empty parameter gets "?" and each later one gets "&". Parameters
     * always appear in the order dentryId, path, size, session, attachment, name, ext, and values
     * are not encoded here.
     */
    private static String getUrlParam(String urlString, String dentryId, String path, String session, String size, String attachment, String name, String ext) {
        boolean d = false;
        if (TextUtils.isEmpty(dentryId) && TextUtils.isEmpty(path)) {
           Logger.w(TAG, "getUrlParam 发现dentryId和path都是空，两个一定要有一个有值");
            return null;
        }
        StringBuilder result = new StringBuilder(urlString);
        if (!TextUtils.isEmpty(dentryId)) {
            d = true;
            result.append("?dentryId=" + dentryId);
        }
        if (!TextUtils.isEmpty(path)) {
            if (d) {
                result.append("&path=" + path);
            } else {
                d = true;
                result.append("?path=" + path);
            }
        }
        if (!TextUtils.isEmpty(size)) {
            if (d) {
                result.append("&size=" + size);
            } else {
                d = true;
                result.append("?size=" + size);
            }
        }
        if (!TextUtils.isEmpty(session)) {
            if (d) {
                result.append("&session=" + session);
            } else {
                d = true;
                result.append("?session=" + session);
            }
        }
        if (!TextUtils.isEmpty(attachment)) {
            if (d) {
                result.append("&attachment=" + attachment);
            } else {
                d = true;
                result.append("?attachment=" + attachment);
            }
        }
        if (!TextUtils.isEmpty(name)) {
            if (d) {
                result.append("&name=" + name);
            } else {
                d = true;
                result.append("?name=" + name);
            }
        }
        if (!TextUtils.isEmpty(ext)) {
            if (d) {
                result.append("&ext=" + ext);
            } else {
                result.append("?ext=" + ext);
            }
        }
        return result.toString();
    }

    private static int getSize(@IntRange(from = 0) int size) {
        if (size == 0) {
            size = 640;
        } else if (size < 120) {
            size = 80;
        } else if (size < 160) {
            size = 120;
        } else if (size < 240) {
            size = 160;
        } else if (size < 320) {
            size = 240;
        } else if (size < 480) {
            size = 320;
        } else if (size < 640) {
            size = 480;
        } else if (size < 960) {
            size = 640;
        } else {
            size = 960;
        }
        return size;
    }
}
