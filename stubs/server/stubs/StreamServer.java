// Stand-in for the streaming server (stream.example:19350, TLS), which cannot be reached here: a TLS
// server on stream.example:19350 (the hosts file maps that name to this machine) that echoes back whatever
// each connection sends.
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class StreamServer {
    static ServerSocket server;

    public static void main(String[] args) throws Exception {
        start();
    }

    public static void start() throws Exception {
        server = GameServer.tls().getServerSocketFactory().createServerSocket(19350, 50, InetAddress.getByName("stream.example"));
        final ServerSocket listening = server;
        new Thread(() -> {
            while (true) {
                try {
                    Socket socket = listening.accept();
                    new Thread(() -> echo(socket)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
    }

    public static void stop() throws IOException {
        server.close();
    }

    static void echo(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }
}
