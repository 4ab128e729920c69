/*
 * Stand-in for the calendar web service, which can't be had here; written for this project.
 * Start: java stubs/server/calendarserver/CalendarServer.java <calendar JSON file> <port>
 * It serves the file at /calendar.json. At /counter/ it answers a REST POST with
 * "<counter>_<number of events>" and a SOAP 1.1 POST (SOAPAction header) with a body holding
 * {"counter": N, "status": 1 or 0}, status 1 when the counter is above the user_data sent. The
 * counter is the file's modification time in seconds, so it grows when the file changes.
 */
package calendarserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalendarServer {

    private final File file;
    private final HttpServer server;

    public CalendarServer(File file, int port) throws IOException {
        this.file = file;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/calendar.json", exchange -> reply(exchange, "application/json", Files.readAllBytes(file.toPath())));
        server.createContext("/counter/", this::answerCounter);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        CalendarServer server = new CalendarServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Calendar server on http://localhost:" + server.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answerCounter(HttpExchange exchange) throws IOException {
        int counter = (int) (file.lastModified() / 1000);
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (exchange.getRequestHeaders().containsKey("SOAPAction")) {
            Matcher userData = Pattern.compile("<user_data[^>]*>(\\d+)<").matcher(request);
            int sent = userData.find() ? Integer.parseInt(userData.group(1)) : 0;
            String json = "{\"counter\": " + counter + ", \"status\": " + (counter > sent ? 1 : 0) + "}";
            reply(exchange, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + "<counterResponse><return>" + json + "</return></counterResponse>"
                    + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8));
        } else {
            Matcher ids = Pattern.compile("\"id\"\\s*:").matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            int events = 0;
            while (ids.find())
                events++;
            reply(exchange, "text/plain", (counter + "_" + events).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream outputStream = exchange.getResponseBody()) {
            outputStream.write(body);
        }
    }
}
