// Stand-in for the purchase channel server that com.garsario.channel.ChannelInfo.requestChannel
// asks (GET url?cpId=..&gameId=..&channelId=..). Plain JDK HTTP server on 127.0.0.1 only.
// It answers with a channel built from the request, one "name=value" per line (UTF-8):
// status 1 and the request's channel id when channelId is a positive number, else status 0
// (no channel). Requests through the gateway (X-Online-Host) get the same answer.
// Start: java -cp target/classes channelserver.ChannelServer [port]   (default port 8089, path /channel)
package channelserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class ChannelServer {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/channel", exchange -> {
            byte[] body = answer(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    static String answer(String query) {
        Map<String, String> ids = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    ids.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        String cp = ids.getOrDefault("cpId", "");
        String game = ids.getOrDefault("gameId", "");
        int channel;
        try {
            channel = Integer.parseInt(ids.getOrDefault("channelId", ""));
        } catch (NumberFormatException e) {
            channel = 0;
        }
        if (channel <= 0) {
            return "status=0\nchannelId=0\ntext=Không có kênh thanh toán cho yêu cầu này.\n";
        }
        return "status=1\n"
                + "channelId=" + channel + "\n"
                + "code=" + cp + game + "\n"
                + "number=9" + channel + "\n"
                + "content=LT " + cp + " " + game + " " + channel + "\n"
                + "validTime=86400000\n"
                + "enabled=true\n"
                + "text=Kênh " + channel + ": mỗi tin nhắn gửi tới số 9" + channel + ".\n";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("Channel server stand-in on http://127.0.0.1:" + port + "/channel");
    }
}
