// Part of the replacement of the app's server for local runs and tests: a minimal HTTP/1.1 server that also takes proxy-form requests.
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Own socket loop instead of com.sun.net.httpserver: the app sends query strings without
 * URL-encoding ({"[]:, in setRank, | in the translation call), which java.net.URI (and so
 * HttpServer) rejects with 400. Here the request target is split by hand and decoded leniently.
 */
final class Http {
    static final int MAX_BODY = 64 << 20;

    interface Handler { Reply handle(Req r) throws Exception; }

    static final class Part {
        final String filename;
        final byte[] data;
        Part(String filename, byte[] data) { this.filename = filename; this.data = data; }
    }

    static final class Req {
        String method, host, path;
        final Map<String, String> headers = new HashMap<>();
        /** Query, urlencoded form and multipart text fields merged (PHP $_REQUEST style). */
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, Part> files = new LinkedHashMap<>();
        boolean has(String k) { return params.containsKey(k); }
        String p(String k) { String v = params.get(k); return v == null ? "" : v; }
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
        static Reply json(int status, Object v) {
            return new Reply(status, "application/json; charset=utf-8", Json.write(v).getBytes(StandardCharsets.UTF_8));
        }
    }

    private final ServerSocket ss;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stubserver");
        t.setDaemon(true);
        return t;
    });
    private final Handler handler;
    private volatile boolean running = true;

    Http(int port, Handler handler) throws IOException {
        this.handler = handler;
        // Listens only on the loopback address with a backlog of 50, so unlike a server bound to
        // all interfaces it cannot be reached from other machines.
        ss = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        pool.execute(this::acceptLoop);
    }

    int port() { return ss.getLocalPort(); }

    void close() {
        running = false;
        try { ss.close(); } catch (IOException ignored) { }
        pool.shutdownNow();
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = ss.accept();
                pool.execute(() -> serve(s));
            } catch (IOException e) {
                if (!running) return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket sock = s) {
            sock.setSoTimeout(60000);
            InputStream in = new BufferedInputStream(sock.getInputStream());
            OutputStream out = sock.getOutputStream();
            while (running) {
                String line = readLine(in);
                if (line == null) return;
                if (line.isEmpty()) continue;
                Req r = new Req();
                int a = line.indexOf(' '), b = line.lastIndexOf(' ');
                if (a < 0 || b <= a) { write(out, Reply.json(400, Map.of("error", "bad request line")), false, false); return; }
                r.method = line.substring(0, a).toUpperCase(Locale.ROOT);
                String target = line.substring(a + 1, b).trim();
                boolean http10 = line.substring(b + 1).trim().equals("HTTP/1.0");
                String h;
                while ((h = readLine(in)) != null && !h.isEmpty()) {
                    int c = h.indexOf(':');
                    if (c > 0) r.headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
                }
                if (h == null) return;
                String conn = r.headers.getOrDefault("connection", "").toLowerCase(Locale.ROOT);
                boolean keep = http10 ? conn.contains("keep-alive") : !conn.contains("close");
                if (r.headers.getOrDefault("expect", "").equalsIgnoreCase("100-continue")) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
                byte[] body = readBody(in, r.headers);
                Reply rep;
                if (body == null) { rep = Reply.json(413, Map.of("error", "body too large or malformed")); keep = false; }
                else {
                    try {
                        parseTarget(r, target);
                        parseBody(r, body);
                        rep = handler.handle(r);
                    } catch (Exception e) {
                        e.printStackTrace();
                        rep = Reply.json(500, Map.of("error", String.valueOf(e)));
                    }
                }
                write(out, rep, keep, r.method.equals("HEAD"));
                if (!keep) return;
            }
        } catch (SocketException ignored) {
        } catch (IOException e) {
            // client went away or timed out
        }
    }

    private static void write(OutputStream out, Reply rep, boolean keep, boolean head) throws IOException {
        // The reason phrase is the literal word "Status" for any code other than 200, 404 and 403
        // (a 500 goes out as "HTTP/1.1 500 Status"). This differs from com.sun.net.httpserver,
        // which sends the standard phrase such as "Internal Server Error"; clients that read only
        // the numeric code are unaffected.
        String reason = rep.status == 200 ? "OK" : rep.status == 404 ? "Not Found" : rep.status == 403 ? "Forbidden" : "Status";
        String hd = "HTTP/1.1 " + rep.status + " " + reason + "\r\nContent-Type: " + rep.type
                + "\r\nContent-Length: " + rep.body.length + "\r\nCache-Control: no-store\r\nConnection: "
                + (keep ? "keep-alive" : "close") + "\r\n\r\n";
        out.write(hd.getBytes(StandardCharsets.ISO_8859_1));
        if (!head) out.write(rep.body);
        out.flush();
    }

    /** Reads one line as ISO-8859-1 (one char per byte), without CR/LF; null at end of stream. */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') break;
            if (c != '\r') b.append((char) c);
            if (b.length() > 65536) throw new IOException("line too long");
        }
        if (c < 0 && b.length() == 0) return null;
        return b.toString();
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        if (headers.getOrDefault("transfer-encoding", "").toLowerCase(Locale.ROOT).contains("chunked")) {
            while (true) {
                String sz = readLine(in);
                if (sz == null) return null;
                int semi = sz.indexOf(';');
                int n;
                try { n = Integer.parseInt((semi >= 0 ? sz.substring(0, semi) : sz).trim(), 16); }
                catch (NumberFormatException e) { return null; }
                if (n == 0) {
                    String t;
                    while ((t = readLine(in)) != null && !t.isEmpty()) { /* trailers */ }
                    return bo.toByteArray();
                }
                if (bo.size() + n > MAX_BODY) return null;
                bo.write(in.readNBytes(n));
                readLine(in);
            }
        }
        long len;
        try { len = Long.parseLong(headers.getOrDefault("content-length", "0").trim()); }
        catch (NumberFormatException e) { return null; }
        if (len < 0 || len > MAX_BODY) return null;
        byte[] b = in.readNBytes((int) len);
        return b.length == len ? b : null;
    }

    /** Origin form (/path?q) or proxy form (http://host/path?q). */
    private static void parseTarget(Req r, String t) {
        r.host = r.headers.getOrDefault("host", "");
        String lower = t.toLowerCase(Locale.ROOT);
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            int st = t.indexOf("//") + 2;
            int sl = t.indexOf('/', st), qm = t.indexOf('?', st);
            int end = sl < 0 ? (qm < 0 ? t.length() : qm) : (qm >= 0 && qm < sl ? qm : sl);
            r.host = t.substring(st, end);
            t = end < t.length() && t.charAt(end) == '?' ? "/" + t.substring(end) : t.substring(end);
            if (t.isEmpty()) t = "/";
        }
        int hash = t.indexOf('#');
        if (hash >= 0) t = t.substring(0, hash);
        int q = t.indexOf('?');
        r.path = decode(q >= 0 ? t.substring(0, q) : t, false);
        if (q >= 0) parseForm(r.params, t.substring(q + 1));
    }

    private static void parseBody(Req r, byte[] body) {
        if (body.length == 0) return;
        String ct = r.headers.getOrDefault("content-type", "");
        String lct = ct.toLowerCase(Locale.ROOT);
        if (lct.startsWith("application/x-www-form-urlencoded")) {
            parseForm(r.params, new String(body, StandardCharsets.ISO_8859_1));
        } else if (lct.startsWith("multipart/form-data")) {
            int bi = lct.indexOf("boundary=");
            if (bi < 0) return;
            String boundary = ct.substring(bi + 9).split(";")[0].trim();
            if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1)
                boundary = boundary.substring(1, boundary.length() - 1);
            parseMultipart(r, body, boundary);
        }
    }

    /** Splits k=v&k=v (text holds one char per byte) and decodes each side leniently. */
    static void parseForm(Map<String, String> into, String s) {
        // Keys are stored as literal strings and a repeated key replaces the earlier value. Unlike
        // PHP, a key such as "ids[]" is not turned into an array, so a=1&a=2 leaves only "2" and
        // ids[]=1&ids[]=2 leaves one entry "ids[]" holding "2".
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int e = pair.indexOf('=');
            String k = decode(e < 0 ? pair : pair.substring(0, e), true);
            String v = e < 0 ? "" : decode(pair.substring(e + 1), true);
            into.put(k, v);
        }
    }

    /** %XX becomes a byte, '+' a space (forms), any other char is kept; the bytes are read as UTF-8. */
    static String decode(String s, boolean plus) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                b.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 2;
            } else if (c == '+' && plus) b.write(' ');
            else if (c < 256) b.write(c);
            else { byte[] u = String.valueOf(c).getBytes(StandardCharsets.UTF_8); b.write(u, 0, u.length); }
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(char c) { return Character.digit(c, 16); }

    private static void parseMultipart(Req r, byte[] body, String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = all.indexOf(delim);
        while (pos >= 0) {
            pos += delim.length();
            if (all.startsWith("--", pos)) return;
            int hs = all.indexOf("\r\n", pos);
            int he = all.indexOf("\r\n\r\n", pos);
            if (hs < 0 || he < 0) return;
            int next = all.indexOf("\r\n" + delim, he + 4);
            if (next < 0) return;
            String name = null, filename = null;
            for (String hl : (he > hs ? all.substring(hs + 2, he) : "").split("\r\n")) {
                if (!hl.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) continue;
                name = dispositionParam(hl, "name");
                filename = dispositionParam(hl, "filename");
            }
            if (name != null) {
                name = utf8(name);
                if (filename != null) {
                    byte[] data = new byte[next - (he + 4)];
                    System.arraycopy(body, he + 4, data, 0, data.length);
                    r.files.put(name, new Part(utf8(filename), data));
                } else {
                    // A repeated text field name overwrites the earlier value, and a repeated file
                    // field name keeps only the last Part. PHP would build an array for names
                    // ending in "[]".
                    r.params.put(name, utf8(all.substring(he + 4, next)));
                }
            }
            pos = next + 2;
        }
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static String dispositionParam(String header, String key) {
        for (String p : header.split(";")) {
            p = p.trim();
            int e = p.indexOf('=');
            if (e < 0 || !p.substring(0, e).trim().equalsIgnoreCase(key)) continue;
            String v = p.substring(e + 1).trim();
            if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) v = v.substring(1, v.length() - 1);
            return v.replace("%22", "\"");
        }
        return null;
    }
}
