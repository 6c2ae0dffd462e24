// Stand-in for the RxHttp class that RxHttp's annotation processor generates (RxHttp is not
// served by any registry): a GET with an optional Range header, downloaded to a file on the io
// scheduler, appending when an offset is given, with progress updates and a last item carrying
// the file path.
package rxhttp.wrapper.param;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import rxhttp.wrapper.entity.Progress;

public class RxHttp {
    private final String url;
    private long rangeStart = -1;

    private RxHttp(String url) {
        this.url = url;
    }

    public static RxHttp get(String url) {
        return new RxHttp(url);
    }

    public RxHttp setRangeHeader(long startIndex) {
        this.rangeStart = startIndex;
        return this;
    }

    public Observable<Progress<String>> asDownloadProgress(final String destPath, final long offsetSize) {
        return Observable.<Progress<String>>create(emitter -> {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            if (rangeStart > 0) conn.setRequestProperty("Range", "bytes=" + rangeStart + "-");
            int code = conn.getResponseCode();
            if (code >= 400) throw new java.io.IOException("HTTP " + code);
            boolean append = code == 206 && offsetSize > 0;
            long done = append ? offsetSize : 0;
            long length = conn.getContentLengthLong();
            long total = length < 0 ? -1 : length + done;
            java.io.File dest = new java.io.File(destPath);
            if (dest.getParentFile() != null) dest.getParentFile().mkdirs();
            int last = -1;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(dest, append)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    int p = total > 0 ? (int) (done * 100 / total) : -1;
                    if (p != last) {
                        last = p;
                        emitter.onNext(new Progress<String>(p, done, total, null));
                    }
                }
            }
            if (last != 100) emitter.onNext(new Progress<String>(100, done, done, null));
            emitter.onNext(new Progress<>(100, done, done, destPath));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io());
    }
}
