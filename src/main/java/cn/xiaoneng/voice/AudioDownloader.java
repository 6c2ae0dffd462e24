/*
 * Downloads one audio file on a background thread: the first parameter is the source URL and the
 * second is the file name under the configured audio directory. doInBackground runs download, and
 * its Boolean result reaches onPostExecute on the UI thread, which calls the listener's
 * onFinished. The listener only learns that the task ended, not whether it succeeded. A file name
 * that resolves outside the audio directory is refused before the response is requested.
 */
package cn.xiaoneng.voice;

import android.os.AsyncTask;

import com.nd.sdp.networkmonitor.urlconnection.UrlConnectionDelegate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import cn.xiaoneng.uiutils.ConfigHelper;

public class AudioDownloader extends AsyncTask<String, Integer, Boolean>
{

    /**
     * Public and settable after construction; when null, completion is simply not reported.
     */
    public DownloadListener2 listener;

    public AudioDownloader(DownloadListener2 listener) {
        this.listener = listener;
    }

    protected Boolean doInBackground(String... params)
    {
        return download(params);
    }

    protected void onPostExecute(Boolean res)
    {
        notifyListener(res);
    }

    /**
     * Reads params[0] as the URL and params[1] as the file name without a length check. Too few
     * parameters, a null name or any I/O error ends in the catch and returns false.
     */
    protected Boolean download(String... params)
    {
        FileOutputStream outStream = null;
        InputStream inStream = null;

        try
        {
            URL url = new URL(params[0]);
            HttpURLConnection conn = null;

            if (params[0].contains("https:"))
            {
                conn = (HttpsURLConnection)  UrlConnectionDelegate.openConnection(url.openConnection());

            }
            else if (params[0].contains("http:"))
            {
                conn = (HttpURLConnection)UrlConnectionDelegate.openConnection(url.openConnection());
            }

            conn.setConnectTimeout(6 * 1000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Charset", "UTF-8");

            // The audio directory comes from the shared config map and is created on demand. If it
            // cannot be created, opening the output stream throws and the method returns false.
            File parent = new File(ConfigHelper.getConfigMap().get("xn_audio_dir"));
            if (!parent.exists()){
                parent.mkdirs();
            }

            File file = new File(parent, params[1]);
            // Passing parent/"." as the base makes isInside compare against the canonical
            // directory itself. For example, a name of "../x.amr" canonicalises to a file whose
            // ancestors skip the audio directory, so nothing is written and false is returned.
            if (!isInside(new File(parent, "."), file))
            {
                return Boolean.valueOf(false);
            }
            // Only a 200 response is copied, streamed in 1 KB chunks straight into the file.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                outStream = new FileOutputStream(file);
                inStream = conn.getInputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = inStream.read(buffer)) != -1)
                {
                    outStream.write(buffer, 0, len);
                }
            }

            if (outStream != null)
            {
                outStream.close();
            }
            if (inStream != null)
            {
                inStream.close();
            }
            return Boolean.valueOf(true);
        } catch (Exception ex) {
            // any failure is reported as an unsuccessful download
        } finally {
            try
            {
                if (outStream != null)
                {
                    outStream.close();
                }
                if (inStream != null)
                {
                    inStream.close();
                }
            } catch (IOException e)
            {
                // closing failures are ignored
            }
        }
        return Boolean.valueOf(false);
    }

    /**
     * Walks up from the file's canonical parent to the filesystem root and returns true as soon as
     * an ancestor equals the canonical base, so files in base or in any subdirectory pass.
     * Canonicalisation resolves ".." and symbolic links. Its IOException propagates to download's
     * catch, which returns false.
     */
    private static boolean isInside(File base, File file) throws IOException
    {
        File root = base.getCanonicalFile();
        for (File f = file.getCanonicalFile().getParentFile(); f != null; f = f.getParentFile())
        {
            if (f.equals(root))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs from onPostExecute on the UI thread; the result is passed to the superclass but not to
     * the listener.
     */
    protected void notifyListener(Boolean res)
    {
        super.onPostExecute(res);
        if (listener != null)
        {
            listener.onFinished();
        }
    }

    public static abstract interface DownloadListener2
    {
        public abstract void onFinished();
    }
}
