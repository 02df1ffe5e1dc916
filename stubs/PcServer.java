/*
 * Stand-in for the PC's remote-control server, the host program that drives the PC. It does not
 * drive anything: it speaks the phone's protocol and prints each message the phone sends, one a
 * line. Run it as: java stubs/PcServer.java <own-address> <phone-address> [-password X] [-pages "A|B"]
 *
 * - announces "PC(own-address)" by UDP to the phone's port 9273, once a second;
 * - takes the phone on TCP 9373, checks it is alive with framed IsConnected messages (a 4-byte
 *   little-endian length, then UTF-8 text) and prints what it answers (YesIsConnected, NETDATA:);
 * - prints the commands that come by UDP to its port 9473, answers GETPAGE with
 *   {PAGETITLE:A\nB} and, when started with a password, answers the phone's PHONENAME with
 *   {PASSWORD:X};
 * - sends a framed QuitServer when "quit" is typed on its input.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class PcServer {

    static final int ANNOUNCE_PORT = 9273, TCP_PORT = 9373, UDP_PORT = 9473;

    static InetAddress phone;
    static DatagramSocket udp;
    static volatile Socket client;
    static String password;
    static String pages = "";

    public static void main(String[] args) throws Exception {
        InetAddress own = InetAddress.getByName(args[0]);
        phone = InetAddress.getByName(args[1]);
        for (int i = 2; i + 1 < args.length; i += 2) {
            if (args[i].equals("-password")) password = args[i + 1];
            if (args[i].equals("-pages")) pages = args[i + 1].replace('|', '\n');
        }
        udp = new DatagramSocket(new InetSocketAddress(own, UDP_PORT));
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(own, TCP_PORT));
        byte[] name = ("PC(" + own.getHostAddress() + ")").getBytes(StandardCharsets.UTF_8);
        daemon(() -> {
            try (DatagramSocket out = new DatagramSocket()) {
                while (true) {
                    out.send(new DatagramPacket(name, name.length, phone, ANNOUNCE_PORT));
                    Thread.sleep(1000);
                }
            }
        });
        daemon(PcServer::commands);
        daemon(() -> {
            while (true) serve(server.accept());
        });
        daemon(() -> {
            while (true) {
                Thread.sleep(5000);
                send("IsConnected");
            }
        });
        System.out.println("listening on " + own.getHostAddress());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().equals("quit")) send("QuitServer");
        }
        Thread.sleep(Long.MAX_VALUE);
    }

    interface Body { void run() throws Exception; }

    static void daemon(Body body) {
        Thread t = new Thread(() -> {
            try {
                body.run();
            } catch (Exception e) {
                System.out.println("stopped: " + e);
            }
        });
        t.setDaemon(true);
        t.start();
    }

    static void serve(Socket socket) throws IOException {
        client = socket;
        System.out.println("tcp: connected " + socket.getInetAddress().getHostAddress());
        daemon(() -> {
            InputStream in = socket.getInputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                System.out.println("tcp: " + new String(buf, 0, n, StandardCharsets.UTF_8));
            }
            System.out.println("tcp: closed");
        });
    }

    /** Commands from the phone, one UDP datagram each. */
    static void commands() throws IOException {
        byte[] buf = new byte[4096];
        while (true) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            udp.receive(p);
            String text = new String(buf, 0, p.getLength(), StandardCharsets.UTF_8);
            System.out.println("udp: " + text);
            if (text.startsWith("GETPAGE")) reply("{PAGETITLE:" + pages + "}");
            if (text.startsWith("PHONENAME:") && password != null) reply("{PASSWORD:" + password + "}");
        }
    }

    static void reply(String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        udp.send(new DatagramPacket(body, body.length, phone, UDP_PORT));
    }

    /** One framed message to the connected phone over TCP. */
    static synchronized void send(String text) throws IOException {
        Socket s = client;
        if (s == null || s.isClosed()) return;
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        OutputStream out = s.getOutputStream();
        out.write(new byte[] {(byte) body.length, (byte) (body.length >> 8), (byte) (body.length >> 16), (byte) (body.length >> 24)});
        out.write(body);
        out.flush();
    }
}
