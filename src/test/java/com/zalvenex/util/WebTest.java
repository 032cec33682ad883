/*
 * Tests the util package's web jobs (HTTP, URLFetcher, IconPool, ImageDisplayer and ListItem)
 * against one HttpServer that serve() starts once on a free loopback port. handle picks a reply by
 * request path: fixed text, an echo of the body, the Authorization header it got, a 20×10 PNG, a
 * 302 redirect, a bare 301 or a 404. For each request it also stores the query and auth header in
 * s_seen. Asynchronous fetches report to a Recorder, and the tests block in Phone.until until it
 * is marked done.
 */
package com.zalvenex.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalvenex.Phone;

/** The web jobs of the util package against a loopback server. */
public class WebTest {

    static String s_base;
    static int s_port;
    static Hashtable s_seen = new Hashtable();
    static byte[] s_png;

    @BeforeClass
    public static void serve() throws Exception {
        Phone.start("com.zalvenex.test.TestMap");
        // The served PNG is 20 wide, so a width of 20 in the tests below shows the image came from
        // this server.
        java.awt.image.BufferedImage ima = new java.awt.image.BufferedImage(20, 10, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(ima, "png", png);
        s_png = png.toByteArray();
        // Port 0 lets the system choose a free port, which the code reads back afterwards to build
        // s_base.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", WebTest::handle);
        server.start();
        s_port = server.getAddress().getPort();
        s_base = "http://127.0.0.1:" + s_port;
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        // Either part may be null and then prints as "null", as in "x=1&k=v null". A later request
        // to the same path replaces the entry.
        s_seen.put(path, ex.getRequestURI().getQuery() + " " + auth);
        byte[] body = null;
        if (path.equals("/text")) {
            body = "line1\nline2\npartial".getBytes();
        } else if (path.equals("/echo")) {
            body = readAll(ex.getRequestBody());
        } else if (path.equals("/auth")) {
            body = String.valueOf(auth).getBytes();
        } else if (path.endsWith(".png")) {
            body = s_png;
        } else if (path.startsWith("/to/")) {
            ex.getResponseHeaders().set("Location", path.substring(3).replace("/localhost", "http://localhost:" + s_port)
                    .replace("/127.0.0.1", "http://127.0.0.1:" + s_port));
            ex.sendResponseHeaders(302, -1);
        } else if (path.equals("/moved")) {
            // No Location header is set, so the fetcher has nowhere to follow and must report 301.
            ex.sendResponseHeaders(301, -1);
        }
        if (body != null) {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        } else if (ex.getResponseCode() == -1) {
            ex.sendResponseHeaders(404, -1);
        }
        ex.close();
    }

    static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int c; (c = is.read()) != -1; ) {
            out.write(c);
        }
        return out.toByteArray();
    }

    @Test
    public void httpGetAndPostReturnStatusCrlfBody() {
        // A success is "OK", CRLF, then the body. Port 1 refuses the connection, which gives
        // "ERROR!".
        assertEquals("OK\r\nline1\nline2\npartial", HTTP.sendGetRequest(s_base + "/text"));
        assertEquals("OK\r\nname=value", HTTP.sendPostRequest("name=value", s_base + "/echo", null));
        assertEquals("ERROR!", HTTP.sendGetRequest("http://127.0.0.1:1/text"));
        assertEquals("ERROR!", HTTP.sendPostRequest("x", "http://127.0.0.1:1/echo", null));
    }

    /** Records what a URLFetcher reports. */
    static class Recorder implements NotifyLoadURL {
        Vector m_lines = new Vector();
        String m_stream;
        int m_error;
        boolean m_done;

        public boolean inputStream(InputStream is, HttpConnection cnx) {
            // Only a fetch with no HttpConnection lands here, such as the res: resource below. Its
            // whole stream is kept and the fetch counts as done.
            if (cnx == null) {
                try {
                    m_stream = new String(readAll(is));
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                m_done = true;
            }
            return true;
        }

        public void loaded(URLFetcher t) {
            m_done = true;
        }

        public boolean lineRead(URLFetcher t, String line) {
            m_lines.addElement(line);
            return true;
        }

        public void error(int rc) {
            m_error = rc;
            m_done = true;
        }
    }

    /**
     * Returns once loaded, error or a connectionless stream has set m_done.
     */
    static Recorder fetch(URLFetcher f) throws Exception {
        final Recorder r = new Recorder();
        f.setListener(r);
        f.fetch();
        Phone.until(() -> r.m_done);
        return r;
    }

    @Test
    public void urlFetcherReadsLinesWithTheAppendedParameters() throws Exception {
        // The value is static, so it is cleared again after the fetch to keep it out of other
        // tests. It joins the URL's own query with '&'.
        URLFetcher.appendUrl = "k=v";
        URLFetcher f = new URLFetcher(s_base + "/text?x=1");
        Recorder r = fetch(f);
        URLFetcher.appendUrl = null;
        // The trailing "partial" has no newline and is not reported as a line, but m_res still
        // holds the whole body.
        assertEquals(2, r.m_lines.size());
        assertEquals("line2\n", r.m_lines.elementAt(1));
        assertEquals("line1\nline2\npartial", f.m_res.toString());
        assertEquals("x=1&k=v null", s_seen.get("/text"));
    }

    @Test
    public void urlFetcherSendsBasicAuthOnlyToTheFirstOrigin() throws Exception {
        // A redirect to the same host keeps the Basic credentials. A redirect to localhost, a
        // different origin, drops them, and the server then echoes String.valueOf(null), which is
        // "null".
        URLFetcher f = new URLFetcher(s_base + "/to/127.0.0.1/auth");
        f.setUserNamePassword("user", "pass");
        fetch(f);
        assertEquals("Basic dXNlcjpwYXNz", f.m_res.toString());
        f = new URLFetcher(s_base + "/to/localhost/auth");
        f.setUserNamePassword("user", "pass");
        fetch(f);
        assertEquals("null", f.m_res.toString());
        // A relative Location keeps the origin. The long pair checks encoding on longer input
        // against java.util.Base64.
        f = new URLFetcher(s_base + "/to/auth");
        f.setUserNamePassword("a rather long user name", "and a rather long password too");
        fetch(f);
        assertEquals("Basic " + java.util.Base64.getEncoder().encodeToString(
                "a rather long user name:and a rather long password too".getBytes()), f.m_res.toString());
        assertEquals(301, fetch(new URLFetcher(s_base + "/moved")).m_error);
    }

    @Test
    public void urlFetcherReportsErrorsAndReadsResources() throws Exception {
        URLFetcher f = new URLFetcher(s_base + "/missing");
        assertEquals(404, fetch(f).m_error);
        // On an HTTP error the fetcher puts "Error:" and the code into m_res.
        assertEquals("Error:404", f.m_res.toString());
        assertEquals("OK\nCancel\nMenu\n", fetch(new URLFetcher("res:/lang/Engine_EN.csv")).m_stream);
    }

    @Test
    public void encode64Pads() {
        // Padding depends on the input length mod 3: 19 bytes leave 1 and give "==", 2 bytes give
        // one "=", and 3 bytes give none.
        assertEquals("QWxhZGRpbjpvcGVuIHNlc2FtZQ==", URLFetcher.encode64("Aladdin:open sesame"));
        assertEquals("YWI=", URLFetcher.encode64("ab"));
        assertEquals("YWJj", URLFetcher.encode64("abc"));
    }

    @Test
    public void iconPoolLoadsResourcesWebImagesAndResizedImages() throws Exception {
        assertEquals(16, IconPool.getImageFromPool("/icon.png").getWidth());
        Image ima = IconPool.getImageFromPool(s_base + "/to/127.0.0.1/a.png");
        assertEquals(20, ima.getWidth());
        // The second request for the same URL gets the very same Image object, so the pool caches
        // by URL.
        assertSame(ima, IconPool.getImageFromPool(s_base + "/to/127.0.0.1/a.png"));
        assertEquals(20, IconPool.getImageFromPool(s_base + "/to/e.png").getWidth());
        // through the image service, which the web stand-in answers
        assertEquals(32, IconPool.getImageFromPool("http://photos.example/b.png", 32).getWidth());

        final String url = s_base + "/async.png";
        // With the last argument true, the first call returns at once an image 16 wide rather than
        // the 20-wide download. Later calls return the loaded image.
        assertEquals(16, IconPool.getImageFromPool(url, null, true).getWidth());
        Phone.until(() -> IconPool.getImageFromPool(url, null, true).getWidth() == 20);
    }

    @Test
    public void imageDisplayerAndListItemLoadInTheBackground() throws Exception {
        final ImageDisplayer item = new ImageDisplayer("photo", "/c.png", s_base);
        final ListItem list = new ListItem("rows", List.IMPLICIT);
        list.append("plain", (String) null);
        list.append("photo", s_base + "/d.png");
        Phone.until(() -> item.getImage() != null && list.getImage(1) != null);
        assertEquals(20, item.getImage().getWidth());
        // A row appended with a null URL never gets an image.
        assertNull(list.getImage(0));
    }
}
