/*
 * Stand-in for the outside servers the app talks to: Sina's weather feed
 * (php.weather.sina.com.cn), the proxy-list and update host (proxylist.example) and the school
 * host (jwc.zalroto.edu.cn). One HTTP server on this machine, reached as a proxy: it receives
 * absolute URIs and answers by host. It serves only what it is given (cities, proxies, version).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServer {
    /** The Weather element's children, in the order putWeather takes their values. */
    public static final String[] WEATHER_TAGS = {"status1", "status2", "direction1", "power1",
            "temperature1", "temperature2", "tgd1", "chy_shuoming", "pollution_l", "zwx_l", "ssd_l"};

    public final Map<String, String[]> cities = new ConcurrentHashMap<>();
    public final List<String> proxies = new CopyOnWriteArrayList<>();
    public volatile String version = "1.0";
    /** The pages asked for, as host + path. */
    public final List<String> served = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Today's weather of a city: values for WEATHER_TAGS, the missing ones left empty. */
    public void putWeather(String city, String... values) {
        cities.put(city, values);
    }

    private void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String page = uri.getHost() + uri.getPath();
        served.add(page);
        byte[] body;
        int status = 200;
        if (page.equals("php.weather.sina.com.cn/xml.php")) {
            body = weather(uri.getRawQuery()).getBytes(StandardCharsets.UTF_8);
        } else if (page.equals("proxylist.example/document/agent.xml")) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<proxys>\n");
            for (String proxy : proxies) {
                xml.append("<proxy>").append(proxy).append("</proxy>\n");
            }
            body = xml.append("</proxys>\n").toString().getBytes(StandardCharsets.UTF_8);
        } else if (page.equals("proxylist.example/document/update.xml")) {
            body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<info><version>" + version
                    + "</version><url>http://proxylist.example/document/weather.apk</url></info>\n").getBytes();
        } else if (page.equals("proxylist.example/document/weather.apk")) {
            body = ("package " + version).getBytes();
        } else if (page.startsWith("jwc.zalroto.edu.cn/")) {
            body = page.endsWith(".png") ? Files.readAllBytes(Paths.get("stubs/standin/vericode.png"))
                    : "<html><body>教务处</body></html>".getBytes(StandardCharsets.UTF_8);
        } else {
            status = 404;
            body = ("no such page: " + uri).getBytes();
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // xml.php?city=<GB2312>&day=0: the city's Weather element, none for a city it does not hold
    private String weather(String query) throws IOException {
        String city = null;
        for (String pair : query.split("&")) {
            if (pair.startsWith("city=")) {
                city = URLDecoder.decode(pair.substring(5), "GB2312");
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!-- published at ")
                .append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).append(" -->\n<Profiles>\n");
        String[] values = city == null ? null : cities.get(city);
        if (values != null) {
            xml.append("<Weather>\n<city>").append(city).append("</city>\n");
            for (int i = 0; i < WEATHER_TAGS.length; i++) {
                String tag = WEATHER_TAGS[i];
                xml.append('<').append(tag).append('>').append(i < values.length ? values[i] : "")
                        .append("</").append(tag).append(">\n");
            }
            xml.append("</Weather>\n");
        }
        return xml.append("</Profiles>\n").toString();
    }
}
