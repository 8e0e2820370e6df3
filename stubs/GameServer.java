/*
 * Stand-in for the game's server, which can't be had. A plain in-memory server that speaks the client's own wire
 * protocol on localhost: socket frames ("SOCK"/"SDAT" headers) and the same frame as an HTTP POST body, one reply frame
 * for each frame. Each reply is computed from what the client sent; several clients share one world.
 * Start: java stubs/GameServer.java [port]   (default port 28666, the client's default address localhost:28666~0)
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameServer {

    static final int COLS = 20;

    static class Account {
        String name;
        String password;
        final List<Hero> heroes = new ArrayList<Hero>();
    }

    static class Hero {
        int id;
        String name;
        byte sex;
        byte job;
        short level = 1;
        int mapId = 1;
        int x = 5 * 16 + 8;
        int y = 5 * 16 + 16;
        byte dir;
        int hp = 100;
        int maxHp = 100;
        int mp = 50;
        int maxMp = 50;
        int exp;
    }

    static class Session {
        String name;
        Account account;
        Hero hero;
        boolean inWorld;
        final List<byte[]> pushes = new ArrayList<byte[]>();
    }

    /** A map of the world: its exits lead to a tile of another map. */
    static class MapInfo {
        final int id;
        final String name;
        final int[] exitTiles;
        final int[] exitTargets;
        final int[] exitTargetTiles;
        final String[] exitLabels;

        MapInfo(int id, String name, int[] exitTiles, int[] exitTargets, int[] exitTargetTiles, String[] exitLabels) {
            this.id = id;
            this.name = name;
            this.exitTiles = exitTiles;
            this.exitTargets = exitTargets;
            this.exitTargetTiles = exitTargetTiles;
            this.exitLabels = exitLabels;
        }
    }

    final Map<String, Account> accounts = new HashMap<String, Account>();
    final Map<String, Session> sessions = new HashMap<String, Session>();
    final Map<Integer, MapInfo> maps = new HashMap<Integer, MapInfo>();
    final int port;
    ServerSocket serverSocket;
    int nextId = 1;

    public GameServer(int port) {
        this.port = port;
        maps.put(1, new MapInfo(1, "Thôn Tân Thủ", new int[] {10 * COLS + 18}, new int[] {2}, new int[] {10 * COLS + 10},
                new String[] {"Ngoại thành"}));
        maps.put(2, new MapInfo(2, "Ngoại thành", new int[] {10 * COLS + 1}, new int[] {1}, new int[] {10 * COLS + 10},
                new String[] {"Thôn Tân Thủ"}));
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 28666);
        server.start();
        System.out.println("stand-in game server on localhost:" + server.serverSocket.getLocalPort());
    }

    public void start() throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(new Runnable() {
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        Thread t = new Thread(new Runnable() {
                            public void run() {
                                serve(socket);
                            }
                        });
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
        accept.start();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    void serve(Socket socket) {
        try {
            socket.setTcpNoDelay(true);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                int first = in.read();
                if (first < 0) {
                    break;
                }
                if (first == 'G') {
                    // the page the client fetches through the gateway after registering: empty
                    readHttpBody(in);
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
                    out.flush();
                    break;
                }
                if (first == 'P') {
                    byte[] body = readHttpBody(in);
                    byte[] reply = handleFrame(new DataInputStream(new java.io.ByteArrayInputStream(body)), true);
                    String head = "HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: "
                            + reply.length + "\r\nConnection: close\r\n\r\n";
                    ByteArrayOutputStream all = new ByteArrayOutputStream();
                    all.write(head.getBytes("ISO-8859-1"));
                    all.write(reply);
                    out.write(all.toByteArray());
                    out.flush();
                    break;
                }
                in.readByte();
                byte[] sock = new byte[4];
                in.readFully(sock);
                if (!"SOCK".equals(new String(sock, "ISO-8859-1"))) {
                    break;
                }
                out.write(handleFrame(in, false));
                out.flush();
            }
        } catch (IOException e) {
            // the client closed or reset the connection
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    static byte[] readHttpBody(DataInputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int length = 0;
        while (true) {
            int c = in.read();
            if (c < 0) {
                throw new IOException("end of request");
            }
            if (c == '\n') {
                String l = line.toString().trim();
                if (l.isEmpty()) {
                    break;
                }
                if (l.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(l.substring(15).trim());
                }
                line.setLength(0);
            } else {
                line.append((char) c);
            }
        }
        byte[] body = new byte[length];
        in.readFully(body);
        return body;
    }

    /** Reads one client frame from "SDAT" on and returns the whole reply frame. */
    byte[] handleFrame(DataInputStream in, boolean http) throws IOException {
        byte[] magic = new byte[4];
        in.readFully(magic);
        if (!"SDAT".equals(new String(magic, "ISO-8859-1"))) {
            throw new IOException("bad frame");
        }
        in.readInt();
        int payloadLength = in.readUnsignedShort();
        String userName = in.readUTF();
        byte[] payload = new byte[payloadLength];
        in.readFully(payload);
        DataInputStream p = new DataInputStream(new java.io.ByteArrayInputStream(payload));
        int count = p.readUnsignedShort();
        Reply reply = new Reply();
        synchronized (this) {
            Session session = sessions.get(userName);
            for (int i = 0; i < count; i++) {
                int bodyLength = p.readUnsignedShort();
                int id = p.readUnsignedShort();
                byte[] body = new byte[bodyLength];
                p.readFully(body);
                try {
                    Session now = handlePacket(session, id, new DataInputStream(new java.io.ByteArrayInputStream(body)), reply, http);
                    if (now != null) {
                        session = now;
                    }
                } catch (IOException e) {
                    reply.status(id, "Dữ liệu không hợp lệ", "");
                }
            }
            if (session != null) {
                if (session.inWorld) {
                    reply.packet(2302, positions(session));
                }
                for (byte[] push : session.pushes) {
                    reply.raw(push);
                }
                session.pushes.clear();
            }
        }
        return reply.frame();
    }

    Session handlePacket(Session s, int id, DataInputStream in, Reply reply, boolean http) throws IOException {
        switch (id) {
            case 4824:
                reply.packet(4824, new Out().utf("Kết nối mạng bình thường (" + (http ? "HTTP" : "socket") + ")").bytes());
                return null;
            case 2000: {
                String name = in.readUTF();
                String password = in.readUTF();
                if (accounts.containsKey(name)) {
                    reply.status(2000, "Tài khoản " + name + " đã có người dùng", "");
                    return null;
                }
                Account a = new Account();
                a.name = name;
                a.password = password;
                accounts.put(name, a);
                reply.packet(2000, new Out().utf("Đăng kí thành công tài khoản " + name).utf("").utf("").bytes());
                return null;
            }
            case 2001: {
                String name = in.readUTF();
                String password = in.readUTF();
                Account a = accounts.get(name);
                if (a == null || !a.password.equals(password)) {
                    reply.status(2001, "Sai tài khoản hoặc mật khẩu", "");
                    return null;
                }
                Session n = new Session();
                n.name = name + "#" + (nextId++);
                n.account = a;
                sessions.put(n.name, n);
                reply.packet(2001, new Out().utf(n.name).bool(true).bytes());
                return n;
            }
            case 4512:
            case 9104:
            case 9204:
            case 2205:
                return null;
            default:
                break;
        }
        if (s == null) {
            reply.status(id, "Hãy đăng nhập lại", "");
            return null;
        }
        switch (id) {
            case 1000:
                reply.packet(2206, serverList());
                return null;
            case 2206:
                command(s, in.readUTF(), reply);
                return null;
            case 2101: {
                in.readUTF();
                String nick = in.readUTF();
                byte job = (byte) parse(in.readUTF());
                byte sex = (byte) parse(in.readUTF());
                if (s.account.heroes.size() >= 3) {
                    reply.packet(2101, new Out().utf("Không còn chỗ trống").bytes());
                } else if (findHero(nick) != null) {
                    reply.packet(2101, new Out().utf("Tên " + nick + " đã có người dùng").bytes());
                } else {
                    Hero h = new Hero();
                    h.id = nextId++;
                    h.name = nick;
                    h.job = job;
                    h.sex = sex;
                    s.account.heroes.add(h);
                    reply.packet(2101, new Out().utf("Tạo nhân vật " + nick + " thành công").bytes());
                }
                reply.packet(2100, roster(s.account));
                return null;
            }
            case 2102: {
                String name = in.readUTF();
                Hero h = findHero(name);
                if (h != null && s.account.heroes.remove(h)) {
                    reply.packet(2102, new Out().utf("Đã xóa nhân vật " + name).bytes());
                } else {
                    reply.packet(2102, new Out().utf("Không có nhân vật " + name).bytes());
                }
                reply.packet(2100, roster(s.account));
                return null;
            }
            case 2104: {
                in.readUTF();
                String name = in.readUTF();
                in.readByte();
                boolean reset = in.readByte() == 1;
                Hero h = findHero(name);
                if (h == null || !s.account.heroes.contains(h)) {
                    reply.packet(2102, new Out().utf("Không có nhân vật " + name).bytes());
                    return null;
                }
                if (reset) {
                    h.mapId = 1;
                    h.x = 5 * 16 + 8;
                    h.y = 5 * 16 + 16;
                }
                s.hero = h;
                Out o = new Out().utf(s.name).i32(h.id).utf(h.name).i8(h.sex).i8(h.job).i8(0).i32(h.mapId)
                        .i16(h.x).i16(h.y).i8(0).i8(0).i8(0).i8(0).i8(0).utf("");
                reply.packet(2104, o.bytes());
                reply.packet(2200, enterMap(h, 0));
                return null;
            }
            case 2201: {
                int sub = in.readByte();
                if (s.hero == null) {
                    return null;
                }
                if (sub == 0) {
                    reply.packet(2201, worldObjects());
                } else {
                    reply.packet(2201, new Out().i8(1).bytes());
                    reply.packet(2307, stats(s.hero));
                    reply.packet(2303, exits(maps.get(s.hero.mapId)));
                    reply.packet(2307, new Out().i8(1).i32(1000).i32(0).i32(0).i32(0).i32(0).bytes());
                    s.inWorld = true;
                    for (Session o : sessions.values()) {
                        if (o != s && o.inWorld && o.hero.mapId == s.hero.mapId) {
                            reply.packet(2401, addPlayer(o.hero));
                            o.pushes.add(Reply.entry(2401, addPlayer(s.hero)));
                        }
                    }
                }
                return null;
            }
            case 2204:
                if (s.hero != null) {
                    s.hero.x = in.readShort();
                    s.hero.y = in.readShort();
                    s.hero.dir = in.readByte();
                }
                return null;
            case 2200: {
                in.readInt();
                int exit = in.readByte();
                MapInfo m = maps.get(s.hero.mapId);
                if (exit < 0 || exit >= m.exitTiles.length) {
                    reply.packet(2200, enterMap(s.hero, 0));
                    return null;
                }
                leaveMap(s);
                s.hero.mapId = m.exitTargets[exit];
                int tile = m.exitTargetTiles[exit];
                s.hero.x = tile % COLS * 16 + 8;
                s.hero.y = tile / COLS * 16 + 16;
                reply.packet(2200, enterMap(s.hero, tile));
                return null;
            }
            case 2002:
                leaveMap(s);
                sessions.remove(s.name);
                reply.packet(2002, new byte[] {0});
                return null;
            case 2115:
                leaveMap(s);
                s.hero = null;
                reply.packet(2100, roster(s.account));
                return null;
            default:
                reply.packet(9003, new Out().utf("Chức năng " + id + " chưa mở").bytes());
                return null;
        }
    }

    void command(Session s, String text, Reply reply) throws IOException {
        if (!text.startsWith("S:1")) {
            return;
        }
        String[] args = text.substring(3).split("&", -1);
        int code = parse(args[0]);
        switch (code) {
            case 2100:
                reply.packet(2100, roster(s.account));
                return;
            default:
                reply.packet(9003, new Out().utf("Chức năng " + code + " chưa mở").bytes());
        }
    }

    void leaveMap(Session s) {
        if (!s.inWorld) {
            return;
        }
        s.inWorld = false;
        for (Session o : sessions.values()) {
            if (o != s && o.inWorld && o.hero.mapId == s.hero.mapId) {
                o.pushes.add(Reply.entry(2402, new Out().i32(s.hero.id).bytes()));
            }
        }
    }

    Hero findHero(String name) {
        for (Account a : accounts.values()) {
            for (Hero h : a.heroes) {
                if (h.name.equals(name)) {
                    return h;
                }
            }
        }
        return null;
    }

    static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    byte[] serverList() {
        Out o = new Out().i8(0).i8(1).i8(0);
        page(o, 1, "Chọn server", "");
        o.i8(0).i8(1);
        cell(o, "Server 1 - localhost:" + getPort(), "S:12100&localhost:" + getPort() + "~1");
        return o.bytes();
    }

    static void page(Out o, int type, String title, String subTitle) {
        o.i8(type).i8(0).utf(title).utf(subTitle).utf("").i32(0).utf("").utf("");
    }

    static void cell(Out o, String text, String action) {
        o.utf(text).utf("").i64(0).utf(action);
    }

    static byte[] roster(Account a) {
        Out o = new Out().i8(1).i8(a.heroes.size());
        for (Hero h : a.heroes) {
            o.utf(h.name).i8(h.job).i8(h.sex).i8(h.job).i16(h.level).i8(0).i8(0).i8(0);
        }
        o.i8(0).i8(0).i8(0);
        for (int i = 0; i < a.heroes.size(); i++) {
            o.bool(false);
        }
        return o.bytes();
    }

    byte[] enterMap(Hero h, int spawnTile) {
        MapInfo m = maps.get(h.mapId);
        return new Out().i32(m.id).utf(m.name).i8(0).i64(0).i16(spawnTile).i8(0).i8(1).i16(spawnTile).i8(0)
                .utf(m.name).bytes();
    }

    static byte[] worldObjects() {
        Out o = new Out().i8(0);
        o.i8(1).i16(1).i8(0).utf("Thỏ hoang").i16(1).i32(10).i8(0).i8(1).i16(16).i16(16).i8(0).i8(0);
        o.i8(2).i16(1).i32(12 * 16 | (8 * 16) << 12).i16(1).i32(14 * 16 | (12 * 16) << 12);
        o.i8(1).i16(1).utf("Trưởng thôn").i8(0).i8(0).i16(3 * COLS + 8).i8(20).i8(20).i8(0).i8(0).i8(0);
        o.i8(0);
        return o.bytes();
    }

    static byte[] stats(Hero h) {
        return new Out().i8(0).i16(h.level).i32(h.hp).i32(h.maxHp).i32(h.mp).i32(h.maxMp).i32(h.exp)
                .i32(h.level * 100).i8(0).bytes();
    }

    static byte[] exits(MapInfo m) {
        Out o = new Out().i32(m.id).i8(m.exitTiles.length);
        for (int i = 0; i < m.exitTiles.length; i++) {
            o.i16(m.exitTiles[i]).i16(m.exitTargets[i]).i8(0).utf(m.exitLabels[i]).i8(0);
        }
        return o.bytes();
    }

    static byte[] addPlayer(Hero h) {
        return new Out().i32(h.id).utf(h.name).i8(h.sex).i8(h.job).i8(0).i16(h.level).i32(h.hp).i32(h.maxHp)
                .i8(0).i8(0).utf("").utf("").i8(0).i8(0).i8(0).i32(pack(h)).i8(0).i8(0).i64(0).i8(0).bytes();
    }

    static int pack(Hero h) {
        return (h.x & 4095) | (h.y & 4095) << 12 | (h.dir & 255) << 24;
    }

    byte[] positions(Session s) {
        Out o = new Out().i32(s.hero.mapId);
        List<Hero> others = new ArrayList<Hero>();
        for (Session x : sessions.values()) {
            if (x != s && x.inWorld && x.hero.mapId == s.hero.mapId) {
                others.add(x.hero);
            }
        }
        o.i8(others.size());
        for (Hero h : others) {
            o.i32(h.id).i32(pack(h)).i64(0).i32(h.hp);
        }
        return o.bytes();
    }

    /** Big-endian writer of packet bodies. */
    static class Out {
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        final DataOutputStream data = new DataOutputStream(buffer);

        Out i8(int v) {
            try {
                data.writeByte(v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Out bool(boolean v) {
            return i8(v ? 1 : 0);
        }

        Out i16(int v) {
            try {
                data.writeShort(v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Out i32(int v) {
            try {
                data.writeInt(v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Out i64(long v) {
            try {
                data.writeLong(v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Out utf(String v) {
            try {
                data.writeUTF(v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        byte[] bytes() {
            return buffer.toByteArray();
        }
    }

    /** The entries of one reply frame: packets and status entries. */
    static class Reply {
        final ByteArrayOutputStream entries = new ByteArrayOutputStream();
        int count;

        static byte[] entry(int id, byte[] data) {
            return concat(new Out().i16(id).i8(0).i16(data.length).bytes(), data);
        }

        static byte[] concat(byte[] a, byte[] b) {
            byte[] c = new byte[a.length + b.length];
            System.arraycopy(a, 0, c, 0, a.length);
            System.arraycopy(b, 0, c, a.length, b.length);
            return c;
        }

        void raw(byte[] entry) {
            entries.write(entry, 0, entry.length);
            count++;
        }

        void packet(int id, byte[] data) {
            raw(entry(id, data));
        }

        void status(int id, String title, String message) {
            raw(new Out().i16(id).i8(1).i16(0).utf(title).utf(message).i16(0).bytes());
        }

        byte[] frame() {
            byte[] body = concat(new Out().i16(count).bytes(), entries.toByteArray());
            return concat(new Out().i8('S').i8('D').i8('A').i8('T').i8(1).i32(body.length).bytes(), body);
        }
    }
}
