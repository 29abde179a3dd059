// Stand-in for a display panel's network control port: answers Samsung MDC power frames and "ka" text
// commands as a panel does, on 127.0.0.1 at an ephemeral port, for the tests and the start.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DisplayServer implements Closeable {
    private final ServerSocket server;
    /** Commands received, "mdc <id> <data>" or the "ka" text without its '\r'. */
    public final List<String> commands = new CopyOnWriteArrayList<>();
    /** Power state last set; null before any command. */
    public volatile Boolean power;
    /** When set, commands are read and recorded but never answered. */
    public volatile boolean silent;
    /** When set, commands are answered with the panel's refusal (MDC NAK 'N', "ka" NG). */
    public volatile boolean refuse;

    public DisplayServer() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::serve, "display-server");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                s.setSoTimeout(5000);
                InputStream in = s.getInputStream();
                int first = in.read();
                byte[] reply;
                if (first == 0xAA) {
                    // AA cmd id len data... checksum
                    int cmd = in.read(), id = in.read(), len = in.read();
                    byte[] data = in.readNBytes(len);
                    int sum = cmd + id + len;
                    for (byte x : data) sum += x & 0xff;
                    boolean valid = in.read() == (sum & 0xff); // a panel ignores a frame with a bad checksum
                    int d = len > 0 ? data[0] & 0xff : 0;
                    commands.add("mdc " + id + " " + d + (valid ? "" : " bad checksum"));
                    if (!valid) continue;
                    if (cmd == 0x11 && !refuse) power = d == 1;
                    int ack = refuse ? 'N' : 'A';
                    int[] r = {0xAA, 0xFF, id, 0x03, ack, cmd, d, 0};
                    r[7] = (0xFF + id + 0x03 + ack + cmd + d) & 0xff;
                    reply = new byte[r.length];
                    for (int i = 0; i < r.length; i++) reply[i] = (byte) r[i];
                } else {
                    // "ka <id> <00|01>\r"
                    ByteArrayOutputStream line = new ByteArrayOutputStream();
                    for (int c = first; c >= 0 && c != '\r'; c = in.read()) line.write(c);
                    String text = line.toString(StandardCharsets.US_ASCII);
                    commands.add(text);
                    String[] parts = text.trim().split("\\s+");
                    if (!refuse) power = parts[2].equals("01");
                    reply = ("a " + parts[1] + (refuse ? " NG" : " OK") + parts[2] + "x").getBytes(StandardCharsets.US_ASCII);
                }
                if (!silent) {
                    s.getOutputStream().write(reply);
                    s.getOutputStream().flush();
                } else {
                    while (in.read() >= 0) { } // hold the line until the client gives up
                }
            } catch (IOException | RuntimeException e) {
                // a broken or malformed exchange ends this connection only
            }
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
