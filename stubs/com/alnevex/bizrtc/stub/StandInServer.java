/*
 * Stand-in for the outside HTTPS servers the application talks to, in one small server on
 * 127.0.0.1 with a certificate it makes itself:
 *  - the OTA provisioning server (TC51Prov, HTTPRequestManager): d.jsp link page, the link's
 *    redirect and the users' INI files, from <data>/ota/<tenant>/<user>.ini;
 *  - the personal contact server (uMobilityPersonalContactsFetch, PersonalContactWebView):
 *    /uldap/searchcontact/*.php, the contacts of a user from <data>/contacts/<site>/<userid>.json
 *    (a JSON array of contacts with the attributes cn, mobile, mail, uid, homePostalAddress);
 *  - the license server (LicenseActivationProcess): /license, which refuses every site.
 * Every request is kept as "METHOD uri -> status" for reading back.
 * Run alone: java -cp <classes and BouncyCastle jars> com.alnevex.bizrtc.stub.StandInServer <data> [port]
 */
package com.alnevex.bizrtc.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer implements HttpHandler
{
    private static final String CONTACT_PATH = "/uldap/searchcontact/";
    private static final String NAME = "[A-Za-z0-9_@-][A-Za-z0-9._@-]*";

    private final File data_;
    private final int port_;
    private HttpsServer server_;
    private ExecutorService executor_;
    private final List<String> log_ = new ArrayList<String>();

    /** data: the folder with ota/ and contacts/; port 0 takes any free port. */
    public StandInServer(File data, int port)
    {
        data_ = data;
        port_ = port;
    }

    public static void main(String[] args) throws Exception
    {
        StandInServer server = new StandInServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8443);
        server.start();
        System.out.println("stand-in server on https://127.0.0.1:" + server.getPort());
    }

    public void start() throws Exception
    {
        server_ = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port_), 0);
        server_.setHttpsConfigurator(new HttpsConfigurator(makeSSLContext()));
        server_.createContext("/", this);
        executor_ = Executors.newCachedThreadPool();
        server_.setExecutor(executor_);
        server_.start();
    }

    public int getPort()
    {
        return server_.getAddress().getPort();
    }

    public void stop()
    {
        server_.stop(0);
        executor_.shutdownNow();
    }

    public synchronized List<String> getLog()
    {
        return new ArrayList<String>(log_);
    }

    /** A self-signed certificate for 127.0.0.1, made afresh at each start. */
    private static SSLContext makeSSLContext() throws Exception
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=127.0.0.1");
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now),
                new Date(now - 3600000L), new Date(now + 24 * 3600000L), name, pair.getPublic());
        builder.addExtension(Extension.subjectAlternativeName, false,
                new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")));
        X509Certificate certificate = new JcaX509CertificateConverter()
                .getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
        char[] password = "stand-in".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("server", pair.getPrivate(), password, new Certificate[] { certificate });
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            answer(exchange);
        }
        catch (Exception e)
        {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
        exchange.close();
    }

    private int answer(HttpExchange exchange) throws Exception
    {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String[] parts = path.split("/");
        if (path.equals("/d.jsp"))
        {
            String tenant = query.get("umc"), user = query.get("us");
            if (!"dn".equals(query.get("ac")) || iniFile(tenant, user) == null)
                return send(exchange, 404, "text/html", page("Unknown user"));
            return send(exchange, 200, "text/html", page("<a href=/ota/" + tenant + "/" + user + ">" + user + "</a>"));
        }
        if (parts.length == 4 && parts[1].equals("ota") && iniFile(parts[2], parts[3]) != null)
        {
            // the host without its port: the secure port goes in the sPort parameter
            String host = exchange.getRequestHeaders().getFirst("Host").split(":")[0];
            exchange.getResponseHeaders().set("Location", "https://" + host + "/ini/" + parts[2] + "/" + parts[3] + ".ini?sPort=" + getPort());
            return send(exchange, 302, "text/html", page("Moved"));
        }
        if (parts.length == 4 && parts[1].equals("ini") && parts[3].endsWith(".ini"))
        {
            return sendINI(exchange, iniFile(parts[2], parts[3].substring(0, parts[3].length() - 4)));
        }
        if (path.startsWith(CONTACT_PATH))
        {
            return answerContacts(exchange, path.substring(CONTACT_PATH.length()), query);
        }
        if (path.equals("/license"))
        {
            return send(exchange, 403, "text/plain", ("No license for site " + query.get("site")).getBytes(StandardCharsets.UTF_8));
        }
        return send(exchange, 404, "text/html", page("Not found"));
    }

    /** The INI, with its time as Last-Modified; 304 when the asker's copy is not older. */
    private int sendINI(HttpExchange exchange, File ini) throws Exception
    {
        if (ini == null)
            return send(exchange, 404, "text/html", page("Not found"));
        long modified = ini.lastModified() / 1000 * 1000;
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        exchange.getResponseHeaders().set("Last-Modified", format.format(new Date(modified)));
        String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
        Date sinceDate = since == null ? null : format.parse(since, new ParsePosition(0));
        if (sinceDate != null && sinceDate.getTime() >= modified)
        {
            return send(exchange, 304, "text/plain", null);
        }
        return send(exchange, 200, "text/plain", Files.readAllBytes(ini.toPath()));
    }

    private int answerContacts(HttpExchange exchange, String page, Map<String, String> query) throws Exception
    {
        String site = query.get("site"), user = query.get("userid");
        if (site == null || user == null || !site.matches(NAME) || !user.matches(NAME))
            return send(exchange, 400, "application/json", error(400, "Parameter invalid/empty"));
        if (page.equals("getcontacts.php"))
        {
            if (!exchange.getRequestMethod().equals("POST"))
                return send(exchange, 400, "application/json", error(400, "Bad Request"));
            File contacts = new File(data_, "contacts/" + site + "/" + user + ".json");
            if (!contacts.isFile())
                return send(exchange, 404, "application/json", error(404, "Data Not Found"));
            String list = new String(Files.readAllBytes(contacts.toPath()), StandardCharsets.UTF_8);
            return send(exchange, 200, "application/json", ("{\"contacts\":" + list.trim() + "}").getBytes(StandardCharsets.UTF_8));
        }
        Map<String, String> titles = new HashMap<String, String>();
        titles.put("addcontacts.php", "Create contact");
        titles.put("editcontacts.php", "Change contact " + query.get("uid"));
        titles.put("deletecontacts.php", "Delete contact " + query.get("uid"));
        titles.put("deletecontactlists.php", "Delete contact lists");
        if (!titles.containsKey(page))
            return send(exchange, 404, "text/html", page("Not found"));
        return send(exchange, 200, "text/html", page("<h1>" + titles.get(page) + "</h1><p>" + user + " at " + site + "</p>"));
    }

    private File iniFile(String tenant, String user)
    {
        if (tenant == null || user == null || !(tenant.isEmpty() || tenant.matches(NAME)) || !user.matches(NAME))
            return null;
        File ini = new File(data_, "ota/" + tenant + "/" + user + ".ini");
        return ini.isFile() ? ini : null;
    }

    private static Map<String, String> parseQuery(String query) throws Exception
    {
        Map<String, String> values = new HashMap<String, String>();
        if (query != null)
        {
            for (String pair : query.split("&"))
            {
                int equals = pair.indexOf('=');
                if (equals > 0)
                    values.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static byte[] page(String body)
    {
        return ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] error(int code, String message)
    {
        return ("{\"ErrorCode\":\"" + code + "\",\"ErrorMsg\":\"" + message + "\"}").getBytes(StandardCharsets.UTF_8);
    }

    /** Answers with the status (and body, none for null), kept in the log before the asker has it. */
    private int send(HttpExchange exchange, int status, String type, byte[] body) throws IOException
    {
        synchronized (this)
        {
            log_.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        if (body != null)
            out.write(body);
        out.close();
        return status;
    }
}
