// Stand-in for the game's two servers, which can't be had: the purchase server (upgrade requests
// from States.makeUpgradeURL) and the licence server (GluMRC). It answers purchases with '1'
// (refused, unpaid) unless a test's own call sets it to answer '0' (paid), and licence requests
// always with '1' (expired). Start it by itself with: java standin.StandInServer [port]
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class StandInServer {

    private static HttpServer server;
    private static volatile boolean paid;
    /** The query of the last purchase request. */
    public static volatile String lastPurchaseQuery;

    /** For a test's own call: the purchase server answers paid ('0') or unpaid ('1'). */
    public static void setPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    /** Starts the server on 127.0.0.1 at the port, once. */
    public static synchronized void start(int port) throws IOException {
        if (server != null)
            return;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/purchase", exchange -> {
            lastPurchaseQuery = exchange.getRequestURI().getRawQuery();
            answer(exchange, paid ? "0" : "1");
        });
        server.createContext("/licence", exchange -> answer(exchange, "1"));
        server.start();
    }

    public static synchronized void stop() {
        if (server != null)
            server.stop(0);
        server = null;
    }

    private static void answer(com.sun.net.httpserver.HttpExchange exchange, String reply) throws IOException {
        byte[] body = reply.getBytes("US-ASCII");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("stand-in server on 127.0.0.1:" + server.getAddress().getPort());
    }
}
