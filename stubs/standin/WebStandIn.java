/*
 * Stand-in for the web that the suite calls (tile servers, the image service, photo hosts), which
 * can't be reached here. One HTTP server on loopback; the emulator's JVM reaches it as its proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so whatever host a URL names comes here.
 * - any URL with x, y and zoom parameters: a 256-pixel PNG tile drawn from those numbers;
 * - img.php?out=png&destWidth=W&url=U: U as this server answers it, scaled to width W, as PNG;
 * - a path ending in .gif, .png or .jpg: an image in that format;
 * - anything else: 404.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class WebStandIn {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", WebStandIn::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("web stand-in on 127.0.0.1:" + server.getAddress().getPort());
    }

    static void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String[] type = new String[1];
        byte[] body = answer(uri.getPath(), uri.getRawQuery(), type);
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", "image/" + type[0]);
            ex.sendResponseHeaders(200, body.length);
            OutputStream os = ex.getResponseBody();
            os.write(body);
        }
        ex.close();
    }

    /** The body for path and query, its image type in type[0]; null when there is none. */
    static byte[] answer(String path, String query, String[] type) throws IOException {
        Map<String, String> p = params(query);
        BufferedImage ima;
        type[0] = "png";
        if (path.endsWith("/img.php") && p.containsKey("url") && p.containsKey("destWidth")) {
            URI u = URI.create(p.get("url"));
            byte[] src = answer(u.getPath(), u.getRawQuery(), new String[1]);
            if (src == null) {
                return null;
            }
            BufferedImage in = ImageIO.read(new java.io.ByteArrayInputStream(src));
            int w = Integer.parseInt(p.get("destWidth"));
            int h = Math.max(1, in.getHeight() * w / in.getWidth());
            ima = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            ima.createGraphics().drawImage(in, 0, 0, w, h, null);
        } else if (p.containsKey("x") && p.containsKey("y") && p.containsKey("zoom")) {
            int x = Integer.parseInt(p.get("x"));
            int y = Integer.parseInt(p.get("y"));
            int zoom = Integer.parseInt(p.get("zoom"));
            ima = picture(256, new Color(Math.floorMod(x * 53 + zoom * 17, 120) + 120,
                    Math.floorMod(y * 71 + zoom * 29, 120) + 120, 200 - zoom * 6),
                    x + "," + y + " z" + zoom);
        } else if (path.endsWith(".gif") || path.endsWith(".png") || path.endsWith(".jpg")) {
            type[0] = path.endsWith(".jpg") ? "jpeg" : path.substring(path.length() - 3);
            String name = path.substring(path.lastIndexOf('/') + 1);
            ima = picture(40, new Color(name.hashCode() & 0xffffff), name.substring(0, 3));
        } else {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(ima, type[0], out);
        return out.toByteArray();
    }

    /** A square of that size and colour, framed, with the label written in it. */
    static BufferedImage picture(int size, Color c, String label) {
        BufferedImage ima = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = ima.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, size, size);
        g.setColor(Color.DARK_GRAY);
        g.drawRect(0, 0, size - 1, size - 1);
        g.drawString(label, 4, size / 2 + 5);
        g.dispose();
        return ima;
    }

    static Map<String, String> params(String query) throws UnsupportedEncodingException {
        Map<String, String> res = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    res.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return res;
    }
}
