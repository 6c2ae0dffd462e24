/*
 * Stand-in server routes of the course platform's data layer (CourseApi): video resources and their
 * file URLs, video-document relations (page times), video words (exercise points) and documents, all in the {code, message, data}
 * envelope; and the files those resources point at (GET /files/...). Document hosts and video URLs
 * are given as addresses of this server; a document's page pictures (files under an "image" folder)
 * are answered as plain placeholder PNGs. Seed data: seed-platform.json.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public final class PlatformRoutes {

    private PlatformRoutes() {
    }

    private static StandInServer.Reply data(Object data) throws org.json.JSONException {
        if (data == null) {
            return StandInServer.Reply.json(new JSONObject().put("code", 404).put("message", "not found"));
        }
        return StandInServer.Reply.json(new JSONObject().put("code", 0).put("message", "").put("data", data));
    }

    private static JSONObject seed(StandInServer srv) {
        return srv.seed("seed-platform.json");
    }

    public static void register(StandInServer s) {
        s.route("GET", "/v3/resource/video/query", (call, srv) -> {
            JSONObject video = seed(srv).getJSONObject("videos").optJSONObject(call.query.get("videoId"));
            if (video == null) {
                return data(null);
            }
            video = new JSONObject(video.toString());
            JSONArray subtitles = video.optJSONArray("subtitles");
            for (int i = 0; subtitles != null && i < subtitles.length(); i++) {
                JSONObject sub = subtitles.getJSONObject(i);
                sub.put("url", srv.url() + sub.getString("url"));
            }
            return data(video);
        });
        s.route("GET", "/v3/resource/video/queryurl", (call, srv) -> {
            JSONArray urls = seed(srv).getJSONObject("video_urls").optJSONArray(call.query.get("videoId"));
            if (urls == null) {
                return data(null);
            }
            urls = new JSONArray(urls.toString());
            for (int i = 0; i < urls.length(); i++) {
                JSONArray list = urls.getJSONObject(i).getJSONArray("urls");
                for (int j = 0; j < list.length(); j++) {
                    list.put(j, srv.url() + list.getString(j));
                }
            }
            return data(urls);
        });
        // A video's document pages and exercise points (times in seconds); none for a video not listed.
        for (String[] r : new String[][]{{"/v2/cloud/video/document", "video_documents"}, {"/v2/cloud/video/word", "video_words"}}) {
            s.route("POST", r[0], (call, srv) -> {
                JSONObject linked = seed(srv).getJSONObject(r[1]).optJSONObject(call.form().get("videoId"));
                return data(linked != null ? linked
                        : new JSONObject().put("video_id", call.form().get("videoId")).put("relations", new JSONArray()));
            });
        }
        s.route("POST", "/v2/cloud/document/query", (call, srv) -> {
            JSONObject doc = seed(srv).getJSONObject("documents").optJSONObject(call.form().get("documentId"));
            if (doc == null) {
                return data(null);
            }
            doc = new JSONObject(doc.toString());
            doc.put("hosts", new JSONArray().put(srv.url() + "/files/"));
            return data(doc);
        });
        // The files of documents and videos, by their path under /files/ (three or four segments).
        StandInServer.Handler file = (call, srv) -> {
            String path = call.path.substring("/files/".length());
            String content = seed(srv).getJSONObject("files").optString(path, null);
            if (content == null) {
                return StandInServer.Reply.json(404, JSONObject.quote("no file " + path));
            }
            if (path.contains("/image/")) {
                return pagePicture();
            }
            return new StandInServer.Reply(200, "application/octet-stream", content.getBytes(StandardCharsets.UTF_8));
        };
        s.route("GET", "/files/{a}/{b}/{c}", file);
        s.route("GET", "/files/{a}/{b}/{c}/{d}", file);
    }

    /** A plain placeholder for a document's page picture: a white page holding one blue block. */
    private static StandInServer.Reply pagePicture() throws java.io.IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(300, 400, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 300, 400);
        g.setColor(new java.awt.Color(0x3a, 0xa6, 0xe8));
        g.fillRect(40, 60, 220, 280);
        g.dispose();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        return new StandInServer.Reply(200, "image/png", png.toByteArray());
    }
}
