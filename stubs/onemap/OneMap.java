// Stand-in for the one-map web API, for this machine: it answers FindAddressTask's two calls, the
// address search from addresses.csv beside it and a plain static map with one marker. It is no map
// renderer. Start it as: java stubs/onemap/OneMap.java PORT
package onemap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class OneMap {
    static final String[] FIELDS = {"POSTAL", "BLK_NO", "ROAD_NAME", "BUILDING", "LATITUDE", "LONGITUDE"};

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/commonapi/search", exchange -> send(exchange, "application/json",
                search(params(exchange).getOrDefault("searchVal", "")).getBytes(StandardCharsets.UTF_8)));
        server.createContext("/commonapi/staticmap/getStaticImage", exchange -> send(exchange, "image/png",
                map(params(exchange))));
        server.start();
        return server;
    }

    static String search(String postal) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get("stubs/onemap/addresses.csv"));
        StringBuilder results = new StringBuilder();
        int found = 0;
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split(",");
            // Only an exact match on the first column counts here, whereas the public OneMap
            // search also matches searchVal against building names, road names and other address
            // text.
            if (!postal.isEmpty() && values[0].equals(postal)) {
                results.append(found++ > 0 ? "," : "").append("{");
                for (int i = 0; i < FIELDS.length; i++) {
                    results.append(i > 0 ? "," : "").append('"').append(FIELDS[i]).append("\":\"")
                            .append(values[i]).append('"');
                }
                results.append("}");
            }
        }
        return "{\"found\":" + found + ",\"results\":[" + results + "]}";
    }

    // points=[LAT,LON,"R,G,B",""]: the marker's colour is the quoted R,G,B.
    static byte[] map(Map<String, String> params) throws IOException {
        int width = Integer.parseInt(params.get("width"));
        int height = Integer.parseInt(params.get("height"));
        String[] rgb = params.get("points").split("\"")[1].split(",");
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0xE8E4D8));
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(new Color(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2])));
        // The marker is always drawn at the image centre on a flat fill, whatever the point's
        // coordinates, whereas the public static map draws map tiles and places each marker at its
        // own latitude and longitude.
        graphics.fillOval(width / 2 - 10, height / 2 - 10, 20, 20);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    static Map<String, String> params(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] keyValue = pair.split("=", 2);
            params.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        return params;
    }

    static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("one-map stand-in listening on http://localhost:" + args[0]);
    }
}
