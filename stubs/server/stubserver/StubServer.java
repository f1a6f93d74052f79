/*
 * Stand-in for the company's SOAP service, which can't be had: a small HTTP server on 127.0.0.1
 * that answers the methods the app calls with JSON built from the data files in stubs/server/data
 * (rows kept relative to today), and serves placeholder PNGs under /images/. Chkmember answers
 * "not subscribed" for every phone; only a test subclass overriding isSubscribed changes that.
 */
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves fake answers to the app's service calls over HTTP, on loopback only. start() must run
 * before any request; it reloads the row tables from the data files, then opens two paths on a
 * four-thread daemon pool. soap() takes the first element inside the SOAP Body as the method and
 * its child elements as parameters. answer() then builds a JSON array, which is XML-escaped into a
 * <Method>Response/<Method>Result envelope. A parse failure or a method with no section gives a
 * SOAP fault with status 500. Rows without days come first, then the rows for each day back,
 * newest first, each timestamped 08:mm that day. Those rows are filtered by the optional type and
 * the date/interval window. Register only records the phone in a concurrent map, which nothing
 * here reads back.
 */
public class StubServer {
    public static final int DEFAULT_PORT = 18765;
    private static final String NS = "http://tempuri.org/";

    /** One data line: the columns of its section, its type, days back, base value and literals. */
    private static class Row {
        String[] cols;
        String type;
        int[] days;
        double base;
        String[] lits;
        int line;
    }

    private final int port;
    private final File dataDir;
    private final Map<String, List<Row>> data = new HashMap<>();
    /** Registered phones, each with its SIM and IMEI. */
    private final Map<String, String[]> registered = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService pool;

    public StubServer(int port, File dataDir) {
        this.port = port;
        this.dataDir = dataDir;
    }

    public void start() throws IOException {
        load();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/Service.asmx", this::soap);
        server.createContext("/images/", this::image);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (pool != null) pool.shutdownNow();
        server = null;
    }

    /** The service's subscription check: nobody is subscribed. */
    protected boolean isSubscribed(String phone) {
        return false;
    }

    /**
     * Reads every *.txt in the data folder. "[Method] Col Col:role ..." starts a section; each
     * following line is "type|days|base|literal|...", days being "*" (the list of the file's
     * "days=" line), a comma list of days back, or empty for a row without time.
     */
    private void load() throws IOException {
        data.clear();
        File[] files = dataDir.listFiles((d, n) -> n.endsWith(".txt"));
        if (files == null) throw new IOException("No data folder " + dataDir);
        Arrays.sort(files);
        int n = 0;
        for (File f : files) {
            int[] defaultDays = {0};
            String[] cols = null;
            String method = null;
            for (String s : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                n++;
                if (s.isBlank() || s.startsWith("#")) continue;
                if (s.startsWith("days=")) {
                    defaultDays = ints(s.substring(5));
                } else if (s.startsWith("[")) {
                    method = s.substring(1, s.indexOf(']'));
                    cols = s.substring(s.indexOf(']') + 1).trim().split(" +");
                    data.putIfAbsent(method, new ArrayList<>());
                } else {
                    String[] p = s.split("\\|", -1);
                    Row r = new Row();
                    r.cols = cols;
                    r.type = p[0];
                    r.days = p[1].equals("*") ? defaultDays : p[1].isEmpty() ? null : ints(p[1]);
                    r.base = p[2].isEmpty() ? 0 : Double.parseDouble(p[2]);
                    r.lits = Arrays.copyOfRange(p, 3, p.length);
                    r.line = n;
                    data.get(method).add(r);
                }
            }
        }
    }

    private static int[] ints(String s) {
        return Arrays.stream(s.split(",")).mapToInt(x -> Integer.parseInt(x.trim())).toArray();
    }

    private void soap(HttpExchange ex) throws IOException {
        String method, json;
        Map<String, String> params = new HashMap<>();
        try (InputStream in = ex.getRequestBody()) {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            Element body = (Element) dbf.newDocumentBuilder().parse(in)
                    .getElementsByTagNameNS("*", "Body").item(0);
            Element call = firstElement(body.getFirstChild());
            method = call.getLocalName();
            for (Element p = firstElement(call.getFirstChild()); p != null; p = firstElement(p.getNextSibling()))
                params.put(p.getLocalName(), p.getTextContent());
            json = answer(method, params);
        } catch (Exception e) {
            send(ex, 500, "text/xml; charset=utf-8", fault("Bad request: " + e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String xml = json == null ? fault("Unknown method " + method)
                : "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><" + method + "Response xmlns=\"" + NS + "\"><" + method + "Result>" + xmlEscape(json)
                + "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>";
        send(ex, json == null ? 500 : 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static Element firstElement(Node n) {
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) n = n.getNextSibling();
        return (Element) n;
    }

    private static String fault(String text) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + xmlEscape(text)
                + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
    }

    /** The JSON text for one call, or null for a method the service does not have. */
    private String answer(String method, Map<String, String> params) {
        String phone = params.getOrDefault("phone", "");
        List<Row> rows = data.get(method);
        if (method.equals("Register")) {
            if (phone.isEmpty()) return "[{\"status\":\"0\"}]";
            registered.put(phone, new String[]{params.getOrDefault("simid", ""), params.getOrDefault("imeid", "")});
            return "[{\"status\":\"1\"}]";
        }
        if (rows == null) return null;
        if (method.equals("Chkmember") && isSubscribed(phone))
            return "[{\"statuse\":\"1\",\"statusm\":\"1\"}]";
        String type = params.get("type");
        long now = System.currentTimeMillis();
        Calendar from = null, to = null;
        String date = params.getOrDefault("date", "");
        if (!date.isEmpty()) {
            int[] d = ints(date);
            Calendar at = Calendar.getInstance();
            at.clear();
            at.set(d[0], d[1] - 1, d[2], d.length > 3 ? d[3] : 0, d.length > 4 ? d[4] : 0);
            String interval = params.getOrDefault("interval", "");
            if ("old".equals(params.get("dtype"))) {
                if (!interval.isEmpty()) from = shift(at, interval, -1);
                to = at;
                to.add(Calendar.MILLISECOND, -1); // strictly before the given time
            } else {
                from = at;
                if (!interval.isEmpty()) {
                    to = shift(at, interval, 1);
                    to.add(Calendar.MILLISECOND, -1);
                }
            }
        }
        StringBuilder sb = new StringBuilder("[");
        // Rows without time come first, once, in file order; then each day, newest first.
        TreeSet<Integer> days = new TreeSet<>(List.of(-1));
        for (Row r : rows) if (r.days != null) for (int d : r.days) days.add(d);
        for (int day : days) {
            for (Row r : rows) {
                if (type != null && !r.type.isEmpty() && !r.type.equals(type)) continue;
                if (day < 0 ? r.days != null : r.days == null || Arrays.stream(r.days).noneMatch(x -> x == day))
                    continue;
                Calendar t = Calendar.getInstance();
                t.setTimeInMillis(now);
                t.set(Calendar.HOUR_OF_DAY, 8);
                t.set(Calendar.MINUTE, r.line % 60);
                t.set(Calendar.SECOND, 0);
                t.set(Calendar.MILLISECOND, 0);
                t.add(Calendar.DAY_OF_MONTH, -Math.max(day, 0));
                if (day >= 0 && (from != null && t.before(from) || to != null && t.after(to))) continue;
                sb.append(sb.length() > 1 ? ",{" : "{");
                int lit = 0;
                for (int c = 0; c < r.cols.length; c++) {
                    String[] col = r.cols[c].split(":");
                    String v = col.length == 1 ? r.lits[lit++] : value(r, col[1], day, t);
                    // Check_Version: no download link when the version sent is the current one.
                    if (method.equals("Check_Version") && col[0].equals("Link") && r.lits[2].equals(type)) v = "";
                    v = v.replace("${images}", "http://127.0.0.1:" + port + "/images/");
                    sb.append(c > 0 ? ",\"" : "\"").append(jsonEscape(col[0])).append("\":\"").append(jsonEscape(v)).append('"');
                }
                sb.append('}');
            }
        }
        return sb.append(']').toString();
    }

    /** Moves a time by an interval (24H, 1W, 1M, 2M, 6M, 1Y, 5Y) in the given direction. */
    private static Calendar shift(Calendar at, String interval, int sign) {
        Calendar c = (Calendar) at.clone();
        int n = Integer.parseInt(interval.substring(0, interval.length() - 1));
        switch (interval.charAt(interval.length() - 1)) {
            case 'H': c.add(Calendar.HOUR_OF_DAY, sign * n); break;
            case 'W': c.add(Calendar.DAY_OF_MONTH, sign * 7 * n); break;
            case 'M': c.add(Calendar.MONTH, sign * n); break;
            default: c.add(Calendar.YEAR, sign * n); break;
        }
        return c;
    }

    /**
     * A computed column: v value, h high (value + 2%), a average of the two, c change from the
     * row's previous day ("1.25 \uF070" up, "-0.40 \uF071" down), t time "y,M,d,H,m",
     * x expiry (time + 60 days), m the next month as "M,YY".
     */
    private static String value(Row r, String role, int day, Calendar t) {
        double v = level(r, day);
        switch (role) {
            case "v": return num(v);
            case "h": return num(v * 1.02);
            case "a": return num(v * 1.01);
            case "c": {
                int prev = -1;
                for (int d : r.days) if (d > day && (prev < 0 || d < prev)) prev = d;
                double chg = prev < 0 ? 0 : (v - level(r, prev)) / level(r, prev) * 100;
                return String.format(Locale.US, "%.2f", chg) + (chg < 0 ? " \uF071" : " \uF070");
            }
            case "t": return time(t);
            case "x": {
                Calendar e = (Calendar) t.clone();
                e.add(Calendar.DAY_OF_MONTH, 60);
                return time(e);
            }
            default: {
                Calendar m = (Calendar) t.clone();
                m.add(Calendar.MONTH, 1);
                return (m.get(Calendar.MONTH) + 1) + "," + String.format("%02d", m.get(Calendar.YEAR) % 100);
            }
        }
    }

    /** The row's value on a day: its base moved by a few percent, different for each day. */
    private static double level(Row r, int day) {
        return r.base * (1 + 0.03 * Math.sin(day * 0.37 + r.line));
    }

    private static String num(double v) {
        return String.format(Locale.US, v >= 1000 ? "%.0f" : "%.2f", v);
    }

    private static String time(Calendar c) {
        return c.get(Calendar.YEAR) + "," + (c.get(Calendar.MONTH) + 1) + "," + c.get(Calendar.DAY_OF_MONTH)
                + "," + c.get(Calendar.HOUR_OF_DAY) + "," + c.get(Calendar.MINUTE);
    }

    private static String jsonEscape(String s) {
        StringBuilder sb = new StringBuilder();
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.toString();
    }

    private static String xmlEscape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A placeholder PNG for any image name: one solid colour taken from the name. */
    private void image(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/images/".length());
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(((name.hashCode() * 0x9E3779B9) >>> 24) / 256f, 0.5f, 0.8f);
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File dir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        new StubServer(port, dir).start();
        System.out.println("StubServer listening on http://127.0.0.1:" + port + "/Service.asmx, data " + dir);
    }
}
