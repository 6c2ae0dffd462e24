// Stand-in server routes: the pictures that exercise question HTML links to
// (GET /paper/images/{w}x{h}.png answers a plain PNG of that size).
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

public final class PaperRoutes {
    private PaperRoutes() {
    }

    public static void register(StandInServer s) {
        s.route("GET", "/paper/images/{w}x{h}.png", (call, srv) ->
                picture(Integer.parseInt(call.params.get("w")), Integer.parseInt(call.params.get("h"))));
    }

    /** A plain blue PNG of the given size. */
    static StandInServer.Reply picture(int w, int h) throws java.io.IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x3a, 0xa6, 0xe8));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new StandInServer.Reply(200, "image/png", png.toByteArray());
    }
}
