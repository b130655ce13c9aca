// Stand-in for the town's web server (the real one can't be had), used by the app's tests and
// by the start command (stubs/with-server.sh). Serves /app/*.php on 127.0.0.1:80 (HTTP) and
// 127.0.0.1:443 (HTTPS); answers are computed from the XML data file and in-memory state.
// Run: java stubs/server/TownServer.java <data.xml> <keystore.p12> <password>
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;
import javax.net.ssl.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class TownServer {
    static final String TEXT = "text/plain; charset=UTF-8", XML = "text/xml; charset=UTF-8";
    static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    record Reply(int code, String type, String body) {}

    static List<Element> notices, events;
    static final Map<String, String> keyOfToken = new HashMap<>();
    static final Set<String> read = new HashSet<>();            // "key id" of notices read
    static final Map<String, String> answers = new HashMap<>(); // "key id" -> answer text
    static int nextKey = 1001;

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: java TownServer.java <data.xml> <keystore.p12> <password>");
            System.exit(2);
        }
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(args[0]));
        notices = elements(doc, "comunicat");
        events = elements(doc, "agenda");

        char[] password = args[2].toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) { ks.load(in, password); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        InetAddress lo = InetAddress.getByName("127.0.0.1");
        HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress(lo, 80), 0);
        for (HttpServer s : List.of(http, https)) {
            s.createContext("/", TownServer::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        System.out.println("TownServer: " + notices.size() + " notices, " + events.size()
                + " agenda events; listening on 127.0.0.1:80 (http) and 127.0.0.1:443 (https)");
    }

    static List<Element> elements(Document doc, String tag) {
        List<Element> list = new ArrayList<>();
        NodeList nl = doc.getElementsByTagName(tag);
        for (int i = 0; i < nl.getLength(); i++) list.add((Element) nl.item(i));
        return list;
    }

    static String text(Element e, String tag) {
        NodeList nl = e.getElementsByTagName(tag);
        return nl.getLength() == 0 ? "" : nl.item(0).getTextContent().trim();
    }

    static void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        Reply r;
        try {
            String method = ex.getRequestMethod();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            parse(ex.getRequestURI().getRawQuery(), p);
            if (method.equals("POST") && type != null && type.startsWith("application/x-www-form-urlencoded"))
                parse(new String(ex.getRequestBody().readAllBytes(), ISO_8859_1), p);
            r = method.equals("GET") || method.equals("POST") ? route(ex.getRequestURI().getPath(), p)
                    : new Reply(405, TEXT, "method not allowed");
        } catch (IllegalArgumentException e) {
            r = new Reply(400, TEXT, "bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            r = new Reply(500, TEXT, "server error: " + e);
        }
        byte[] body = r.body().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(r.code(), body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        System.out.println((ex instanceof HttpsExchange ? "https " : "http ") + ex.getRequestMethod() + " "
                + ex.getRequestURI().getPath() + " " + p + " -> " + r.code() + " (" + body.length + " bytes)");
    }

    // Query strings and form bodies: the app URL-encodes its text as ISO-8859-1.
    static void parse(String s, Map<String, String> p) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(name, ISO_8859_1), URLDecoder.decode(value, ISO_8859_1));
        }
    }

    static synchronized Reply route(String path, Map<String, String> p) {
        String key = p.getOrDefault("gcm_PK", ""), id = p.getOrDefault("id", "");
        switch (path) {
            case "/app/register_gcm.php": { // GET ?regId=T, or POST oldregId, regId, gcm_PK, usu_pk
                String token = p.getOrDefault("regId", "");
                if (token.isEmpty()) return new Reply(400, TEXT, "");
                String k = !key.isEmpty() ? key : keyOfToken.getOrDefault(p.get("oldregId"), keyOfToken.get(token));
                if (k == null) k = String.valueOf(nextKey++);
                keyOfToken.put(token, k);
                return new Reply(200, TEXT, k);
            }
            case "/app/xml_notificacions_gcm.php": { // ?usu_pk=&gcm_PK=K
                StringBuilder sb = new StringBuilder(XML_HEAD + "<comunicats>");
                for (Element n : notices) {
                    String readKey = key + " " + text(n, "id");
                    sb.append("<comunicat>");
                    for (String f : List.of("id", "data", "desc", "img", "llegit", "remitent", "demanaresposta", "resposta"))
                        field(sb, f, f.equals("llegit") ? (read.contains(readKey) ? "1" : "0")
                                : f.equals("resposta") ? answers.getOrDefault(readKey, "") : text(n, f));
                    sb.append("</comunicat>");
                }
                return new Reply(200, XML, sb.append("</comunicats>").toString());
            }
            case "/app/xml_agenda_gcm.php": { // ?usu_pk=&reg_id=&txt_search=S
                String search = p.getOrDefault("txt_search", "").trim().toLowerCase(Locale.ROOT);
                StringBuilder sb = new StringBuilder(XML_HEAD + "<agendes>");
                for (Element e : events) {
                    if (!text(e, "desc").toLowerCase(Locale.ROOT).contains(search)) continue;
                    sb.append("<agenda>");
                    for (String f : List.of("data", "datafi", "desc", "img")) field(sb, f, text(e, f));
                    sb.append("</agenda>");
                }
                return new Reply(200, XML, sb.append("</agendes>").toString());
            }
            case "/app/llegit.php":     // ?id=N&gcm_PK=K
            case "/app/resposta.php": { // ?id=N&gcm_PK=K&resposta=TEXT
                if (key.isEmpty()) return new Reply(400, TEXT, "missing gcm_PK");
                if (notices.stream().noneMatch(n -> text(n, "id").equals(id)))
                    return new Reply(404, TEXT, "unknown notice id '" + id + "'");
                read.add(key + " " + id);
                if (path.equals("/app/resposta.php")) answers.put(key + " " + id, p.getOrDefault("resposta", ""));
                return new Reply(200, TEXT, "OK");
            }
            default:
                return new Reply(404, TEXT, "not found");
        }
    }

    static void field(StringBuilder sb, String name, String value) {
        String v = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        sb.append('<').append(name).append('>').append(v).append("</").append(name).append('>');
    }
}
