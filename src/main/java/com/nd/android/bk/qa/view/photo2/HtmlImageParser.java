package com.nd.android.bk.qa.view.photo2;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Finds the image addresses in a piece of HTML, in document order.
 */
public class HtmlImageParser {

    public static String[] getImageUrls(String html) {
        if (html == null) {
            return new String[0];
        }
        Elements images = Jsoup.parse(html).getElementsByTag("img");
        String[] urls = new String[images.size()];
        for (int i = 0; i < images.size(); i++) {
            Element image = images.get(i);
            urls[i] = image.attr("src");
        }
        return urls;
    }
}
