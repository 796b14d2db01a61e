package webserverplugin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the web-server plug-in that forwards requests to the server over the
 * MelneTixDirector protocol: it sends CGI variables, headers, cookies and body, answers the
 * challenge with the shared key, follows the session route (the ":aff:" token of the last reply)
 * and fails over to the next server address when one cannot be reached. The wire format is the
 * one described in 
 */
public class DirectorPlugin {

    static final int CHALLENGE = 'C', AUTH = 'A', CGI = 'V', HEADER = 'H', COOKIE = 'K', END = 'E', ERROR = 'X';
    static final String ENC = "ISO-8859-1";

    private final List<InetSocketAddress> servers = new ArrayList<InetSocketAddress>();
    private final byte[] key;
    private String route;

    /** Servers as "host:port"; key null for none. */
    public DirectorPlugin(String key, String... servers) {
        this.key = key == null ? null : key.getBytes();
        for (String s : servers) {
            int i = s.lastIndexOf(':');
            this.servers.add(new InetSocketAddress(s.substring(0, i), Integer.parseInt(s.substring(i + 1))));
        }
    }

    /** The reply: status line, headers (cookies as "Set-Cookie"), body, and the server it came from. */
    public static class Reply {
        public String status;
        public List<String[]> headers = new ArrayList<String[]>();
        public byte[] body;
        public InetSocketAddress server;

        public String header(String name) {
            for (String[] h : headers)
                if (h[0].equalsIgnoreCase(name)) return h[1];
            return null;
        }
    }

    public String getRoute() {
        return route;
    }

    /** headers: name, value pairs; cookies: name, value pairs. */
    public Reply send(String method, String uri, String query, String[] headers, String[] cookies, byte[] body)
            throws IOException {
        List<InetSocketAddress> order = new ArrayList<InetSocketAddress>(servers);
        if (route != null) {
            byte[] t = Base64.getUrlDecoder().decode(route);
            byte[] ip = new byte[t.length - 2];
            System.arraycopy(t, 0, ip, 0, ip.length);
            order.add(0, new InetSocketAddress(InetAddress.getByAddress(ip), ((t[ip.length] & 0xff) << 8) | (t[ip.length + 1] & 0xff)));
        }
        IOException last = null;
        for (InetSocketAddress a : order) {
            Socket s = new Socket();
            try {
                s.connect(a, 2000);
            } catch (IOException e) {
                last = e;
                s.close();
                continue;
            }
            try {
                Reply r = exchange(s, method, uri, query, headers, cookies, body);
                r.server = a;
                return r;
            } finally {
                s.close();
            }
        }
        throw last;
    }

    private Reply exchange(Socket s, String method, String uri, String query, String[] headers, String[] cookies,
            byte[] body) throws IOException {
        s.setSoTimeout(10000);
        DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
        if (in.read() != CHALLENGE) throw new IOException("no challenge");
        byte[] nonce = readString(in);
        out.write(AUTH);
        writeString(out, key == null ? new byte[0] : sign(nonce));
        record(out, CGI, "REQUEST_METHOD", method);
        record(out, CGI, "REQUEST_URI", uri);
        if (query != null) record(out, CGI, "QUERY_STRING", query);
        // Always HTTP/1.1 in this stub; under CGI, SERVER_PROTOCOL names the protocol the client's
        // request actually used.
        record(out, CGI, "SERVER_PROTOCOL", "HTTP/1.1");
        record(out, CGI, "REMOTE_ADDR", "127.0.0.1");
        for (int i = 0; i < headers.length; i += 2)
            record(out, HEADER, headers[i], headers[i + 1]);
        for (int i = 0; i < cookies.length; i += 2)
            record(out, COOKIE, cookies[i], cookies[i + 1]);
        out.write(END);
        if (body != null && body.length > 0) {
            out.writeShort(body.length);
            out.write(body);
        }
        out.writeShort(0);
        out.flush();

        Reply r = new Reply();
        int type;
        while ((type = in.read()) != END) {
            if (type == -1) throw new IOException("connection closed");
            String n = new String(readString(in), ENC);
            if (type == ERROR) throw new IOException(n);
            String v = new String(readString(in), ENC);
            if (type == COOKIE) r.headers.add(new String[] { "Set-Cookie", n + "=" + v });
            else if (n.equals(":aff:")) route = v;
            else if (n.equals("Status")) r.status = v;
            else r.headers.add(new String[] { n, v });
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int len;
        while ((len = in.readUnsignedShort()) > 0) {
            byte[] chunk = new byte[len];
            in.readFully(chunk);
            b.write(chunk);
        }
        r.body = b.toByteArray();
        return r;
    }

    private byte[] sign(byte[] nonce) throws IOException {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(nonce);
        } catch (Exception e) {
            throw new IOException(e.toString());
        }
    }

    private static void writeString(DataOutputStream out, byte[] b) throws IOException {
        out.writeShort(b.length);
        out.write(b);
    }

    private static byte[] readString(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readUnsignedShort()];
        in.readFully(b);
        return b;
    }

    private static void record(DataOutputStream out, int type, String name, String value) throws IOException {
        out.write(type);
        writeString(out, name.getBytes(ENC));
        writeString(out, value.getBytes(ENC));
    }
}
