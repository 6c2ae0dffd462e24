/*
 * Writes a one-entry zip holding index.html into the app's files directory, then opens
 * WebViewActivity on it as an offline Document. It waits for the web view to load the unpacked
 * page. The expected URL is the zip path with "-unzip" appended, then the separator and
 * index.html, for example .../lesson1.zip-unzip/index.html.
 */
package com.nd.hy.android.platform.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.nd.hy.android.download.core.DownloadManager;
import com.nd.hy.android.platform.course.view.player.reader.html5.WebViewActivity;
import com.nd.hy.android.reader.core.model.Document;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Offline HTML5 document: the downloaded zip is unpacked beside itself and its index.html is shown in
 * the web view.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineHtmlDocumentTest {

    @Test
    public void downloadedZipIsUnpackedAndItsIndexShown() throws Exception {
        // The download manager is reset and initialised for this application before the activity
        // is built.
        CourseDownloadTest.initDownloads();
        DownloadManager.init(RuntimeEnvironment.getApplication());
        File zip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "lesson1.zip");
        // Closing the stream at the end of the try block writes the zip's central directory, so
        // the file is complete before the activity reads it.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<html><body>第一课</body></html>".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        Document document = new Document("第一课");
        document.setDocUri(zip.getAbsolutePath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        // The document travels as an extra, with "online" set to false.
        intent.putExtra("document", document);
        intent.putExtra("online", false);

        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.wv_content);
        String expected = "file://" + zip.getAbsolutePath() + "-unzip" + File.separator + "index.html";
        // Sleeps, then idles the main looper, for up to 200 rounds of 100 ms, until the web view's
        // last loaded URL equals the expected one.
        for (int i = 0; i < 200 && !expected.equals(shadowOf(webView).getLastLoadedUrl()); i++) { // 20 s: the zip is unpacked on a thread of its own
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expected, shadowOf(webView).getLastLoadedUrl());
        // Besides the URL, the unpacked index.html must exist on disk beside the zip.
        assertTrue(new File(zip.getAbsolutePath() + "-unzip", "index.html").isFile());
    }
}
