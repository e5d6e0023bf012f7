// Stand-in for the conference server at an account's domain (SIP registrar and call router, and the
// HTTP API that RemoteDataModel calls); not the real server. Plain Java, JDK only. Users come from a
// text file, one "number password name" a line. SIP side: the protocol of host.server.Wire over TCP.
// Usage: java -cp target/test-classes host.server.Server USERS_FILE [BIND_ADDRESS [SIP_PORT]]
package host.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Server {
    public static final int SIP_PORT = 5060;
    /** Fixed: RemoteDataModel calls http://DOMAIN:8081. */
    public static final int HTTP_PORT = 8081;

    /** number -> {password, name} */
    private final Map<String, String[]> users = new HashMap<>();
    /** HTTP session token -> number */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** number -> its registration; guarded by this */
    private final Map<String, Peer> registered = new HashMap<>();
    private ServerSocket sipSocket;
    private Thread acceptThread;
    private HttpServer http;

    /** One registered account's connection and its call. */
    private static class Peer {
        final String number;
        final Wire wire;
        Peer peer;
        boolean incoming;
        boolean active;

        Peer(String number, Wire wire) {
            this.number = number;
            this.wire = wire;
        }
    }

    public Server(Path usersFile) throws IOException {
        for (String line : Files.readAllLines(usersFile, StandardCharsets.UTF_8)) {
            String[] fields = line.trim().split("\\s+", 3);
            if (fields.length == 3 && !fields[0].startsWith("#")) {
                users.put(fields[0], new String[]{fields[1], fields[2]});
            }
        }
    }

    public static void main(String[] args) throws IOException {
        String bind = args.length > 1 ? args[1] : "127.0.0.1";
        int sipPort = args.length > 2 ? Integer.parseInt(args[2]) : SIP_PORT;
        new Server(Paths.get(args[0])).start(bind, sipPort);
        System.out.println("server stand-in: SIP on " + bind + ":" + sipPort + ", HTTP API on " + bind + ":" + HTTP_PORT);
    }

    public void start(String bind, int sipPort) throws IOException {
        InetAddress address = InetAddress.getByName(bind);
        http = HttpServer.create(new InetSocketAddress(address, HTTP_PORT), 0);
        http.createContext("/api/sessions", this::createSession);
        http.createContext("/api/users", this::getUsers);
        http.start();
        sipSocket = new ServerSocket(sipPort, 50, address);
        acceptThread = new Thread(this::accept, "server-accept");
        acceptThread.start();
    }

    public void stop() {
        http.stop(0);
        try {
            sipSocket.close();
            // The port stays bound until the accept call in progress returns.
            acceptThread.join();
        } catch (IOException | InterruptedException ignored) {
        }
        synchronized (this) {
            for (Peer peer : new ArrayList<>(registered.values())) {
                peer.wire.close();
            }
        }
    }

    /** Whether the number holds a registration now. */
    public synchronized boolean isRegistered(String number) {
        return registered.containsKey(number);
    }

    // ---------------------------------------- HTTP API ----------------------------------------

    private void createSession(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange), StandardCharsets.UTF_8);
        String login = jsonString(body, "login");
        String[] user = login == null ? null : users.get(login);
        if (!"POST".equals(exchange.getRequestMethod()) || user == null || !user[0].equals(jsonString(body, "password"))) {
            reply(exchange, 401, "{}");
            return;
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, login);
        reply(exchange, 200, "{\"token\":\"" + token + "\"}");
    }

    private void getUsers(HttpExchange exchange) throws IOException {
        readAll(exchange);
        String token = exchange.getRequestHeaders().getFirst("X-XTRA-AUTH-ID");
        String login = token == null ? null : sessions.get(token);
        if (!"GET".equals(exchange.getRequestMethod()) || login == null) {
            reply(exchange, 401, "{}");
            return;
        }
        reply(exchange, 200, "{\"data\":[{\"name\":" + jsonQuote(users.get(login)[1]) + "}]}");
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The string value of a top-level key in a flat JSON object, unescaped; null when absent. */
    private static String jsonString(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        if (!m.find()) {
            return null;
        }
        String s = m.group(1);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') {
                out.append(c);
                continue;
            }
            c = s.charAt(++i);
            switch (c) {
                case 'u': out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
                case 'n': out.append('\n'); break;
                case 't': out.append('\t'); break;
                case 'r': out.append('\r'); break;
                case 'b': out.append('\b'); break;
                case 'f': out.append('\f'); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    private static String jsonQuote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    // ---------------------------------------- SIP side ----------------------------------------

    private void accept() {
        while (true) {
            try {
                Socket socket = sipSocket.accept();
                new Thread(() -> serve(socket), "server-connection").start();
            } catch (IOException e) {
                return; // stopped
            }
        }
    }

    private void serve(Socket socket) {
        Peer me = null;
        try {
            Wire wire = new Wire(socket);
            String line = wire.readLine();
            String[] register = line == null ? new String[0] : line.split(" ", 3);
            String[] user = register.length == 3 && register[0].equals("REGISTER") ? users.get(register[1]) : null;
            if (user == null || !user[0].equals(register[2])) {
                wire.send("FAIL");
                wire.close();
                return;
            }
            me = new Peer(register[1], wire);
            synchronized (this) {
                // A new registration of the same number replaces the old one.
                Peer old = registered.put(me.number, me);
                if (old != null) {
                    old.wire.close();
                }
                wire.send("OK");
            }
            while ((line = wire.readLine()) != null) {
                handle(me, line.split(" "));
            }
        } catch (IOException | RuntimeException e) {
            // connection lost or closed
        } finally {
            if (me != null) {
                drop(me);
            } else {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void handle(Peer me, String[] command) throws IOException {
        switch (command[0]) {
            case "CALL":
                call(me, command[1], command[2]);
                break;
            case "ANSWER":
                answer(me);
                break;
            case "HANGUP":
                hangup(me);
                break;
            case "FRAME":
                byte[] frame = me.wire.read(Integer.parseInt(command[1]));
                Peer to = activePeer(me);
                if (to != null) {
                    try {
                        to.wire.sendFrame(frame, frame.length, command[2].equals("1"));
                    } catch (IOException e) {
                        to.wire.close();
                    }
                }
                break;
            case "KEYFRAME":
            case "DTMF":
                tell(activePeer(me), String.join(" ", command));
                break;
            default: // PING keeps the registration alive
                break;
        }
    }

    private synchronized void call(Peer me, String number, String video) {
        Peer callee = registered.get(number);
        // Refused when the callee is not registered or busy: the caller's call is closed.
        if (me.peer != null || callee == null || callee == me || callee.peer != null) {
            tell(me, "CLOSED " + number);
            return;
        }
        link(me, callee);
        callee.incoming = true;
        tell(callee, "INCOMING " + me.number + " " + video);
    }

    private synchronized void answer(Peer me) {
        if (me.peer != null && me.incoming && !me.active) {
            me.active = true;
            me.peer.active = true;
            tell(me.peer, "ESTABLISHED " + me.number);
            tell(me, "ESTABLISHED " + me.peer.number);
        }
    }

    private synchronized void hangup(Peer me) {
        Peer peer = me.peer;
        if (peer != null) {
            unlink(me);
            tell(peer, "CLOSED " + me.number);
            tell(me, "CLOSED " + peer.number);
        }
    }

    private synchronized Peer activePeer(Peer me) {
        return me.active ? me.peer : null;
    }

    private synchronized void drop(Peer me) {
        me.wire.close();
        if (registered.get(me.number) == me) {
            registered.remove(me.number);
        }
        Peer peer = me.peer;
        if (peer != null) {
            unlink(me);
            tell(peer, "CLOSED " + me.number);
        }
    }

    private static void link(Peer a, Peer b) {
        a.peer = b;
        b.peer = a;
        a.incoming = b.incoming = a.active = b.active = false;
    }

    private static void unlink(Peer a) {
        a.peer.peer = null;
        a.peer.active = false;
        a.peer = null;
        a.active = false;
    }

    /** Sends a line; a peer that cannot be written to loses its connection. */
    private static void tell(Peer to, String line) {
        if (to == null) {
            return;
        }
        try {
            to.wire.send(line);
        } catch (IOException e) {
            to.wire.close();
        }
    }
}
