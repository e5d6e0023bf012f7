// Stand-in protocol between the SIP stack stand-in (host.sip) and the server stand-in (host.server);
// not SIP. One TCP connection per registered account carries text command lines ending in '\n'; a
// video frame is the line "FRAME <length> <key 0|1>" followed by exactly <length> bytes.
//   device -> server: REGISTER <user> <password> | CALL <number> <video 0|1> | ANSWER | HANGUP
//                     | FRAME ... | KEYFRAME | DTMF <char code> | PING
//   server -> device: OK | FAIL (answer to REGISTER) | INCOMING <caller> <video 0|1>
//                     | ESTABLISHED <peer> | CLOSED <peer> | FRAME ... | KEYFRAME | DTMF <char code>
package host.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class Wire {
    private final Socket socket;
    private final DataInputStream in;
    private final OutputStream out;

    public Wire(Socket socket) throws IOException {
        this.socket = socket;
        socket.setTcpNoDelay(true);
        in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        out = new BufferedOutputStream(socket.getOutputStream());
    }

    /** The next line without its '\n', or null at the end of the stream. */
    public String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                return null;
            }
            line.write(b);
        }
        return line.toString("UTF-8");
    }

    public byte[] read(int length) throws IOException {
        byte[] data = new byte[length];
        in.readFully(data);
        return data;
    }

    public synchronized void send(String line) throws IOException {
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    public synchronized void sendFrame(byte[] data, int length, boolean keyFrame) throws IOException {
        out.write(("FRAME " + length + " " + (keyFrame ? 1 : 0) + "\n").getBytes(StandardCharsets.UTF_8));
        out.write(data, 0, length);
        out.flush();
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
