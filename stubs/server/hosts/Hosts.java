// Stand-in for the app's three outside hosts, reached as the JVM's HTTP(S) proxy (http.proxyHost/Port,
// https.proxyHost/Port; https through CONNECT, with its own certificate from the run's trust store):
// - the store's app page (play.google.com/store/apps/details?id=...): the version set as store.<id>, else 404;
// - the upload service (upload.example/Service.svc, SOAP 1.1): keeps each UploadData document it gets, answers Success;
// - the SMS gateway (sms.example/api/sendsms): keeps each message with its numbers in the outbox, answers OK.
package hosts;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class Hosts implements Runnable {

    public static final File DIR = new File(System.getProperty("hosts.dir", "target/hosts"));
    public static final File OUTBOX = new File(DIR, "outbox.txt");
    public static final File UPLOADS = new File(DIR, "uploads");
    static ServerSocket server;
    static SSLContext tls;
    final Socket socket;

    Hosts(Socket socket) {
        this.socket = socket;
    }

    // Listens on the proxy port of this JVM's settings, once
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        try (InputStream in = Files.newInputStream(new File(System.getProperty("javax.net.ssl.trustStore")).toPath())) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        UPLOADS.mkdirs();
        OUTBOX.createNewFile();
        server = new ServerSocket(Integer.getInteger("http.proxyPort"), 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    new Thread(new Hosts(server.accept())).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public void run() {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String[] request = line(in).split(" ");
            Map<String, String> headers = headers(in);
            if (request[0].equals("CONNECT")) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                String[] hostPort = request[1].split(":");
                // TLS ends here with the trust store's certificate, whereas a real proxy's CONNECT
                // tunnels the bytes on to the named host.
                SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(s, hostPort[0], Integer.parseInt(hostPort[1]), true);
                secure.setUseClientMode(false);
                in = secure.getInputStream();
                out = secure.getOutputStream();
                request = line(in).split(" ");
                headers = headers(in);
            }
            answer(out, request, headers, in);
        } catch (Exception e) {
            System.out.println("hosts: " + e);
        }
    }

    void answer(OutputStream out, String[] request, Map<String, String> headers, InputStream in) throws Exception {
        URI uri = URI.create(request[1]);
        String host = headers.getOrDefault("host", "").replaceFirst(":.*", "");
        // Only a Content-Length body is read. A chunked request body, which HTTP/1.1 servers must
        // accept, would be read here as empty.
        String body = new String(in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0"))), StandardCharsets.UTF_8);
        Map<String, String> query = new HashMap<>();
        for (String pair : String.valueOf(uri.getRawQuery()).split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String target = host + uri.getPath(), version = System.getProperty("store." + query.get("id"));
        if (target.equals("play.google.com/store/apps/details") && version != null) {
            send(out, "200 OK", "text/html", "<html><body><div class=\"content\" itemprop=\"softwareVersion\">"
                    + version + "</div></body></html>");
        } else if (target.equals("upload.example/Service.svc") && request[0].equals("POST")) {
            upload(out, headers.getOrDefault("soapaction", ""), body);
        } else if (target.equals("sms.example/api/sendsms")) {
            String message = query.getOrDefault("message", ""), numbers = query.getOrDefault("numbers", "");
            if (message.isEmpty() || !numbers.matches("\\d{10,12}(,\\d{10,12})*,?")) {
                send(out, "400 Bad Request", "text/plain", "message and numbers needed");
                return;
            }
            synchronized (Hosts.class) {
                Files.writeString(OUTBOX.toPath(), numbers + "\t" + message.replace("\n", " ") + "\n", StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            send(out, "200 OK", "text/plain", "OK");
        } else {
            send(out, "404 Not Found", "text/plain", "Not found: " + target);
        }
    }

    void upload(OutputStream out, String action, String body) throws IOException {
        String envelope = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>";
        try {
            if (!action.replace("\"", "").equals("http://tempuri.org/IService/SendRegistrationData")) {
                throw new IllegalArgumentException("Unknown SOAPAction " + action);
            }
            Node data = parse(body).getElementsByTagNameNS("*", "xmlData").item(0);
            if (data == null || !parse(data.getTextContent()).getDocumentElement().getTagName().equals("UploadData")) {
                throw new IllegalArgumentException("xmlData is no UploadData document");
            }
            synchronized (Hosts.class) {
                Files.writeString(new File(UPLOADS, "upload_" + UPLOADS.list().length + ".xml").toPath(), data.getTextContent());
            }
            send(out, "200 OK", "text/xml; charset=utf-8", envelope + "<SendRegistrationDataResponse xmlns=\"http://tempuri.org/\">"
                    + "<SendRegistrationDataResult>Success</SendRegistrationDataResult></SendRegistrationDataResponse></s:Body></s:Envelope>");
        } catch (Exception e) {
            String reason = String.valueOf(e.getMessage()).replace("&", "&amp;").replace("<", "&lt;");
            send(out, "500 Internal Server Error", "text/xml; charset=utf-8", envelope + "<s:Fault><faultcode>s:Client</faultcode>"
                    + "<faultstring>" + reason + "</faultstring></s:Fault></s:Body></s:Envelope>");
        }
    }

    static Document parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    static void send(OutputStream out, String status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    static Map<String, String> headers(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<>();
        for (String h = line(in); !h.isEmpty(); h = line(in)) {
            String[] kv = h.split(":", 2);
            headers.put(kv[0].trim().toLowerCase(), kv.length > 1 ? kv[1].trim() : "");
        }
        return headers;
    }

    static String line(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                b.append((char) c);
            }
        }
        return b.toString();
    }
}
