/*
 * Stand-in home (not part of the app): one TCP connection of a phone, read frame by frame on its
 * own thread; each JSON message goes to the server's handler, replies are written one frame each.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class Link {
    /** Gets each message of a link. */
    public interface Handler {
        void onMessage(Link link, JSONObject msg);

        void onClosed(Link link);
    }

    private final Socket socket;
    private final byte[] header;
    private final OutputStream out;
    /** What the server keeps about this phone (the account of a relay link, the login of a host link). */
    public volatile String user;
    public volatile boolean loggedIn;
    /** The relay: the login token of this phone, and the host MAC it tunnels to. */
    volatile String token;
    volatile String tunnelTo;

    Link(Socket socket, byte[] header, final Handler handler, String name) throws IOException {
        this.socket = socket;
        this.header = header;
        this.out = socket.getOutputStream();
        final InputStream in = socket.getInputStream();
        Thread reader = new Thread(name) {
            @Override
            public void run() {
                try {
                    String text;
                    while ((text = HomeCrypto.readFrame(in, Link.this.header)) != null) {
                        Home.log(getName() + " <- " + text);
                        handler.onMessage(Link.this, JSON.parseObject(text));
                    }
                } catch (Exception e) {
                    if (!isClosed()) {
                        Home.log(getName() + " closed: " + e);
                    }
                } finally {
                    close();
                    handler.onClosed(Link.this);
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    public synchronized void send(JSONObject msg) {
        try {
            Home.log(Thread.currentThread().getName() + " -> " + msg.toJSONString());
            out.write(HomeCrypto.frame(header, msg.toJSONString()));
            out.flush();
        } catch (IOException e) {
            close();
        }
    }

    public boolean isClosed() {
        return socket.isClosed();
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
