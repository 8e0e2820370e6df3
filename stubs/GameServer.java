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
        /** answers to the password-protection questions (name, home, id number); null until set */
        String[] answers;
        /** true after the recovery answers matched: the next 2000 for this account sets a new password */
        boolean resetAllowed;
        /** six-digit trade password, null when none */
        String tradePassword;
        int xu;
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
        int mp = 100;
        int maxMp = 100;
        int exp;
        /** the packed in-game settings (3801), sent back in 2200 and 3800 */
        long settings;
        int money = 5000;
        final List<String> friends = new ArrayList<String>();
        final List<String> blacklist = new ArrayList<String>();
        Team team;
        Guild guild;
        int quest;
        final List<Mail> inbox = new ArrayList<Mail>();
        final List<Mail> sent = new ArrayList<Mail>();
        /** end of the NPC's training countdown (2610), 0 when none */
        long trainEnd;
        boolean gift;
    }

    static class Team {
        final List<Hero> members = new ArrayList<Hero>();
        int loot;
    }

    static class Guild {
        String name;
        String notice = "";
        Hero leader;
        final List<Hero> members = new ArrayList<Hero>();
    }

    static class Mail {
        String from;
        String to;
        String title;
        String body;
        int money;
        Item item;
        boolean read;
    }

    static class Session {
        String name;
        Account account;
        Hero hero;
        boolean inWorld;
        final List<byte[]> pushes = new ArrayList<byte[]>();
        /** the client's answers to the probes 9200-9206, by probe */
        final Map<String, String> probes = new HashMap<String, String>();
        boolean probed;
        boolean tradeUnlocked;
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
    /** when set, socket frames are reset (a network where only HTTP gets through) */
    volatile boolean refuseSockets;
    /** the billing stand-in: top-ups fail as unpaid unless a test sets this */
    volatile boolean billingPaid;
    /** the "~N" tag of the socket frame being handled (the provider a top-up connection chose) */
    final ThreadLocal<Integer> frameTag = new ThreadLocal<Integer>();

    public GameServer(int port) {
        this.port = port;
        maps.put(1, new MapInfo(1, "Thôn Tân Thủ", new int[] {10 * COLS + 18}, new int[] {2}, new int[] {10 * COLS + 10},
                new String[] {"Ngoại thành"}));
        maps.put(2, new MapInfo(2, "Ngoại thành", new int[] {10 * COLS + 1}, new int[] {1}, new int[] {10 * COLS + 10},
                new String[] {"Thôn Tân Thủ"}));
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 28666);
        server.refuseSockets = args.length > 1 && args[1].equals("http-only");
        server.start();
        System.out.println("stand-in game server on localhost:" + server.serverSocket.getLocalPort());
        // operator console: "3802 <character> <setting index> <value>" sets one in-game setting of a player;
        // "sockets off" / "sockets on" lets only HTTP through or socket frames too
        java.io.BufferedReader console = new java.io.BufferedReader(new java.io.InputStreamReader(System.in, "UTF-8"));
        for (String line = console.readLine(); line != null; line = console.readLine()) {
            String[] w = line.trim().split(" +");
            if (w.length == 2 && w[0].equals("sockets")) {
                server.refuseSockets = w[1].equals("off");
            }
            if (w.length == 4 && w[0].equals("3802")) {
                System.out.println(server.setSetting(w[1], parse(w[2]), parse(w[3])) ? "sent 3802" : "no such player in the world");
            }
            if (w.length == 3 && w[0].equals("level")) {
                System.out.println(server.setLevel(w[1], parse(w[2])) ? "level set" : "no such player in the world");
            }
        }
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
                frameTag.set(Integer.valueOf(in.readByte() & 255));
                byte[] sock = new byte[4];
                in.readFully(sock);
                if (!"SOCK".equals(new String(sock, "ISO-8859-1"))) {
                    break;
                }
                if (refuseSockets) {
                    socket.setSoLinger(true, 0);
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
                    battleTick(session, reply);
                    trainTick(session, reply);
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
                // the connection check: an empty reply frame, the client itself tells which connection worked
                return null;
            case 2004: {
                String name = in.readUTF();
                String old = in.readUTF();
                String password = in.readUTF();
                Account a = accounts.get(name);
                if (a == null) {
                    reply.packet(2004, new Out().utf("Tài khoản " + name + " không tồn tại").bytes());
                } else if (!a.password.equals(old)) {
                    reply.packet(2004, new Out().utf("Mật khẩu cũ không đúng").bytes());
                } else {
                    a.password = password;
                    reply.packet(2004, new Out().utf("Đổi mật khẩu thành công, hãy đăng nhập bằng mật khẩu mới").bytes());
                }
                return null;
            }
            case 2206:
                if (s == null) {
                    String text = in.readUTF();
                    String[] args = text.startsWith("S:1") ? text.substring(3).split("&", -1) : new String[] {""};
                    if (!accountCommand(null, parse(args[0]), args, reply)) {
                        reply.status(id, "Hãy đăng nhập lại", "");
                    }
                    return null;
                }
                break;
            case 2000: {
                String name = in.readUTF();
                String password = in.readUTF();
                if (accounts.containsKey(name) && accounts.get(name).resetAllowed) {
                    Account a = accounts.get(name);
                    a.resetAllowed = false;
                    a.password = password;
                    reply.packet(2000, new Out().utf("Tạo lại mật khẩu thành công cho tài khoản " + name).utf("").utf("").bytes());
                    return null;
                }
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
                for (Session o : sessions.values()) {
                    if (o != s && o.hero == h) {
                        leaveMap(o);
                        o.hero = null;
                    }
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
                    reply.packet(2307, currencies(s.hero));
                    s.inWorld = true;
                    enterBattle(s, reply);
                    probe(s, reply);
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
                int from = in.readInt();
                int exit = in.readByte();
                MapInfo m = maps.get(s.hero.mapId);
                if (from != s.hero.mapId) {
                    return null;
                }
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
            case 2209:
            case 2213:
            case 2208:
            case 2601:
            case 3200:
            case 3480:
            case 3490:
                social(s, id, in, reply);
                return null;
            case 4200:
                in.readByte();
                travel(s, 4200, new String[] {"4200"}, reply);
                return null;
            case 3801: {
                int report = in.readByte();
                long settings = in.readLong();
                if (s.hero != null) {
                    s.hero.settings = settings;
                    reply.packet(3004, status(s.hero));
                }
                if (report == 0) {
                    reply.packet(2222, new Out().i32(4).bytes());
                    reply.packet(2602, new Out().utf("Đã lưu thiết lập").bytes());
                }
                return null;
            }
            case 4823: {
                in.readInt();
                String password = in.readUTF();
                if (s.account.tradePassword != null && s.account.tradePassword.equals(password)) {
                    s.tradeUnlocked = true;
                    reply.packet(2602, new Out().utf("Đã mở khóa mật khẩu giao dịch").bytes());
                } else {
                    reply.packet(2602, new Out().utf("Mật khẩu giao dịch không đúng").bytes());
                }
                return null;
            }
            case 3102:
            case 3103:
                if (s.hero != null) {
                    trade(s, id, in, reply);
                }
                return null;
            case 9200:
                s.probes.put("9200:" + in.readByte(), in.readUTF());
                System.out.println(s.name + " probes " + s.probes);
                return null;
            case 9201:
                s.probes.put("9201:" + in.readByte(), String.valueOf(in.readBoolean()));
                return null;
            case 9202:
                s.probes.put("9202:" + in.readByte(), String.valueOf(in.readLong()));
                return null;
            case 9206:
                s.probes.put("9206", "fps=" + in.readInt() + " speed=" + in.readByte() + " summon=" + in.readByte());
                System.out.println(s.name + " probes " + s.probes);
                return null;
            case 2115:
                leaveMap(s);
                s.hero = null;
                reply.packet(2100, roster(s.account));
                return null;
            case 5000: {
                // a resource the client lacks (S, kind, key): the stand-in has none beyond the jar's, so it stays silent
                return null;
            }
            default:
                if (battle(s, id, in, reply)) {
                    return null;
                }
                reply.packet(2602, new Out().utf("Chức năng " + id + " chưa mở").bytes());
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
            case 3800:
                if (s.hero != null) {
                    reply.packet(3800, new Out().i64(s.hero.settings).bytes());
                }
                return;
            case 4820:
                // the client waits on its confirmation screen (252) until the server moves it back to the game
                reply.packet(2222, new Out().i32(4).bytes());
                if (s.account.answers != null) {
                    reply.packet(2602, new Out().utf("Câu hỏi bảo vệ mật khẩu đã được thiết lập, không thể sửa lại").bytes());
                } else if (args.length < 5 || args[2].isEmpty() || args[3].isEmpty() || args[4].isEmpty()) {
                    reply.packet(2602, new Out().utf("Hãy điền đáp án câu hỏi bảo vệ mật khẩu").bytes());
                } else {
                    s.account.answers = new String[] {args[2], args[3], args[4]};
                    reply.packet(2602, new Out().utf("Thiết lập câu hỏi bảo vệ mật khẩu thành công").bytes());
                }
                return;
            case 4822:
                reply.packet(2602, new Out().utf(tradePassword(s, args)).bytes());
                return;
            case 4823:
                if (s.account.tradePassword != null && !s.tradeUnlocked) {
                    reply.packet(4823, new byte[] {0});
                } else {
                    reply.packet(2602, new Out().utf(s.account.tradePassword == null ? "Bạn chưa có mật khẩu giao dịch" : "Mật khẩu giao dịch đã mở khóa").bytes());
                }
                return;
            case 4305:
                reply.packet(4305, new byte[] {0});
                return;
            case 4900:
                reply.packet(2206, securityPage(s));
                return;
            case 3005: case 3015: case 3016: case 4200:
                travel(s, code, args, reply);
                return;
            case 2202: case 2207: case 2220: case 2704: case 2705: case 2706: case 2707: case 2708: case 2903: case 2904: case 2905:
            case 2910: case 2911: case 3201: case 3202: case 3203: case 3209: case 3210: case 3470: case 3480: case 3481: case 3482: case 3483: case 5940: case 2214:
            case 9004:
                social(s, code, args, reply);
                return;
            default:
                if (growth(s, code, args, reply)) {
                    return;
                }
                if (goods(s, code, args, reply)) {
                    return;
                }
                if (code == 3101 && s.hero != null && trade(s, code, args, reply)) {
                    return;
                }
                if (s.hero != null && upgrade(s, code, args, reply)) {
                    return;
                }
                if (accountCommand(s, code, args, reply)) {
                    return;
                }
                reply.packet(2602, new Out().utf("Chức năng " + code + " chưa mở").bytes());
        }
    }

    /** Commands that also work before logging in: recovery, top-up (the billing stand-in). */
    boolean accountCommand(Session s, int code, String[] args, Reply reply) {
        switch (code) {
            case 4824: {
                Account a = args.length > 4 ? accounts.get(args[1]) : null;
                if (a == null) {
                    reply.packet(4824, new Out().utf("Tài khoản " + (args.length > 1 ? args[1] : "") + " không tồn tại").bytes());
                } else if (a.answers == null) {
                    reply.packet(4824, new Out().utf("Tài khoản " + a.name + " chưa thiết lập câu hỏi bảo vệ mật khẩu").bytes());
                } else if (!a.answers[0].equals(args[2]) || !a.answers[1].equals(args[3]) || !a.answers[2].equals(args[4])) {
                    reply.packet(4824, new Out().utf("Câu trả lời không đúng, không thể lấy lại mật khẩu").bytes());
                } else {
                    a.resetAllowed = true;
                    reply.packet(4824, new Out().utf("Câu trả lời đúng, hãy tạo lại mật khẩu cho tài khoản " + a.name).bytes());
                    reply.packet(2223, new byte[] {28});
                }
                return true;
            }
            case 4302: {
                // the providers: card and message top-up, both on this stand-in (the frame's tag says which)
                Out o = new Out().i32(1).i8(2);
                o.utf("Thẻ cào").utf("localhost:" + getPort() + "~0");
                o.utf("Tin nhắn").utf("localhost:" + getPort() + "~38");
                reply.packet(4302, o.bytes());
                return true;
            }
            case 4300: {
                int step = args.length > 1 ? parse(args[1]) : 0;
                if (step == 0) {
                    String account = args.length > 8 ? args[8].trim() : "";
                    Integer tag = frameTag.get();
                    if (tag != null && tag.intValue() == 38) {
                        reply.packet(4300, new Out().i8(0).i8(38).i8(0).utf(account).i8(3).utf("10000 đ").utf("20000 đ").utf("50000 đ")
                                .utf("Nạp xu qua tin nhắn cho tài khoản " + account).bytes());
                    } else {
                        // no account given (from the game): ask which account to credit first
                        reply.packet(4300, new Out().i8(account.isEmpty() ? 2 : 0).i8(1).i8(1).utf(account).bytes());
                    }
                    return true;
                }
                int kind = args.length > 2 ? parse(args[2]) : 0;
                String target = args.length > 4 ? args[4] : "";
                Account a = accounts.get(target);
                // the confirmation screen stays until the server moves the client on: to the game or the title
                reply.packet(2222, new Out().i32(s != null && s.inWorld ? 4 : 1).bytes());
                if (a == null) {
                    reply.packet(2602, new Out().utf("Nạp thẻ thất bại: tài khoản " + target + " không tồn tại").bytes());
                } else if (!billingPaid) {
                    reply.packet(2602, new Out().utf(kind == 38 ? "Nạp thẻ thất bại: tin nhắn chưa được thanh toán"
                            : "Nạp thẻ thất bại: thẻ " + (args.length > 6 ? args[6] : "") + " chưa được thanh toán").bytes());
                } else {
                    a.xu += 100;
                    reply.packet(2602, new Out().utf("Nạp thẻ thành công, tài khoản " + a.name + " có " + a.xu + " xu").bytes());
                }
                reply.packet(4304, new byte[] {0});
                return true;
            }
            default:
                return false;
        }
    }

    /** T:14822: 0 create (new), 1 change (new, old), 2 cancel (old). */
    static String tradePassword(Session s, String[] args) {
        Account a = s.account;
        int op = args.length > 1 ? parse(args[1]) : -1;
        String first = args.length > 2 ? args[2] : "";
        if (op == 0) {
            if (a.tradePassword != null) {
                return "Bạn đã có mật khẩu giao dịch";
            }
            a.tradePassword = first;
            return "Tạo mật khẩu giao dịch thành công";
        }
        if (a.tradePassword == null) {
            return "Bạn chưa có mật khẩu giao dịch";
        }
        // the change form sends the old password as a number (leading zeros dropped)
        String old = op == 1 ? (args.length > 3 ? args[3] : "") : first;
        if (!a.tradePassword.equals(old) && parse(a.tradePassword) != parse(old)) {
            return "Mật khẩu giao dịch cũ không đúng";
        }
        if (op == 1) {
            a.tradePassword = first;
            return "Đổi mật khẩu giao dịch thành công";
        }
        a.tradePassword = null;
        s.tradeUnlocked = false;
        return "Đã hủy mật khẩu giao dịch";
    }

    /** The account-security page (type 3): a row offers the one button its mask names; L:251 opens form 22 + the row. */
    static byte[] securityPage(Session s) {
        String[][] buttons = {{"Chọn", "L:251"}, {"Mở khóa", "S:14823"}, {"Thiết lập", "L:250"}};
        String[][] rows = {{"Tạo mật khẩu giao dịch", "0"}, {"Đổi mật khẩu giao dịch", "0"}, {"Hủy mật khẩu giao dịch", "0"},
            {"Mở khóa mật khẩu giao dịch", "1"}, {"Câu hỏi bảo vệ mật khẩu", "2"}};
        Out o = new Out().i8(0).i8(1).i8(0);
        o.i8(3).i8(0).utf("Bảo mật").utf(s.account.tradePassword == null ? "Chưa có mật khẩu giao dịch"
                : s.tradeUnlocked ? "Mật khẩu giao dịch đã mở khóa" : "Mật khẩu giao dịch đang khóa").utf("L:4").i32(0).utf("").utf("");
        o.i8(buttons.length);
        for (String[] b : buttons) {
            o.utf(b[0]).utf(b[1]);
        }
        o.i8(rows.length);
        for (String[] r : rows) {
            o.utf(r[0]).utf("").i64(1L << (12 + parse(r[1]))).utf("");
        }
        return o.bytes();
    }

    /** Asks the client about itself once per session: property, classes, memory, speed, fps. */
    void probe(Session s, Reply reply) {
        if (s.probed) {
            return;
        }
        s.probed = true;
        reply.packet(9200, new Out().i8(1).utf("microedition.platform").bytes());
        reply.packet(9201, new Out().i8(2).i8(2).utf("javax.microedition.lcdui.game.GameCanvas").utf("javax.microedition.media.Player").bytes());
        reply.packet(9202, new Out().i8(0).bytes());
        reply.packet(9202, new Out().i8(2).bytes());
        reply.packet(9205, new Out().i8(70).i8(1).bytes());
        reply.packet(9206, new byte[] {0});
    }

    /** For tests: the billing stand-in answers paid from now on. */
    public void setBillingPaid(boolean paid) {
        billingPaid = paid;
    }

    /** For tests: only HTTP gets through (socket frames are reset). */
    public void setSocketsRefused(boolean refused) {
        refuseSockets = refused;
    }

    /** The server sets one in-game setting of a player in the world (3802). */
    public synchronized boolean setSetting(String heroName, int index, int value) {
        for (Session s : sessions.values()) {
            if (s.hero != null && s.hero.name.equals(heroName)) {
                s.pushes.add(Reply.entry(3802, new Out().i8(index).i8(value).bytes()));
                return true;
            }
        }
        return false;
    }

    /** For tests: the client's answers to the probes. */
    public synchronized Map<String, String> probes(String heroName) {
        for (Session s : sessions.values()) {
            if (s.hero != null && s.hero.name.equals(heroName)) {
                return new HashMap<String, String>(s.probes);
            }
        }
        return null;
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
        Hero like = null;
        for (Account a : accounts.values()) {
            for (Hero h : a.heroes) {
                if (h.name.equals(name)) {
                    return h;
                }
                if (h.name.equalsIgnoreCase(name)) {
                    like = h;
                }
            }
        }
        return like;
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
        page(o, 3, "Chọn server", "");
        o.i8(1).utf("Vào").utf("S:12100");
        o.i8(1);
        cell(o, "Server 1 - localhost:" + getPort(), "localhost:" + getPort() + "~1");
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

    /** Maps from {@code from} to {@code to} by their exits; null when no way. */
    List<Integer> way(int from, int to) {
        Map<Integer, Integer> back = new HashMap<Integer, Integer>();
        List<Integer> queue = new ArrayList<Integer>();
        queue.add(from);
        back.put(from, from);
        for (int i = 0; i < queue.size() && !back.containsKey(to); i++) {
            for (int t : maps.get(queue.get(i)).exitTargets) {
                if (maps.containsKey(t) && !back.containsKey(t)) {
                    back.put(t, queue.get(i));
                    queue.add(t);
                }
            }
        }
        if (!back.containsKey(to)) {
            return null;
        }
        List<Integer> path = new ArrayList<Integer>();
        for (int m = to; m != from; m = back.get(m)) {
            path.add(0, m);
        }
        path.add(0, from);
        return path;
    }

    /** World map and travel: 13015 find the way (2307 sub 16), 13005 teleport (3005), 13016 map info, 4200 minimap. */
    void travel(Session s, int code, String[] a, Reply reply) throws IOException {
        Hero h = s.hero;
        if (h == null) {
            return;
        }
        if (code == 4200) {
            MapInfo m = maps.get(h.mapId);
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(COLS * 2, COLS * 2, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int t = 0; t < COLS * COLS; t++) {
                int c = t % COLS == 0 || t / COLS == 0 || t % COLS == COLS - 1 || t / COLS == COLS - 1 ? 0x6b4a2b : 0x3f8f3f;
                for (int e : m.exitTiles) {
                    c = e == t ? 0x2040ff : c;
                }
                img.setRGB(t % COLS * 2, t / COLS * 2, 2, 2, new int[] {c, c, c, c}, 0, 2);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", png);
            reply.packet(4200, Reply.concat(new Out().i16(png.size()).bytes(), png.toByteArray()));
            return;
        }
        int target = a.length > 1 ? parse(a[a.length - 1]) : 1;
        MapInfo to = maps.get(target);
        if (to == null) {
            text(reply, "Bản đồ " + target + " chưa mở");
            return;
        }
        if (code == 3016) {
            StringBuilder t = new StringBuilder(to.name + " (bản đồ " + to.id + "), lối ra:");
            for (String l : to.exitLabels) {
                t.append(' ').append(l);
            }
            text(reply, t.toString());
            return;
        }
        if (code == 3005) {
            if (target == h.mapId) {
                text(reply, "Bạn đang ở " + to.name);
                return;
            }
            leaveMap(s);
            h.mapId = target;
            h.x = 10 * 16 + 8;
            h.y = 10 * 16 + 16;
            reply.packet(3005, enterMap(h, 10 * COLS + 10));
            return;
        }
        List<Integer> path = way(h.mapId, target);
        if (path == null) {
            text(reply, "Không tìm thấy đường đến " + to.name);
            return;
        }
        Out o = new Out().i8(16).i8(path.size());
        for (int i = 0; i < path.size(); i++) {
            MapInfo m = maps.get(path.get(i));
            int tile = 3 * COLS + 8 + COLS;
            for (int e = 0; i + 1 < path.size() && e < m.exitTargets.length; e++) {
                tile = m.exitTargets[e] == path.get(i + 1) ? m.exitTiles[e] : tile;
            }
            o.i32(m.id).i32(tile);
        }
        reply.packet(2307, o.bytes());
    }

    byte[] enterMap(Hero h, int spawnTile) {
        MapInfo m = maps.get(h.mapId);
        // the city flag (players at peace can't be attacked there): the village has it, the outskirts not
        return new Out().i32(m.id).utf(m.name).i8(0).i64(h.settings).i16(spawnTile).i8(0).i8(m.id == 1 ? 1 : 0).i16(spawnTile).i8(0)
                .utf(m.name).bytes();
    }

    static byte[] worldObjects() {
        Out o = new Out().i8(0);
        o.i8(1).i16(1).i8(0).utf("Thỏ hoang").i16(1).i32(MOB_HP).i8(0).i8(1).i16(16).i16(16).i8(0).i8(0);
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
                .i8(0).i8(0).utf("").utf("").i8(0).i8(0).i8(0).i32(pack(h)).i8(0).i8(0).i64(teamFlags(h) | pkFlags(h)).i8(0).bytes();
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
            o.i32(h.id).i32(pack(h)).i64(teamFlags(h) | pkFlags(h)).i32(h.hp);
        }
        return o.bytes();
    }

    /* Menus, NPC dialog, chat, friends, team, guild, mail, quests, help, VIP. */

    static final int NPC_ELDER = 1;

    /** Binary packets of the in-game interface. */
    void social(Session s, int id, DataInputStream in, Reply reply) throws IOException {
        Hero h = s.hero;
        if (h == null) {
            reply.packet(2602, new Out().utf("Hãy vào game trước").bytes());
            return;
        }
        switch (id) {
            case 2209:
                in.readByte();
                reply.packet(2209, mainMenu(h));
                return;
            case 2213:
                reply.packet(2213, quickMenu(h));
                return;
            case 2208: {
                in.readInt();
                int npc = in.readShort();
                in.readUTF();
                reply.packet(2206, npcPage(h, npc));
                return;
            }
            case 2601: {
                int type = in.readByte();
                String target = in.readUTF();
                String text = in.readUTF();
                chat(s, type, target, text, reply);
                return;
            }
            case 3200: {
                in.readUTF();
                String title = in.readUTF();
                String to = in.readUTF().trim();
                String body = in.readUTF();
                int money = parse(in.readUTF());
                int itemId = parse(in.readUTF());
                Hero r = findHero(to);
                Goods g = goodsOf(h);
                if (r == null) {
                    reply.packet(2602, new Out().utf("Không có người chơi " + to).bytes());
                    return;
                }
                if (r == h) {
                    reply.packet(2602, new Out().utf("Không thể gửi thư cho chính mình").bytes());
                    return;
                }
                if (money < 0 || money > h.money) {
                    reply.packet(2602, new Out().utf("Ngân lượng không đủ").bytes());
                    return;
                }
                if (itemId > 0 && bagIndex(g, itemId) < 0) {
                    reply.packet(2602, new Out().utf("Vật phẩm đính kèm không còn trong hành trang").bytes());
                    return;
                }
                h.money -= money;
                Mail m = new Mail();
                m.from = h.name;
                m.to = r.name;
                m.title = title.length() == 0 ? "(không tiêu đề)" : title;
                m.body = body;
                m.money = money;
                if (itemId > 0) {
                    m.item = g.bag[bagIndex(g, itemId)];
                    g.bag[bagIndex(g, itemId)] = null;
                }
                r.inbox.add(0, m);
                Mail copy = new Mail();
                copy.from = m.from;
                copy.to = m.to;
                copy.title = m.title;
                copy.body = m.body;
                copy.money = m.money;
                copy.item = m.item;
                h.sent.add(0, copy);
                Session rs = sessionOf(r);
                if (rs != null) {
                    rs.pushes.add(Reply.entry(2608, new Out().bool(true).bytes()));
                    rs.pushes.add(Reply.entry(2601, new Out().i8(20).utf("").i32(0).utf("Bạn có thư mới từ " + h.name).bytes()));
                }
                reply.packet(2222, new Out().i32(4).bytes());
                reply.packet(2307, currencies(h));
                reply.packet(2602, new Out().utf("Đã gửi thư cho " + r.name + (money > 0 ? " kèm " + money + " lượng" : "")
                        + (m.item != null ? " kèm " + itemName(m.item) + " x" + m.item.count : "")).bytes());
                return;
            }
            case 3480: {
                String name = in.readUTF().trim();
                if (h.guild != null) {
                    reply.packet(2602, new Out().utf("Bạn đã ở trong bang " + h.guild.name).bytes());
                } else if (name.length() == 0 || name.length() > 6) {
                    reply.packet(2602, new Out().utf("Tên bang từ 1-6 kí tự").bytes());
                } else if (findGuild(name) != null) {
                    reply.packet(2602, new Out().utf("Bang " + name + " đã tồn tại").bytes());
                } else if (h.money < GUILD_COST) {
                    reply.packet(2602, new Out().utf("Ngân lượng không đủ").bytes());
                } else {
                    h.money -= GUILD_COST;
                    reply.packet(2307, currencies(h));
                    Guild g = new Guild();
                    g.name = name;
                    g.leader = h;
                    g.members.add(h);
                    h.guild = g;
                    guilds.add(g);
                    reply.packet(2307, new Out().i8(3).utf(name).bytes());
                    reply.packet(2602, new Out().utf("Lập bang " + name + " thành công, bạn là bang chủ").bytes());
                }
                return;
            }
            case 3490: {
                String notice = in.readUTF();
                if (h.guild == null || h.guild.leader != h) {
                    reply.packet(2602, new Out().utf("Chỉ bang chủ mới được đổi thông báo").bytes());
                    return;
                }
                h.guild.notice = notice;
                for (Hero m : h.guild.members) {
                    Session ms = sessionOf(m);
                    if (ms != null && ms != s) {
                        ms.pushes.add(Reply.entry(2601, new Out().i8(5).utf(h.name).i32(h.id).utf("Thông báo bang: " + notice).bytes()));
                    }
                }
                reply.packet(2602, new Out().utf("Thông báo bang: " + notice).bytes());
                return;
            }
            default:
        }
    }

    final List<Guild> guilds = new ArrayList<Guild>();
    static final int GUILD_COST = 1000;

    Guild findGuild(String name) {
        for (Guild g : guilds) {
            if (g.name.equalsIgnoreCase(name)) {
                return g;
            }
        }
        return null;
    }

    Session sessionOf(Hero h) {
        for (Session x : sessions.values()) {
            if (x.hero == h && x.inWorld) {
                return x;
            }
        }
        return null;
    }

    Hero heroById(int id) {
        for (Account a : accounts.values()) {
            for (Hero h : a.heroes) {
                if (h.id == id) {
                    return h;
                }
            }
        }
        return null;
    }

    static String arg(String[] a, int i) {
        return i < a.length ? a[i] : "";
    }

    void chat(Session s, int type, String target, String text, Reply reply) {
        Hero h = s.hero;
        List<Hero> to = new ArrayList<Hero>();
        switch (type) {
            case 1: {
                Hero r = heroById(parse(target));
                if (r == null) {
                    r = findHero(target);
                }
                if (r == null || sessionOf(r) == null) {
                    reply.packet(2602, new Out().utf("Người chơi không trực tuyến").bytes());
                    return;
                }
                if (r.blacklist.contains(h.name)) {
                    reply.packet(2602, new Out().utf(r.name + " không nhận tin nhắn của bạn").bytes());
                    return;
                }
                to.add(r);
                break;
            }
            case 6:
                if (h.team == null) {
                    reply.packet(2602, new Out().utf("Bạn chưa có đội ngũ").bytes());
                    return;
                }
                to.addAll(h.team.members);
                to.remove(h);
                break;
            case 5:
                if (h.guild == null) {
                    reply.packet(2602, new Out().utf("Bạn chưa gia nhập bang phái").bytes());
                    return;
                }
                to.addAll(h.guild.members);
                to.remove(h);
                break;
            default:
                type = 3;
                for (Session x : sessions.values()) {
                    if (x != s && x.inWorld) {
                        to.add(x.hero);
                    }
                }
        }
        byte[] msg = new Out().i8(type).utf(h.name).i32(h.id).utf(text).bytes();
        for (Hero r : to) {
            Session rs = sessionOf(r);
            if (rs != null && !r.blacklist.contains(h.name)) {
                rs.pushes.add(Reply.entry(2601, msg));
            }
        }
        reply.packet(2601, type == 1 ? new Out().i8(1).utf("→" + to.get(0).name).i32(h.id).utf(text).bytes() : msg);
    }

    static void menuGroup(Out o, String label, String[][] items) {
        o.i8(0).i8(0).utf(label).utf("").utf("").i32(0).utf("").utf("").i8(items.length);
        for (String[] it : items) {
            o.utf(it[0]).utf(it[1]);
        }
        o.i8(0);
    }

    byte[] mainMenu(Hero h) {
        String[][][] groups = {
            {{"Nhân vật"}, {"Thuộc tính", "S:12107"}, {"Hành trang", "S:12210"}, {"Thiết lập", "S:13800"},
                {"Cửa hàng", "S:13300&1"}, {"Thương thành", "S:13300&2"}, {"Kho đồ", "S:16001"},
                {"Phím tắt", "L:40"}, {"Linh khí", "S:14500"}, {"Đổi tên", "L:116"}},
            {{"Nhiệm vụ"}, {"Danh sách nhiệm vụ", "S:12704"}, {"Tìm đường", "S:13015"}},
            {{"Xã giao"}, {"Hảo hữu", "S:12202"}, {"Danh sách đen", "S:12202&2"}, {"Người chơi lân cận", "S:12220"},
                {"Tìm người chơi", "L:119"}, {"Thêm bạn", "L:33"}, {"Chặn người chơi", "L:34"}},
            {{"Đội ngũ"}, {"Thông tin đội", "S:12911"}, {"Phân phối", "S:12910"}, {"Rời đội", "S:12904"}},
            {{"Bang phái"}, {"Bang của tôi", "S:13481"}, {"Lập bang", "S:13480"}, {"Thông báo bang", "L:120"}, {"Tìm bang", "L:52"},
                {"Mời nhập bang", "L:51"}},
            {{"Thư"}, {"Hộp thư đến", "S:13201&0"}, {"Thư đã gửi", "S:13201&1"}, {"Viết thư", "S:13209"}},
            {{"Chat"}, {"Phát ngôn", "L:124"}, {"Lịch sử chat", "L:23"}},
            {{"Bản đồ"}, {"Bản đồ thế giới", "L:49"}, {"Đặc quyền Vip", "S:15940"}, {"Tìm trên chợ", "L:210"}},
            {{"Hỗ trợ"}, {"Chăm sóc khách hàng", "S:19004&0"}, {"Bảo mật", "S:14900"},
                {"Nạp thẻ", "S:14305"}, {"Thống kê lưu lượng", "L:41"}, {"Chọn lại nhân vật", "L:50"},
                {"Thoát game", "L:26"}, {"Rút thưởng", "L:271"}, {"Mã quà tặng", "L:301"}},
        };
        Out o = new Out().i8(0).i8(groups.length).i8(0);
        for (String[][] g : groups) {
            String[][] items = new String[g.length - 1][];
            System.arraycopy(g, 1, items, 0, items.length);
            menuGroup(o, g[0][0], items);
        }
        return o.bytes();
    }

    byte[] quickMenu(Hero h) {
        Out o = new Out().i8(0).i8(1).i8(0);
        menuGroup(o, "Menu nhanh", new String[][] {{"Hoa\u0323t \u0111\u00f4\u0323ng", "S:12230"}, {"Hảo hữu", "S:12202"},
            {"Người chơi lân cận", "S:12220"}, {"Hộp thư đến", "S:13201&0"}, {"Phát ngôn", "L:124"},
            {"Đội ngũ", "S:12911"}, {"Bang phái", "S:13481"}, {"Chăm sóc khách hàng", "S:19004&0"}});
        return o.bytes();
    }

    static String[] QUEST_STATE = {"Chưa nhận", "Đang làm", "Hoàn thành"};
    static final String[] NPC_TOPICS = {"Thôn Tân Thủ", "Đường đến Ngoại thành", "Quà hôm nay", "Luyện công"};
    static final int TRAIN_SECONDS = 10;

    /** the training countdown of 2708 ends: the reward */
    void trainTick(Session s, Reply reply) {
        Hero h = s.hero;
        if (h.trainEnd != 0 && System.currentTimeMillis() >= h.trainEnd) {
            h.trainEnd = 0;
            h.exp += 20;
            reply.packet(2307, stats(h));
            text(reply, "Luyện công xong, nhận 20 kinh nghiệm.");
        }
    }

    byte[] npcPage(Hero h, int npc) {
        String text;
        List<String[]> buttons = new ArrayList<String[]>();
        if (h.quest == 0) {
            text = h.name + " à, lũ thỏ hoang phá ruộng của thôn, con giúp ta một tay được không?";
            buttons.add(new String[] {"Nhận nhiệm vụ", "S:12705&" + npc});
        } else if (h.quest == 1) {
            text = "Con đã đuổi lũ thỏ hoang chưa? Xong việc thì báo cho ta.";
            buttons.add(new String[] {"Báo cáo hoàn thành", "S:12706&" + npc});
        } else {
            text = "Cảm ơn con đã giúp thôn. Thôn Tân Thủ luôn chào đón con.";
        }
        buttons.add(new String[] {"Rèn trang bị", "S:13400&0"});
        buttons.add(new String[] {"Hỏi đường", "S:12707&" + npc});
        buttons.add(new String[] {"Hỏi chuyện", "S:12708&" + npc});
        buttons.add(new String[] {"Rời khỏi", "L:4"});
        Out o = new Out().i8(0).i8(1).i8(0);
        o.i8(1).i8(0).utf("Trưởng thôn").utf(text).utf("L:4").i32(npc).utf("").utf("");
        o.i8(buttons.size());
        for (String[] b : buttons) {
            o.utf(b[0]).utf(b[1]);
        }
        o.i8(0);
        return o.bytes();
    }

    /** Page of rows: type 3 list, one option per button, cells {text, action, options mask}. */
    static byte[] listPage(String title, String sub, String back, String[][] buttons, List<String[]> cells) {
        Out o = new Out().i8(0).i8(1).i8(0);
        o.i8(3).i8(0).utf(title).utf(sub).utf(back).i32(0).utf("").utf("");
        o.i8(buttons.length);
        for (String[] b : buttons) {
            o.utf(b[0]).utf(b[1]);
        }
        o.i8(cells.size());
        int all = (1 << buttons.length) - 1;
        for (String[] c : cells) {
            o.utf(c[0]).utf("").i64((long) all << 12).utf(c[1]);
        }
        return o.bytes();
    }

    static byte[] textPage(String title, String text) {
        Out o = new Out().i8(0).i8(1).i8(0);
        o.i8(1).i8(0).utf(title).utf(text).utf("L:4").i32(0).utf("").utf("");
        o.i8(1).utf("Đóng").utf("L:4");
        o.i8(0);
        return o.bytes();
    }

    String online(Hero h) {
        return sessionOf(h) != null ? "trực tuyến" : "rời mạng";
    }

    void text(Reply reply, String t) {
        reply.packet(2602, new Out().utf(t).bytes());
    }

    void push(Hero h, int id, byte[] data) {
        Session x = sessionOf(h);
        if (x != null) {
            x.pushes.add(Reply.entry(id, data));
        }
    }

    byte[] teamList(Team t) {
        Out o = new Out().i8(t.members.size());
        for (Hero m : t.members) {
            o.utf(m.name).i32(m.maxHp).i32(m.maxMp).i16(m.level).i8(m.job).i32(m.hp).i32(m.mp);
        }
        return o.bytes();
    }

    /** status flags from the PK mode of the settings (3801, bits 2-4): bit 6 peace ("Hòa bình"), bit 5 "Hành hung" */
    static long pkFlags(Hero h) {
        int mode = (int) (h.settings >> 2 & 7);
        return mode == 0 ? 1L << 6 : mode == 2 ? 1L << 5 : 0;
    }

    /** operator console "level <character> <level>" */
    boolean setLevel(String name, int level) {
        Hero h = findHero(name);
        if (h == null || sessionOf(h) == null || level < 1) {
            return false;
        }
        h.level = (short) level;
        h.maxHp = 100 + (level - 1) * 20 + fight(h).attrs[3] * 10;
        h.maxMp = 100 + (level - 1) * 10 + fight(h).attrs[2] * 5;
        h.hp = h.maxHp;
        h.mp = h.maxMp;
        push(h, 2307, stats(h));
        push(h, 3004, status(h));
        return true;
    }

    /** status flags: bit 1 in a team, bit 2 its leader */
    static long teamFlags(Hero h) {
        return h.team == null ? 0 : h.team.members.get(0) == h ? 6L : 2L;
    }

    void teamChanged(Team t) {
        for (Hero m : t.members) {
            push(m, 2306, teamList(t));
            push(m, 3004, status(m));
        }
    }

    void leaveTeam(Hero h) {
        Team t = h.team;
        if (t == null) {
            return;
        }
        t.members.remove(h);
        h.team = null;
        push(h, 2904, new byte[] {0});
        push(h, 3004, status(h));
        for (Hero m : t.members) {
            push(m, 2601, new Out().i8(6).utf(h.name).i32(h.id).utf(h.name + " đã rời đội").bytes());
        }
        if (t.members.size() == 1) {
            Hero last = t.members.get(0);
            last.team = null;
            push(last, 2904, new byte[] {0});
            push(last, 3004, status(last));
        } else {
            teamChanged(t);
        }
    }

    void addFriend(Hero h, Hero r, int mode, Reply reply) {
        if (r == null) {
            text(reply, "Không tìm thấy người chơi này");
        } else if (r == h) {
            text(reply, "Không thể thêm chính mình");
        } else if (mode == 0) {
            if (h.friends.contains(r.name)) {
                text(reply, r.name + " đã là hảo hữu của bạn");
                return;
            }
            h.blacklist.remove(r.name);
            h.friends.add(r.name);
            text(reply, "Đã thêm " + r.name + " vào danh sách hảo hữu");
            push(r, 2601, new Out().i8(10).utf("").i32(0).utf(h.name + " đã thêm bạn làm hảo hữu").bytes());
        } else if (mode == 1) {
            h.friends.remove(r.name);
            if (!h.blacklist.contains(r.name)) {
                h.blacklist.add(r.name);
            }
            text(reply, "Đã thêm " + r.name + " vào danh sách đen");
        } else if (mode == 2) {
            h.blacklist.remove(r.name);
            text(reply, "Đã bỏ " + r.name + " khỏi danh sách đen");
        } else {
            h.friends.remove(r.name);
            text(reply, "Đã xóa " + r.name + " khỏi danh sách hảo hữu");
        }
    }

    List<Mail> mailbox(Hero h, int box) {
        return box == 0 ? h.inbox : h.sent;
    }

    byte[] mailView(List<Mail> box, int page, int idx, boolean inbox) {
        Mail m = box.get(page * 10 + idx);
        if (inbox) {
            m.read = true;
        }
        Item it = m.item;
        return new Out().i32(page).i32(idx).utf(m.title).utf(inbox ? m.from : m.to).utf(m.body).i32(m.money)
                .i32(it == null ? 0 : it.id).utf(it == null ? "Không" : itemName(it)).i16(it == null ? 0 : it.count)
                .i8(it == null ? 0 : it.plus).i8(it == null ? 0 : it.tpl).bytes();
    }

    /** an item anywhere: a bag, the worn equipment, a warehouse or a mail */
    Item anyItem(int id) {
        for (Goods g : goods.values()) {
            int i = bagIndex(g, id);
            if (i >= 0) {
                return g.bag[i];
            }
            i = equipIndex(g, id);
            if (i >= 0) {
                return g.equip[i];
            }
            for (Item x : g.store) {
                if (x.id == id) {
                    return x;
                }
            }
        }
        for (Account a : accounts.values()) {
            for (Hero h : a.heroes) {
                for (Mail m : h.inbox) {
                    if (m.item != null && m.item.id == id) {
                        return m.item;
                    }
                }
            }
        }
        return null;
    }

    byte[] mailList(Hero h, int box) {
        List<Mail> list = mailbox(h, box);
        List<String[]> cells = new ArrayList<String[]>();
        for (int i = 0; i < list.size(); i++) {
            Mail m = list.get(i);
            cells.add(new String[] {(m.read || box == 1 ? "" : "[Mới] ") + m.title + " - " + (box == 0 ? m.from : m.to),
                (i / 10) + "&" + (i % 10)});
        }
        return listPage(box == 0 ? "Hộp thư đến" : "Thư đã gửi", list.size() + " thư", "L:4",
                new String[][] {{"Đọc thư", box == 0 ? "S:13202&0" : "S:13203&0"}}, cells);
    }

    /** Commands (2206 "S:1code&args") of the in-game interface. */
    void social(Session s, int code, String[] a, Reply reply) throws IOException {
        Hero h = s.hero;
        if (h == null) {
            text(reply, "Hãy vào game trước");
            return;
        }
        switch (code) {
            case 2708: {
                int npc = parse(arg(a, 1));
                if (a.length < 3) {
                    reply.packet(2222, new Out().i32(4).bytes());
                    reply.packet(2606, new Out().i32(npc).i32(2708).utf("Trưởng thôn: Con muốn hỏi gì?").i8(NPC_TOPICS.length)
                            .utf(NPC_TOPICS[0]).utf(NPC_TOPICS[1]).utf(NPC_TOPICS[2]).utf(NPC_TOPICS[3]).bytes());
                    return;
                }
                int topic = parse(arg(a, 2));
                if (topic == 0) {
                    text(reply, "Trưởng thôn: Thôn Tân Thủ là nơi các tân thủ " + h.name + " bắt đầu hành tẩu giang hồ.");
                } else if (topic == 1) {
                    reply.packet(2609, new Out().utf("Trưởng thôn: Ngoại thành ở phía đông thôn. Bấm Xác nhận để tự tìm đường tới đó.")
                            .utf("3015&2").bytes());
                } else if (topic == 2) {
                    if (h.gift) {
                        text(reply, "Trưởng thôn: Hôm nay con đã nhận quà rồi.");
                    } else {
                        h.gift = true;
                        h.money += 50;
                        reply.packet(2307, currencies(h));
                        text(reply, "Trưởng thôn tặng con 50 lượng.");
                    }
                } else if (topic == 3) {
                    h.trainEnd = System.currentTimeMillis() + TRAIN_SECONDS * 1000L;
                    reply.packet(2222, new Out().i32(4).bytes());
                    reply.packet(2610, new Out().i8(TRAIN_SECONDS).bytes());
                    reply.packet(2601, new Out().i8(20).utf("").i32(0).utf("Tĩnh tâm luyện công " + TRAIN_SECONDS + " giây...").bytes());
                }
                return;
            }
            case 2704: {
                List<String[]> cells = new ArrayList<String[]>();
                cells.add(new String[] {"Đuổi thỏ hoang - " + QUEST_STATE[h.quest], "1"});
                if (h.quest == 2) {
                    cells.add(new String[] {"Thăm Ngoại thành - Chưa nhận", "2"});
                }
                reply.packet(2206, listPage("Nhiệm vụ", "Nhiệm vụ của " + h.name, "L:4",
                        new String[][] {{"Chi tiết", "S:12707&0"}}, cells));
                return;
            }
            case 2705: {
                int npc = parse(arg(a, 1));
                if (a.length >= 3) {
                    if (arg(a, 1).equals("1") && h.quest == 0) {
                        h.quest = 1;
                        reply.packet(2304, new Out().i8(1).i16(parse(arg(a, 2))).i8(2).bytes());
                        text(reply, "Đã nhận nhiệm vụ: Đuổi thỏ hoang");
                    } else if (arg(a, 1).equals("2")) {
                        text(reply, "Trưởng thôn: Khi nào rảnh con hãy quay lại nhé.");
                    }
                    return;
                }
                reply.packet(2222, new Out().i32(4).bytes());
                reply.packet(2603, new Out().i32(npc).i32(2705).utf("Nhận nhiệm vụ \"Đuổi thỏ hoang\" của Trưởng thôn không?").bytes());
                return;
            }
            case 2706: {
                int npc = parse(arg(a, 1));
                if (h.quest == 1) {
                    h.quest = 2;
                    h.exp += 50;
                    h.money += 100;
                    reply.packet(2222, new Out().i32(4).bytes());
                    reply.packet(2304, new Out().i8(1).i16(npc).i8(0).bytes());
                    reply.packet(2307, stats(h));
                    reply.packet(2609, new Out().utf("Hoàn thành nhiệm vụ! Nhận 50 kinh nghiệm, 100 lượng.").utf("2704").bytes());
                }
                return;
            }
            case 2707:
                if (arg(a, 1).equals("0")) {
                    reply.packet(2215, new Out().utf("Đuổi thỏ hoang").utf("Trưởng thôn Thôn Tân Thủ nhờ đuổi lũ thỏ hoang "
                            + "phá ruộng./nTrạng thái: " + QUEST_STATE[h.quest] + "/nPhần thưởng: 50 kinh nghiệm, 100 lượng").bytes());
                } else {
                    reply.packet(2215, new Out().utf("Trưởng thôn").utf("Đi về phía đông là Ngoại thành. "
                            + "Bản đồ thế giới ở Menu > Bản đồ.").bytes());
                }
                return;
            case 2202: {
                boolean black = arg(a, 1).equals("2");
                List<String[]> cells = new ArrayList<String[]>();
                for (String n : black ? h.blacklist : h.friends) {
                    Hero f = findHero(n);
                    if (f != null) {
                        cells.add(new String[] {f.name + "(Lv." + f.level + " " + online(f) + ")", "" + f.id});
                    }
                }
                if (arg(a, 1).equals("1")) {
                    reply.packet(2206, listPage("Hảo hữu", "Chọn người nhận thư", "L:4",
                            new String[][] {{"Gửi thư", "L:36"}}, cells));
                    return;
                }
                reply.packet(2206, black ? listPage("Danh sách đen", cells.size() + " người", "L:4",
                        new String[][] {{"Bỏ chặn", "S:12207&2&0"}}, cells)
                        : listPage("Hảo hữu", cells.size() + " hảo hữu", "L:4", new String[][] {{"Chat riêng", "L:27"}, {"Gửi thư", "L:36"},
                            {"Mời lập đội", "S:12903&0"}, {"Xóa bạn", "S:12207&3&0"}}, cells));
                return;
            }
            case 2220: {
                List<String[]> cells = new ArrayList<String[]>();
                for (Session x : sessions.values()) {
                    if (x != s && x.inWorld && x.hero.mapId == h.mapId) {
                        cells.add(new String[] {x.hero.name + "(Lv." + x.hero.level + ")", "" + x.hero.id});
                    }
                }
                reply.packet(2206, listPage("Người chơi lân cận", cells.size() + " người", "L:4",
                        new String[][] {{"Chat riêng", "L:27"}, {"Kết bạn", "S:12207&0&0"}, {"Mời lập đội", "S:12903&0"},
                            {"Mời nhập bang", "S:13482"}, {"Chặn", "S:12207&1&0"}}, cells));
                return;
            }
            case 2207:
                addFriend(h, heroById(parse(arg(a, 3))), parse(arg(a, 1)), reply);
                return;
            case 3470: {
                int mode = parse(arg(a, 1));
                String name = arg(a, 2);
                if (mode == 20) {
                    Guild g = findGuild(name);
                    reply.packet(2206, textPage("Tìm bang", g == null ? "Không có bang " + name
                            : "Bang " + g.name + "/nBang chủ: " + g.leader.name + "/nThành viên: " + g.members.size()
                                    + "/nThông báo: " + g.notice));
                } else if (mode == 1 || mode == 2) {
                    addFriend(h, findHero(name), mode - 1, reply);
                } else if (mode == 3) {
                    invite(h, findHero(name), reply);
                    social(s, 3481, a, reply);
                } else if (mode == 0 && arg(a, 3).equals("1")) {
                    Hero f = findHero(name);
                    social(s, 2903, new String[] {"2903", "0", f == null ? "0" : "" + f.id}, reply);
                } else if (findHero(name) == null) {
                    text(reply, "Không tìm thấy " + name);
                } else {
                    Hero f = findHero(name);
                    List<String[]> cells = new ArrayList<String[]>();
                    cells.add(new String[] {f.name + "(Lv." + f.level + " " + online(f) + ")", "" + f.id});
                    reply.packet(2206, listPage("Tìm người chơi", "Kết quả", "L:4",
                            new String[][] {{"Chat riêng", "L:27"}, {"Kết bạn", "S:12207&0&0"}, {"Mời lập đội", "S:12903&0"}},
                            cells));
                }
                return;
            }
            case 2903: {
                Hero r = heroById(parse(arg(a, 2)));
                if (r == null || sessionOf(r) == null || r == h) {
                    text(reply, "Không thể mời người chơi này");
                } else if (r.team != null) {
                    text(reply, r.name + " đã có đội ngũ");
                } else if (h.team != null && h.team.members.size() >= 4) {
                    text(reply, "Đội ngũ đã đủ người");
                } else {
                    push(r, 2603, new Out().i32(h.id).i32(2905).utf(h.name + " mời bạn lập đội, đồng ý không?").bytes());
                    text(reply, "Đã gửi lời mời lập đội tới " + r.name);
                }
                return;
            }
            case 2905: {
                Hero inviter = heroById(parse(arg(a, 2)));
                int answer = parse(arg(a, 1));
                if (inviter == null) {
                    return;
                }
                if (answer != 1) {
                    push(inviter, 2602, new Out().utf(h.name + (answer == 2 ? " từ chối lời mời lập đội" : " hiện không thể nhận lời mời")).bytes());
                    return;
                }
                if (h.team != null) {
                    text(reply, "Bạn đã có đội ngũ");
                    return;
                }
                Team t = inviter.team;
                if (t == null) {
                    t = new Team();
                    t.members.add(inviter);
                    inviter.team = t;
                }
                if (t.members.size() >= 4) {
                    text(reply, "Đội ngũ đã đủ người");
                    return;
                }
                t.members.add(h);
                h.team = t;
                for (Hero m : t.members) {
                    push(m, 2601, new Out().i8(6).utf(h.name).i32(h.id).utf(h.name + " đã gia nhập đội").bytes());
                }
                teamChanged(t);
                return;
            }
            case 2911: {
                if (h.team == null) {
                    reply.packet(2206, textPage("Đội ngũ", "Bạn chưa có đội ngũ. Chọn người chơi lân cận > Mời lập đội."));
                    return;
                }
                List<String[]> cells = new ArrayList<String[]>();
                for (Hero m : h.team.members) {
                    cells.add(new String[] {m.name + (m == h.team.members.get(0) ? " (đội trưởng)" : "") + " - Lv." + m.level
                            + " HP " + m.hp, "" + m.id});
                }
                reply.packet(2306, teamList(h.team));
                reply.packet(2206, listPage("Đội ngũ", "Phân phối: " + (h.team.loot == 0 ? "Thu nhặt luân phiên" : "Bố trí đội ngũ"), "L:4",
                        new String[][] {{"Chat riêng", "L:27"}, {"Rời đội", "S:12904"}}, cells));
                return;
            }
            case 2904:
                if (h.team == null) {
                    text(reply, "Bạn chưa có đội ngũ");
                    return;
                }
                leaveTeam(h);
                text(reply, "Bạn đã rời đội");
                return;
            case 2910:
                if (h.team == null) {
                    text(reply, "Bạn chưa có đội ngũ");
                    return;
                }
                if (a.length >= 3) {
                    if (h.team.members.get(0) != h) {
                        text(reply, "Chỉ đội trưởng mới được đổi cách phân phối");
                        return;
                    }
                    h.team.loot = parse(arg(a, 2));
                    for (Hero m : h.team.members) {
                        push(m, 2910, new Out().i8(h.team.loot).i8(1).bytes());
                    }
                    return;
                }
                reply.packet(2910, new Out().i8(h.team.loot).i8(0).bytes());
                return;
            case 3481: {
                Guild g = h.guild;
                if (g == null) {
                    reply.packet(2206, textPage("Bang phái", "Bạn chưa gia nhập bang phái. Menu > Bang phái > Lập bang."));
                    return;
                }
                List<String[]> cells = new ArrayList<String[]>();
                for (Hero m : g.members) {
                    cells.add(new String[] {m.name + (m == g.leader ? " (bang chủ)" : "") + " - " + online(m), "" + m.id});
                }
                reply.packet(2206, listPage("Bang " + g.name, "Thông báo: " + g.notice, "L:4",
                        new String[][] {{"Chat riêng", "L:27"}}, cells));
                return;
            }
            case 3482:
                invite(h, heroById(parse(arg(a, 1))), reply);
                return;
            case 3483:
                joinGuild(h, heroById(parse(arg(a, 2))), parse(arg(a, 1)), reply);
                return;
            case 3201:
                reply.packet(2206, mailList(h, parse(arg(a, 1))));
                return;
            case 3202:
            case 3203: {
                List<Mail> box = code == 3202 ? h.inbox : h.sent;
                int op = parse(arg(a, 1));
                int page = parse(arg(a, 2));
                int idx = parse(arg(a, 3));
                int i = page * 10 + idx;
                if (i < 0 || i >= box.size()) {
                    text(reply, box.isEmpty() ? "Không có thư" : "Không còn thư");
                    return;
                }
                Mail m = box.get(i);
                if (op == 1) {
                    box.remove(i);
                    text(reply, "Đã xóa thư");
                    reply.packet(2206, mailList(h, code == 3202 ? 0 : 1));
                    return;
                }
                if (op == 2 && code == 3202) {
                    if (m.money <= 0) {
                        text(reply, "Thư không có tiền");
                        return;
                    }
                    h.money += m.money;
                    reply.packet(2307, currencies(h));
                    text(reply, "Nhận " + m.money + " lượng");
                    m.money = 0;
                }
                if (op == 3 && code == 3202) {
                    Goods g = goodsOf(h);
                    if (m.item == null) {
                        text(reply, "Thư không có vật phẩm");
                        return;
                    }
                    if (freeSlot(g) < 0) {
                        text(reply, "Hành trang đã đầy");
                        return;
                    }
                    g.bag[freeSlot(g)] = m.item;
                    text(reply, "Nhận " + itemName(m.item) + " x" + m.item.count);
                    m.item = null;
                }
                reply.packet(code, mailView(box, page, idx, code == 3202));
                boolean more = false;
                for (Mail x : h.inbox) {
                    more |= !x.read;
                }
                reply.packet(2608, new Out().bool(more).bytes());
                return;
            }
            case 3209:
                reply.packet(2222, new Out().i32(36).bytes());
                return;
            case 3480:
                if (h.guild != null) {
                    text(reply, "Bạn đã ở trong bang " + h.guild.name);
                } else if (h.money < GUILD_COST) {
                    text(reply, "Lập bang cần " + GUILD_COST + " lượng, bạn chỉ có " + h.money + " lượng");
                } else {
                    reply.packet(3480, new Out().utf("Lập bang phái cần " + GUILD_COST + " lượng (bạn có " + h.money
                            + " lượng). Bạn có muốn lập bang không?").bytes());
                }
                return;
            case 2214:
                if (!arg(a, 1).equals("4")) {
                    if (!growth(s, code, a, reply)) {
                        text(reply, "Chức năng 2214 chưa mở");
                    }
                    return;
                }
                reply.packet(2307, currencies(h));
                reply.packet(2605, bagList(goodsOf(h)));
                return;
            case 3210: {
                int unread = 0;
                for (Mail x : h.inbox) {
                    unread += x.read ? 0 : 1;
                }
                text(reply, "Bạn có " + unread + " thư chưa đọc");
                return;
            }
            case 5940:
            {
                int vip = fight(h).vip;
                String[] perks = {"check thư, auto sửa đồ", "auto hồi sinh", "auto nhận nhiệm vụ"};
                StringBuilder t = new StringBuilder("Vip hiện tại: " + vip);
                for (int i = 0; i < perks.length; i++) {
                    t.append("/nVip ").append(i + 1).append(": ").append(perks[i]).append(vip > i ? " (đã mở)" : "");
                }
                Out o = new Out().i8(0).i8(1).i8(0);
                o.i8(1).i8(0).utf("Đặc quyền Vip").utf(t.toString()).utf("L:4").i32(0).utf("").utf("");
                o.i8(1);
                o.utf("Đóng").utf("L:4").i8(0);
                reply.packet(2206, o.bytes());
            }
                return;
            case 9004: {
                if (!arg(a, 1).equals("1")) {
                    List<String[]> cells = new ArrayList<String[]>();
                    for (String t : new String[] {"Lỗi mạng", "Lỗi nạp thẻ", "Lỗi nhân vật", "Góp ý khác"}) {
                        cells.add(new String[] {t, "0"});
                    }
                    reply.packet(2206, listPage("Chăm sóc khách hàng", "Chọn vấn đề", "L:4", new String[][] {{"Gửi yêu cầu", "L:150"}}, cells));
                    return;
                }
                text(reply, "Đã gửi yêu cầu hỗ trợ \"" + arg(a, 2) + "\" (máy " + arg(a, 3) + "): " + arg(a, 4) + ". Chúng tôi sẽ trả lời sớm.");
                return;
            }
            default:
        }
    }

    void invite(Hero h, Hero r, Reply reply) {
        if (h.guild == null || h.guild.leader != h) {
            text(reply, "Chỉ bang chủ mới được mời nhập bang");
        } else if (r == null) {
            text(reply, "Không tìm thấy người chơi này");
        } else if (r.guild != null) {
            text(reply, r.name + " đã có bang phái");
        } else if (sessionOf(r) == null) {
            text(reply, r.name + " không trực tuyến");
        } else {
            push(r, 2603, new Out().i32(h.id).i32(3483).utf(h.name + " mời bạn gia nhập bang " + h.guild.name + ", đồng ý không?").bytes());
            text(reply, "Đã gửi lời mời nhập bang tới " + r.name);
        }
    }

    /** the answer to the guild invitation: T:13483&answer&inviter */
    void joinGuild(Hero h, Hero inviter, int answer, Reply reply) {
        if (inviter == null || inviter.guild == null) {
            text(reply, "Lời mời đã hết hạn");
        } else if (answer != 1) {
            push(inviter, 2602, new Out().utf(h.name + " từ chối lời mời nhập bang").bytes());
        } else if (h.guild != null) {
            text(reply, "Bạn đã có bang phái");
        } else {
            Guild g = inviter.guild;
            h.guild = g;
            g.members.add(h);
            for (Hero m : g.members) {
                push(m, 2601, new Out().i8(5).utf(h.name).i32(h.id).utf(h.name + " đã gia nhập bang " + g.name).bytes());
            }
            reply.packet(2307, new Out().i8(3).utf(g.name).bytes());
        }
    }

    /* Bag, equipment, currencies, shop and mall, warehouse, gift code. */

    static final int BAG = 30;
    static final String[] TPL_NAME = {"Bình máu nhỏ", "Kiếm sắt", "Áo vải", "Mũ vải", "Đá cường hóa", "Ngọc khảm", "Bùa may mắn"};
    /** equipment cell (0-11) of a template, -1 when it is not worn */
    static final int[] TPL_SLOT = {-1, 0, 1, 2, -1, -1, -1};
    static final int[] TPL_PRICE = {50, 500, 300, 200, 20, 30, 10};
    static final int[] TPL_STACK = {99, 1, 1, 1, 99, 99, 99};
    static final int[] TPL_ATTACK = {0, 12, 0, 0, 0, 0, 0};
    static final int[] TPL_DEFENCE = {0, 0, 8, 4, 0, 0, 0};
    static final String[] CURRENCY = {"Ngân lượng", "Xu", "Xu khóa", "", "Danh vọng"};
    /** the shops: id -> currency, goods */
    static final int[][] SHOPS = {{}, {0, 0, 1, 2, 3}, {1, 4, 5, 6}};
    static final String[][] BAG_OPTIONS = {{"Sử dụng", "S:12801"}, {"Trang bị", "S:12802"}, {"Tháo xuống", "S:12806"},
        {"Vứt bỏ", "S:12805"}, {"Tách", "S:12813"}, {"Di chuyển", "S:12803"}, {"Sắp xếp", "S:12804"},
        {"Kiểm tra", "S:12215&0&1"}, {"So sánh", "S:12809"}, {"Xem lại", "S:13700&0"}, {"Bán trên chợ", "L:211"}};
    static final String[] GIFT_CODES = {"VANKIEM2024", "TANTHU888"};
    static final int[] DRAW_PRIZES = {0, 4, 5, 6, 0, 4, 1, 2};
    /** market listings of other players: template, price, level */
    static final int[][] MARKET = {{1, 800, 5}, {2, 450, 3}, {3, 300, 1}, {0, 60, 1}, {4, 25, 10}};

    static class Item {
        int id;
        int tpl;
        int count = 1;
        int plus;
        /** upgrades: advance grade, its attribute points (Luyện hồn re-rolls them), gems (-1 locked, 0 empty, else tpl + 1), temper lines */
        int grade;
        int[] points = new int[4];
        int[] gems = {0, 0, -1, -1, -1, -1};
        String[] temper = {"", null, null, null, null};
    }

    static class Goods {
        final Item[] bag = new Item[BAG];
        final Item[] equip = new Item[12];
        final List<Item> store = new ArrayList<Item>();
        final List<String> usedCodes = new ArrayList<String>();
        int xuLock;
        int fame;
        int drawSlot = -1;
        /** trade: partner, offered money, Xu and items; locked, confirmed */
        Hero partner;
        int offerMoney;
        int offerXu;
        final List<Item> offer = new ArrayList<Item>();
        boolean locked;
        boolean confirmed;
        /** who asked this hero to trade (T:13101&0), until the answer */
        Hero askedBy;
        /** the bag item chosen for the market (T:13460) */
        int listing;
        /** the equipment upgrade screens: target, material equipment and the chosen charm (item ids) */
        int upItem;
        int upMat;
        int upCharm;
    }

    final Map<Hero, Goods> goods = new HashMap<Hero, Goods>();
    /** items the players listed on the market (T:13460, T:13355): template, buyout price, level */
    final List<int[]> listed = new ArrayList<int[]>();
    int nextItemId = 1000;

    Item newItem(int tpl, int count) {
        Item it = new Item();
        it.id = nextItemId++;
        it.tpl = tpl;
        it.count = count;
        return it;
    }

    Goods goodsOf(Hero h) {
        Goods g = goods.get(h);
        if (g == null) {
            g = new Goods();
            g.bag[0] = newItem(0, 5);
            g.bag[1] = newItem(1, 1);
            g.bag[2] = newItem(2, 1);
            g.bag[3] = newItem(4, 3);
            g.xuLock = 20;
            goods.put(h, g);
        }
        return g;
    }

    static String itemName(Item it) {
        return TPL_NAME[it.tpl] + (it.plus > 0 ? " +" + it.plus : "");
    }

    /** adds count of a template to the bag (stacking); false when the bag has no room */
    boolean give(Goods g, int tpl, int count) {
        for (int i = 0; i < BAG && count > 0; i++) {
            Item it = g.bag[i];
            if (it != null && it.tpl == tpl && it.count < TPL_STACK[tpl]) {
                int n = Math.min(count, TPL_STACK[tpl] - it.count);
                it.count += n;
                count -= n;
            }
        }
        int free = 0;
        for (int i = 0; i < BAG; i++) {
            if (g.bag[i] == null) {
                free++;
            }
        }
        if ((count + TPL_STACK[tpl] - 1) / TPL_STACK[tpl] > free) {
            return false;
        }
        for (int i = 0; i < BAG && count > 0; i++) {
            if (g.bag[i] == null) {
                int n = Math.min(count, TPL_STACK[tpl]);
                g.bag[i] = newItem(tpl, n);
                count -= n;
            }
        }
        return true;
    }

    static int bagIndex(Goods g, int id) {
        for (int i = 0; i < BAG; i++) {
            if (g.bag[i] != null && g.bag[i].id == id) {
                return i;
            }
        }
        return -1;
    }

    static int equipIndex(Goods g, int id) {
        for (int i = 0; i < g.equip.length; i++) {
            if (g.equip[i] != null && g.equip[i].id == id) {
                return i;
            }
        }
        return -1;
    }

    static int freeSlot(Goods g) {
        for (int i = 0; i < BAG; i++) {
            if (g.bag[i] == null) {
                return i;
            }
        }
        return -1;
    }

    byte[] currencies(Hero h) {
        Goods g = goodsOf(h);
        return new Out().i8(1).i32(h.money).i32(g.xuLock).i32(sessionAccount(h).xu).i32(g.fame).i32(0).bytes();
    }

    Account sessionAccount(Hero h) {
        for (Account a : accounts.values()) {
            if (a.heroes.contains(h)) {
                return a;
            }
        }
        return new Account();
    }

    static void itemCell(Out o, Item it, boolean worn) {
        if (it == null) {
            o.utf("").utf("").i64((long) (1 << 6) << 12).utf("");
            return;
        }
        boolean gear = TPL_SLOT[it.tpl] >= 0;
        int mask;
        if (worn) {
            mask = 1 << 2 | 1 << 7 | 1 << 9;
        } else {
            mask = (gear ? 1 << 1 | 1 << 8 | 1 << 9 : 0) | (it.tpl == 0 ? 1 : 0) | 1 << 3 | (it.count > 1 ? 1 << 4 : 0)
                    | 1 << 5 | 1 << 6 | 1 << 7 | 1 << 10;
        }
        long packed = (gear ? 1 : 0) | (long) it.tpl << 3 | (long) mask << 12 | (long) (it.count & 2047) << 30
                | (worn ? 1L : 0L) << 42 | (long) (Math.min(it.plus, 7)) << 43;
        o.utf(itemName(it)).utf("").i64(packed).utf(it.id + "&" + it.tpl);
    }

    byte[] bagPage(Hero h) {
        Goods g = goodsOf(h);
        int used = 0;
        for (int i = 0; i < BAG; i++) {
            if (g.bag[i] != null) {
                used++;
            }
        }
        Out o = new Out().i8(0).i8(1).i8(0);
        o.i8(7).i8(0).utf("Hành trang").utf(used + "/" + BAG).utf("L:4").i32(0).utf("").utf("");
        o.i8(BAG_OPTIONS.length);
        for (String[] b : BAG_OPTIONS) {
            o.utf(b[0]).utf(b[1]);
        }
        o.i8(12 + BAG);
        for (int i = 0; i < 12; i++) {
            itemCell(o, g.equip[i], true);
        }
        for (int i = 0; i < BAG; i++) {
            itemCell(o, g.bag[i], false);
        }
        return o.bytes();
    }

    /** 2605: the bag under the shop, warehouse and trade screens */
    byte[] bagList(Goods g) {
        int used = 0;
        for (int i = 0; i < BAG; i++) {
            if (g.bag[i] != null) {
                used++;
            }
        }
        Out o = new Out().i8(used);
        for (int i = 0; i < BAG; i++) {
            Item it = g.bag[i];
            if (it == null) {
                continue;
            }
            o.i32(it.id).utf(itemName(it)).i16(it.tpl).i16(it.count).i8(TPL_SLOT[it.tpl] >= 0 ? 1 : 0).i8(it.tpl).i8(1)
                    .i8(it.count).i8(it.plus).i32(TPL_PRICE[it.tpl] / 2).i8(i);
        }
        return o.bytes();
    }

    String info(Item it) {
        StringBuffer b = new StringBuffer(itemName(it));
        b.append("/nSố lượng: ").append(it.count);
        if (TPL_ATTACK[it.tpl] > 0) {
            b.append("/nCông kích: +").append(TPL_ATTACK[it.tpl] + it.plus * 3);
        }
        if (TPL_DEFENCE[it.tpl] > 0) {
            b.append("/nPhòng ngự: +").append(TPL_DEFENCE[it.tpl] + it.plus * 2);
        }
        if (it.tpl == 0) {
            b.append("/nHồi phục 50 điểm sinh lực");
        }
        b.append("/nGiá bán: ").append(TPL_PRICE[it.tpl] / 2).append(" ").append(CURRENCY[0]);
        return b.toString();
    }

    void goodsChanged(Hero h, Goods g, Reply reply, boolean page) {
        reply.packet(2307, currencies(h));
        if (page) {
            reply.packet(2206, bagPage(h));
        } else {
            reply.packet(2605, bagList(g));
        }
    }

    /** Commands of the bag, equipment, currencies, shop, warehouse and gift code ("S:1code&args", code without the leading 1); false when the code is not one of them. */
    boolean goods(Session s, int code, String[] a, Reply reply) {
        Hero h = s.hero;
        if (h == null) {
            return false;
        }
        Goods g = goodsOf(h);
        int id = parse(arg(a, 1));
        switch (code) {
            case 2210:
                reply.packet(2307, currencies(h));
                reply.packet(2206, bagPage(h));
                return true;
            case 2801: {
                int i = bagIndex(g, id);
                if (i < 0) {
                    text(reply, "Vật phẩm không còn");
                } else if (g.bag[i].tpl != 0) {
                    text(reply, itemName(g.bag[i]) + " không thể sử dụng");
                } else if (h.hp >= h.maxHp) {
                    text(reply, "Sinh lực đã đầy");
                } else {
                    int before = h.hp;
                    h.hp = Math.min(h.maxHp, h.hp + 50);
                    if (--g.bag[i].count == 0) {
                        g.bag[i] = null;
                    }
                    reply.packet(2307, stats(h));
                    text(reply, "Sinh lực +" + (h.hp - before) + " (" + h.hp + "/" + h.maxHp + ")");
                }
                goodsChanged(h, g, reply, true);
                return true;
            }
            case 2802: {
                int i = bagIndex(g, id);
                if (i < 0 || TPL_SLOT[g.bag[i].tpl] < 0) {
                    text(reply, "Không thể trang bị vật phẩm này");
                } else {
                    int slot = TPL_SLOT[g.bag[i].tpl];
                    Item old = g.equip[slot];
                    g.equip[slot] = g.bag[i];
                    g.bag[i] = old;
                    text(reply, "Đã trang bị " + itemName(g.equip[slot]));
                }
                goodsChanged(h, g, reply, true);
                return true;
            }
            case 2806: {
                int i = equipIndex(g, id);
                int free = freeSlot(g);
                if (i < 0) {
                    text(reply, "Vật phẩm không còn");
                } else if (free < 0) {
                    text(reply, "Hành trang đã đầy");
                } else {
                    g.bag[free] = g.equip[i];
                    g.equip[i] = null;
                    text(reply, "Đã tháo " + itemName(g.bag[free]));
                }
                goodsChanged(h, g, reply, true);
                return true;
            }
            case 2805: {
                int i = bagIndex(g, id);
                int n = parse(arg(a, 3));
                if (i < 0 || n <= 0 || n > g.bag[i].count) {
                    text(reply, "Số lượng vật phẩm không đủ");
                } else {
                    String name = itemName(g.bag[i]);
                    if ((g.bag[i].count -= n) == 0) {
                        g.bag[i] = null;
                    }
                    text(reply, "Đã vứt bỏ " + n + " " + name);
                }
                goodsChanged(h, g, reply, true);
                return true;
            }
            case 2813: {
                int i = bagIndex(g, id);
                int n = parse(arg(a, 3));
                int free = freeSlot(g);
                if (i < 0 || n <= 0 || n >= g.bag[i].count) {
                    text(reply, "Số lượng vật phẩm không đủ");
                } else if (free < 0) {
                    text(reply, "Hành trang đã đầy");
                } else {
                    g.bag[i].count -= n;
                    g.bag[free] = newItem(g.bag[i].tpl, n);
                    text(reply, "Đã tách " + n + " " + itemName(g.bag[i]));
                }
                goodsChanged(h, g, reply, true);
                return true;
            }
            case 2803: {
                int from = parse(arg(a, 1));
                int to = parse(arg(a, 2));
                if (from >= 0 && from < BAG && to >= 0 && to < BAG) {
                    Item it = g.bag[from];
                    g.bag[from] = g.bag[to];
                    g.bag[to] = it;
                }
                goodsChanged(h, g, reply, true);
                return true;
            }
            case 2804: {
                if (id == 1) {
                    java.util.Collections.sort(g.store, new java.util.Comparator<Item>() {
                        public int compare(Item x, Item y) {
                            return x.tpl - y.tpl;
                        }
                    });
                    reply.packet(6001, warehouse(g));
                    reply.packet(2605, bagList(g));
                    return true;
                }
                List<Item> all = new ArrayList<Item>();
                for (int i = 0; i < BAG; i++) {
                    if (g.bag[i] != null) {
                        all.add(g.bag[i]);
                    }
                    g.bag[i] = null;
                }
                java.util.Collections.sort(all, new java.util.Comparator<Item>() {
                    public int compare(Item x, Item y) {
                        return x.tpl - y.tpl;
                    }
                });
                int k = 0;
                for (Item it : all) {
                    if (k > 0 && g.bag[k - 1].tpl == it.tpl && g.bag[k - 1].plus == 0 && it.plus == 0
                            && g.bag[k - 1].count + it.count <= TPL_STACK[it.tpl]) {
                        g.bag[k - 1].count += it.count;
                    } else {
                        g.bag[k++] = it;
                    }
                }
                text(reply, "Đã sắp xếp hành trang");
                goodsChanged(h, g, reply, true);
                return true;
            }
            case 2215: {
                int key = parse(arg(a, 3));
                Item it = null;
                if (bagIndex(g, key) >= 0) {
                    it = g.bag[bagIndex(g, key)];
                } else if (equipIndex(g, key) >= 0) {
                    it = g.equip[equipIndex(g, key)];
                } else {
                    for (Item x : g.store) {
                        if (x.id == key) {
                            it = x;
                        }
                    }
                }
                if (it == null && parse(arg(a, 2)) == 2) {
                    it = anyItem(key);
                }
                if (it == null && parse(arg(a, 2)) == 2 && key > 0 && key <= TPL_NAME.length) {
                    it = newItem(key - 1, 1);
                    nextItemId--;
                } else if (it == null && parse(arg(a, 2)) == 3) {
                    it = newItem(key, 1);
                    nextItemId--;
                }
                reply.packet(2215, new Out().utf("Kiểm tra thông tin").utf(it == null ? "Không có vật phẩm này" : info(it)).bytes());
                return true;
            }
            case 2809: {
                int i = bagIndex(g, id);
                if (i < 0 || TPL_SLOT[g.bag[i].tpl] < 0) {
                    text(reply, "Không thể so sánh vật phẩm này");
                    return true;
                }
                Item worn = g.equip[TPL_SLOT[g.bag[i].tpl]];
                reply.packet(2215, new Out().utf("So sánh").utf(info(g.bag[i]) + "/n/nĐang mặc: "
                        + (worn == null ? "(trống)" : info(worn))).bytes());
                return true;
            }
            case 3700: {
                Item it = null;
                int key = parse(arg(a, 2));
                if (bagIndex(g, key) >= 0) {
                    it = g.bag[bagIndex(g, key)];
                } else if (equipIndex(g, key) >= 0) {
                    it = g.equip[equipIndex(g, key)];
                }
                if (it == null || TPL_SLOT[it.tpl] < 0) {
                    text(reply, "Vật phẩm này không thể xem lại");
                    return true;
                }
                reply.packet(3700, new Out().i8(0).i8(it.tpl).i8(0).i8(TPL_SLOT[it.tpl]).i8(0).bytes());
                return true;
            }
            case 3300: {
                int shop = id == 2 ? 2 : 1;
                int[] goodsList = SHOPS[shop];
                Out o = new Out().i32(shop).i8(goodsList[0]).i16(goodsList.length - 1);
                for (int i = 1; i < goodsList.length; i++) {
                    int t = goodsList[i];
                    o.i32(t + 1).utf(TPL_NAME[t]).i8(TPL_SLOT[t] >= 0 ? 1 : 0).i8(t).i8(0).i32(TPL_PRICE[t]).i8(0).i8(0).i8(0);
                }
                reply.packet(2307, currencies(h));
                reply.packet(2605, bagList(g));
                reply.packet(3300, o.bytes());
                return true;
            }
            case 3301: {
                int shop = id == 2 ? 2 : 1;
                int t = parse(arg(a, 2)) - 1;
                int n = parse(arg(a, 3));
                int currency = SHOPS[shop][0];
                boolean sold = false;
                for (int i = 1; i < SHOPS[shop].length; i++) {
                    sold |= SHOPS[shop][i] == t;
                }
                Account acc = s.account;
                int have = currency == 0 ? h.money : acc.xu;
                if (!sold || n <= 0 || n > 99) {
                    text(reply, "Cửa hàng không bán vật phẩm này");
                } else if (TPL_PRICE[t] * n > have) {
                    text(reply, CURRENCY[currency] + " không đủ");
                } else if (!give(g, t, n)) {
                    text(reply, "Hành trang đã đầy");
                } else {
                    if (currency == 0) {
                        h.money -= TPL_PRICE[t] * n;
                    } else {
                        acc.xu -= TPL_PRICE[t] * n;
                    }
                    text(reply, "Đã mua " + n + " " + TPL_NAME[t] + ", tốn " + TPL_PRICE[t] * n + " " + CURRENCY[currency]);
                }
                goodsChanged(h, g, reply, false);
                return true;
            }
            case 3302: {
                int i = bagIndex(g, id);
                int n = parse(arg(a, 3));
                if (i < 0 || n <= 0 || n > g.bag[i].count) {
                    text(reply, "Số lượng vật phẩm không đủ");
                } else {
                    Item it = g.bag[i];
                    int price = TPL_PRICE[it.tpl] / 2 * n;
                    h.money += price;
                    String name = itemName(it);
                    if ((it.count -= n) == 0) {
                        g.bag[i] = null;
                    }
                    text(reply, "Đã bán " + n + " " + name + ", nhận " + price + " " + CURRENCY[0]);
                }
                goodsChanged(h, g, reply, false);
                return true;
            }
            case 3304:
                reply.packet(2222, new Out().i32(4).bytes());
                return true;
            case 3460:
                g.listing = parse(arg(a, 3));
                notice(reply, bagIndex(g, g.listing) < 0 ? "Vật phẩm không còn" : "Đăng bán " + itemName(g.bag[bagIndex(g, g.listing)]));
                return true;
            case 3355: {
                int i = bagIndex(g, g.listing);
                int hours = new int[] {12, 24, 48}[Math.max(0, Math.min(2, parse(arg(a, 3))))];
                int start = parse(arg(a, 4));
                int buyout = parse(arg(a, 5));
                if (i < 0) {
                    text(reply, "Hãy chọn vật phẩm trong hành trang để đăng bán");
                } else if (buyout <= 0 || start < 0) {
                    text(reply, "Giá bán không hợp lệ");
                } else if (start > buyout) {
                    text(reply, "Giá khởi điểm không thể cao hơn giá đưa ra");
                } else {
                    Item it = g.bag[i];
                    g.bag[i] = null;
                    g.listing = 0;
                    listed.add(new int[] {it.tpl, buyout, h.level});
                    text(reply, "Đã đăng bán " + itemName(it) + " x" + it.count + " trên chợ: khởi điểm " + start + ", giá mua ngay " + buyout
                            + " " + CURRENCY[0] + ", " + hours + " giờ");
                    goodsChanged(h, g, reply, true);
                }
                return true;
            }
            case 6001:
                reply.packet(2605, bagList(g));
                reply.packet(6001, warehouse(g));
                return true;
            case 6002: {
                int i = bagIndex(g, id);
                if (i < 0) {
                    text(reply, "Vật phẩm không còn");
                } else if (g.store.size() >= BAG) {
                    text(reply, "Kho đã đầy");
                } else {
                    g.store.add(g.bag[i]);
                    text(reply, "Đã gửi " + itemName(g.bag[i]) + " vào kho");
                    g.bag[i] = null;
                }
                reply.packet(2605, bagList(g));
                reply.packet(6001, warehouse(g));
                return true;
            }
            case 6003: {
                Item it = null;
                for (Item x : g.store) {
                    if (x.id == id) {
                        it = x;
                    }
                }
                int free = freeSlot(g);
                if (it == null) {
                    text(reply, "Vật phẩm không còn");
                } else if (free < 0) {
                    text(reply, "Hành trang đã đầy");
                } else {
                    g.store.remove(it);
                    g.bag[free] = it;
                    text(reply, "Đã lấy " + itemName(it) + " ra khỏi kho");
                }
                reply.packet(2605, bagList(g));
                reply.packet(6001, warehouse(g));
                return true;
            }
            case 5303: {
                Out o = new Out().i32(DRAW_PRIZES.length);
                for (int t : DRAW_PRIZES) {
                    o.i32(t + 1).utf(TPL_NAME[t]).i8(0).i8(t);
                }
                g.drawSlot = -1;
                reply.packet(5300, o.bytes());
                reply.packet(5301, new Out().i8(0).bytes());
                reply.packet(5303, new byte[] {0});
                return true;
            }
            case 5300: {
                int t = DRAW_PRIZES[(int) (System.nanoTime() % DRAW_PRIZES.length)];
                g.drawSlot = t;
                reply.packet(5300, new Out().i32(1).i32(t + 1).utf(TPL_NAME[t]).i8(0).i8(t).bytes());
                text(reply, "Chúc mừng, bạn rút được 1 " + TPL_NAME[t] + ". Bấm Nhận để lấy");
                return true;
            }
            case 5302: {
                if (g.drawSlot < 0 || id != g.drawSlot + 1) {
                    text(reply, "Không có phần thưởng để nhận");
                } else if (!give(g, g.drawSlot, 1)) {
                    text(reply, "Hành trang đã đầy");
                } else {
                    text(reply, "Đã nhận 1 " + TPL_NAME[g.drawSlot]);
                    g.drawSlot = -1;
                    reply.packet(5301, new Out().i8(0).bytes());
                    reply.packet(2307, currencies(h));
                }
                return true;
            }
            case 3350: {
                String name = arg(a, 5).trim().toLowerCase();
                int min = parse(arg(a, 6));
                int max = parse(arg(a, 7));
                List<String[]> cells = new ArrayList<String[]>();
                List<int[]> all = new ArrayList<int[]>(java.util.Arrays.asList(MARKET));
                all.addAll(listed);
                for (int[] m : all) {
                    String n = TPL_NAME[m[0]];
                    boolean byName = name.isEmpty() || name.equals("0") || n.toLowerCase().contains(name);
                    if (byName && (min <= 0 || m[2] >= min) && (max <= 0 || m[2] <= max)) {
                        cells.add(new String[] {n + " Lv" + m[2] + " - " + m[1] + " " + CURRENCY[0], String.valueOf(m[0])});
                    }
                }
                if (cells.isEmpty()) {
                    text(reply, "Không tìm thấy vật phẩm phù hợp");
                    return true;
                }
                reply.packet(2206, listPage("Chợ", cells.size() + " vật phẩm", "L:4", new String[][] {{"Kiểm tra", "S:12215&0&3"}}, cells));
                return true;
            }
            case 6012: {
                String c = arg(a, 1).trim().toUpperCase();
                boolean known = false;
                for (String k : GIFT_CODES) {
                    known |= k.equals(c);
                }
                if (!known) {
                    text(reply, "Mã chuyển đổi " + arg(a, 1) + " không đúng");
                } else if (g.usedCodes.contains(c)) {
                    text(reply, "Mã chuyển đổi " + c + " đã được sử dụng");
                } else if (!give(g, 6, 1)) {
                    text(reply, "Hành trang đã đầy");
                } else {
                    g.usedCodes.add(c);
                    s.account.xu += 50;
                    h.money += 1000;
                    text(reply, "Đổi mã thành công: 50 Xu, 1000 Ngân lượng, 1 " + TPL_NAME[6]);
                    reply.packet(2307, currencies(h));
                }
                return true;
            }
            default:
                return false;
        }
    }

    /** Trade (T:13101, 3102 lock, 3103 confirm): the offers change hands when both sides locked and confirmed. */
    boolean trade(Session s, int code, String[] a, Reply reply) {
        Hero h = s.hero;
        Goods g = goodsOf(h);
        int sub = parse(arg(a, 1));
        Hero o = heroById(parse(arg(a, 2)));
        switch (sub) {
            case 0: {
                Session os = o == null ? null : sessionOf(o);
                if (os == null || o == h || o.mapId != h.mapId) {
                    text(reply, "Không tìm thấy đối tượng giao dịch.");
                } else if (g.partner != null) {
                    text(reply, "Bạn đang giao dịch");
                } else if (goodsOf(o).partner != null || goodsOf(o).askedBy != null) {
                    text(reply, o.name + " đang bận, hãy thử lại sau");
                } else {
                    goodsOf(o).askedBy = h;
                    push(o, 2603, new Out().i32(h.id).i32(3101).utf(h.name + " muốn giao dịch với bạn, đồng ý không?").bytes());
                    notice(reply, "Đã gửi lời mời giao dịch tới " + o.name);
                }
                return true;
            }
            case 1:
            case 2:
            case 3: {
                Hero asker = g.askedBy;
                g.askedBy = null;
                if (asker == null || asker != o || sessionOf(o) == null || goodsOf(o).partner != null) {
                    text(reply, "Không tìm thấy đối tượng giao dịch.");
                    return true;
                }
                if (sub != 1) {
                    push(o, 2602, new Out().utf(h.name + (sub == 2 ? " đã từ chối giao dịch" : " đang bận, không thể giao dịch")).bytes());
                    return true;
                }
                Goods og = goodsOf(o);
                startTrade(g, o);
                startTrade(og, h);
                reply.packet(2307, currencies(h));
                reply.packet(2605, bagList(g));
                reply.packet(3100, new Out().i32(o.id).bytes());
                push(o, 2307, currencies(o));
                push(o, 2605, bagList(og));
                push(o, 3100, new Out().i32(h.id).bytes());
                return true;
            }
            case 4:
            case 5: {
                Hero p = g.partner;
                if (p != null) {
                    endTrade(g);
                    endTrade(goodsOf(p));
                    push(p, 2222, new Out().i32(4).bytes());
                    push(p, 2602, new Out().utf(sub == 4 ? h.name + " đã hủy giao dịch" : "Mạng của " + h.name + " quá thời gian, giao dịch thất bại!").bytes());
                }
                return true;
            }
            default:
                return false;
        }
    }

    static void startTrade(Goods g, Hero partner) {
        endTrade(g);
        g.partner = partner;
    }

    static void endTrade(Goods g) {
        g.partner = null;
        g.askedBy = null;
        g.offerMoney = 0;
        g.offerXu = 0;
        g.offer.clear();
        g.locked = false;
        g.confirmed = false;
    }

    /** 3102 to a trader: its own offer when locked, the partner's (slots 6-11) when that one is locked */
    byte[] tradeState(Goods g) {
        Goods pg = goodsOf(g.partner);
        Out o = new Out().i8((g.locked ? 1 : 0) + (pg.locked ? 10 : 0));
        for (Goods x : new Goods[] {g, pg}) {
            if (!x.locked) {
                continue;
            }
            o.i32(x.offerMoney).i32(x.offerXu);
            for (int i = 0; i < 6; i++) {
                Item it = i < x.offer.size() ? x.offer.get(i) : null;
                o.i32(it == null ? 0 : it.id);
                if (it != null) {
                    o.i8(it.count).i8(TPL_SLOT[it.tpl] >= 0 ? 1 : 0).i8(it.tpl).i8(it.plus).utf(itemName(it));
                }
            }
        }
        return o.bytes();
    }

    /** the binary trade packets: 3102 lock/unlock with the offer, 3103 confirm (1) or refuse (2) */
    void trade(Session s, int id, DataInputStream in, Reply reply) throws IOException {
        Hero h = s.hero;
        Goods g = goodsOf(h);
        Hero p = g.partner;
        if (p == null || goodsOf(p).partner != h) {
            reply.packet(2222, new Out().i32(4).bytes());
            text(reply, "Không tìm thấy đối tượng giao dịch.");
            return;
        }
        Goods pg = goodsOf(p);
        if (id == 3102) {
            boolean lock = in.readByte() % 10 == 1;
            int money = in.readInt();
            int xu = lock ? in.readInt() : 0;
            List<Item> offer = new ArrayList<Item>();
            String error = null;
            for (int i = 0; i < 6; i++) {
                int itemId = in.readInt();
                if (lock && itemId > 0) {
                    in.readUTF();
                    int b = bagIndex(g, itemId);
                    if (b < 0 || offer.contains(g.bag[b])) {
                        error = "Vật phẩm giao dịch không còn trong hành trang";
                    } else {
                        offer.add(g.bag[b]);
                    }
                }
            }
            if (lock && (money < 0 || money > h.money)) {
                error = "Bạn không đủ tiền.";
            } else if (lock && (xu < 0 || xu > s.account.xu)) {
                error = "Xu không đủ.";
            }
            g.confirmed = false;
            pg.confirmed = false;
            g.offer.clear();
            g.locked = lock && error == null;
            g.offerMoney = g.locked ? money : 0;
            g.offerXu = g.locked ? xu : 0;
            if (g.locked) {
                g.offer.addAll(offer);
            }
            reply.packet(3102, tradeState(g));
            push(p, 3102, tradeState(pg));
            if (error != null) {
                text(reply, error);
            }
            return;
        }
        int answer = in.readByte();
        if (answer != 1) {
            endTrade(g);
            endTrade(pg);
            push(p, 2222, new Out().i32(4).bytes());
            push(p, 2602, new Out().utf(h.name + " không đồng ý giao dịch").bytes());
            return;
        }
        if (!g.locked || !pg.locked) {
            text(reply, "Chỉ sau khi 2 bên đều khóa giao dịch, mới có thể tiến hành 'Giao dịch'!");
            return;
        }
        g.confirmed = true;
        if (!pg.confirmed) {
            push(p, 2603, new Out().i32(h.id).i32(3103).utf(h.name + " đã xác nhận giao dịch, bạn có đồng ý giao dịch không?").bytes());
            notice(reply, "Đang chờ " + p.name + " xác nhận giao dịch");
            return;
        }
        Account pa = sessionAccount(p);
        String error = null;
        if (g.offerMoney > h.money || pg.offerMoney > p.money || g.offerXu > s.account.xu || pg.offerXu > pa.xu) {
            error = "Tiền hoặc xu không đủ, giao dịch thất bại!";
        }
        int freeH = 0;
        int freeP = 0;
        for (int i = 0; i < BAG; i++) {
            freeH += g.bag[i] == null || g.offer.contains(g.bag[i]) ? 1 : 0;
            freeP += pg.bag[i] == null || pg.offer.contains(pg.bag[i]) ? 1 : 0;
        }
        if (freeH < pg.offer.size() || freeP < g.offer.size()) {
            error = "Hành trang không đủ chỗ, giao dịch thất bại!";
        }
        if (error == null) {
            for (Item it : g.offer) {
                g.bag[bagIndex(g, it.id)] = null;
            }
            for (Item it : pg.offer) {
                pg.bag[bagIndex(pg, it.id)] = null;
            }
            for (Item it : g.offer) {
                pg.bag[freeSlot(pg)] = it;
            }
            for (Item it : pg.offer) {
                g.bag[freeSlot(g)] = it;
            }
            h.money += pg.offerMoney - g.offerMoney;
            p.money += g.offerMoney - pg.offerMoney;
            s.account.xu += pg.offerXu - g.offerXu;
            pa.xu += g.offerXu - pg.offerXu;
        }
        String got = tradeSummary(pg);
        String gave = tradeSummary(g);
        endTrade(g);
        endTrade(pg);
        reply.packet(2222, new Out().i32(4).bytes());
        reply.packet(2307, currencies(h));
        text(reply, error != null ? error : "Giao dịch thành công, nhận được: " + got);
        push(p, 2222, new Out().i32(4).bytes());
        push(p, 2307, currencies(p));
        push(p, 2602, new Out().utf(error != null ? error : "Giao dịch thành công, nhận được: " + gave).bytes());
    }

    static String tradeSummary(Goods g) {
        StringBuffer b = new StringBuffer();
        if (g.offerMoney > 0) {
            b.append(g.offerMoney).append(" ").append(CURRENCY[0]);
        }
        if (g.offerXu > 0) {
            b.append(b.length() > 0 ? ", " : "").append(g.offerXu).append(" ").append(CURRENCY[1]);
        }
        for (Item it : g.offer) {
            b.append(b.length() > 0 ? ", " : "").append(itemName(it)).append(" x").append(it.count);
        }
        return b.length() == 0 ? "không có gì" : b.toString();
    }

    static final String[] UPGRADES = {"Cường hóa", "Tiến giai", "Luyện hóa", "Khảm nạm", "Tôi luyện"};
    static final String[] POINT_NAMES = {"Công kích", "Phòng ngự", "Sinh lực", "Pháp lực"};
    static final String[] TEMPER_LINES = {"Công kích +", "Phòng ngự +", "Sinh lực +", "Pháp lực +", "Né tránh +"};

    Item bagItem(Goods g, int id) {
        int i = bagIndex(g, id);
        return i < 0 ? null : g.bag[i];
    }

    int countOf(Goods g, int tpl) {
        int n = 0;
        for (Item it : g.bag) {
            n += it != null && it.tpl == tpl ? it.count : 0;
        }
        return n;
    }

    Item firstOf(Goods g, int tpl) {
        for (Item it : g.bag) {
            if (it != null && it.tpl == tpl) {
                return it;
            }
        }
        return null;
    }

    void take(Goods g, int tpl, int n) {
        for (int i = 0; i < BAG && n > 0; i++) {
            if (g.bag[i] != null && g.bag[i].tpl == tpl) {
                int k = Math.min(n, g.bag[i].count);
                n -= k;
                if ((g.bag[i].count -= k) == 0) {
                    g.bag[i] = null;
                }
            }
        }
    }

    /** 2605 for the upgrade pickers: the bag's equipment (tpl -1) or the items of one template */
    byte[] pickList(Goods g, int tpl, int except) {
        Goods only = new Goods();
        int k = 0;
        for (Item it : g.bag) {
            if (it != null && it.id != except && (tpl < 0 ? TPL_SLOT[it.tpl] >= 0 : it.tpl == tpl)) {
                only.bag[k++] = it;
            }
        }
        return bagList(only);
    }

    static void cell(Out o, Item it) {
        if (it == null) {
            o.i32(0).utf("").i8(0).i8(0);
        } else {
            o.i32(it.id).utf(itemName(it) + (it.count > 1 ? " x" + it.count : "")).i8(it.tpl).i8(TPL_SLOT[it.tpl] >= 0 ? 1 : 0);
        }
    }

    static int enhanceRate(Item it) {
        return it == null ? 0 : Math.max(10, 100 - Math.max(0, it.plus - 2) * 20);
    }

    static int enhanceCost(Item it) {
        return it == null ? 0 : 100 * (it.plus + 1);
    }

    /** 3407 sub 1: the enhance screen (item, the stone added by itself, rate, cost, state; the charm stays while chosen) */
    byte[] enhanceView(Goods g) {
        Item it = bagItem(g, g.upItem);
        Item stone = it == null ? null : firstOf(g, 4);
        Out o = new Out().i8(1);
        cell(o, it);
        cell(o, stone);
        String state = it == null ? "" : stone == null ? "Thiếu " + TPL_NAME[4] : itemName(it) + " → +" + (it.plus + 1);
        o.i16(enhanceRate(it)).i8(0).i32(enhanceCost(it)).utf(state).utf("").i8(0).i8(0).i16(bagItem(g, g.upCharm) != null ? 1 : 0);
        return o.bytes();
    }

    /** 3461: the advance screen (item, cost, its attribute points, grade) */
    byte[] advanceView(Goods g) {
        Item it = bagItem(g, g.upItem);
        Out o = new Out();
        cell(o, it);
        o.i32(it == null ? 0 : 500 * (it.grade + 1));
        for (int i = 0; i < 4; i++) {
            o.utf(it == null ? "" : POINT_NAMES[i] + ": +" + it.points[i]);
        }
        o.utf(it == null ? "" : "Bậc: " + it.grade + "/5");
        o.utf(it == null ? "" : "Cần: 1 " + TPL_NAME[4] + " (còn " + countOf(g, 4) + ")");
        return o.bytes();
    }

    /** 6000 mode 2: the transfer screen (target, material, stone, charm, cost, state) */
    byte[] transferView(Goods g) {
        Item it = bagItem(g, g.upItem);
        Item mat = bagItem(g, g.upMat);
        Out o = new Out().i8(2).i8(1);
        cell(o, it);
        cell(o, mat);
        cell(o, mat == null ? null : firstOf(g, 4));
        cell(o, mat == null ? null : firstOf(g, 6));
        o.i32(mat == null ? 0 : 300).utf(it == null || mat == null ? "" : itemName(it) + " → +" + mat.plus);
        return o.bytes();
    }

    /** 3407 sub 3: the inlay screen (item, two lines, six gem slots with their costs) */
    byte[] inlayView(Goods g) {
        Item it = bagItem(g, g.upItem);
        Out o = new Out().i8(3);
        cell(o, it);
        o.utf(it == null ? "" : "Ngọc khảm trong hành trang: " + countOf(g, 5)).utf(it == null ? "" : "Mở lỗ: 200 " + CURRENCY[0]);
        for (int i = 0; i < 6; i++) {
            int v = it == null ? 0 : it.gems[i];
            o.i32(v > 0 ? 9000 + i : v).i32(v == -1 ? 200 : 0);
            if (v > 0) {
                o.utf(TPL_NAME[v - 1]).i8(v - 1).i8(0).utf("Công kích +5");
            } else if (v == -1) {
                o.utf("Lỗ chưa mở");
            } else {
                o.i8(0);
            }
        }
        return o.bytes();
    }

    /** 3463: the temper screen (item, five lines: an attribute, "Chưa mở" or "Có thể mở") */
    byte[] temperView(Goods g) {
        Item it = bagItem(g, g.upItem);
        Out o = new Out();
        cell(o, it);
        boolean canOpen = true;
        for (int i = 0; i < 5; i++) {
            String line = it == null ? null : it.temper[i];
            if (line == null) {
                // the client matches these two with its own (decomposed) texts
                o.utf(canOpen ? "Co\u0301 th\u00ea\u0309 m\u01a1\u0309" : "Ch\u01b0a m\u01a1\u0309").utf(canOpen ? "(500 " + CURRENCY[0] + ")" : "");
                canOpen = false;
            } else {
                o.utf(line.isEmpty() ? "Chưa tôi luyện" : line).utf("(100 " + CURRENCY[0] + ")");
            }
        }
        return o.bytes();
    }

    /** the upgrade screens' commands: 3400 opens one, 3406 the bag pickers, 3407/3408 enhance and inlay picks, 3402/3403 inlay,
     *  3461/3462 advance, 16000 transfer, 3463 temper; false when the code is none of them */
    boolean upgrade(Session s, int code, String[] a, Reply reply) {
        Hero h = s.hero;
        Goods g = goodsOf(h);
        java.util.Random rnd = new java.util.Random();
        switch (code) {
            case 3400: {
                int screen = parse(arg(a, 1));
                if (screen < 54 || screen > 58) {
                    Out o = new Out().i8(0).i8(1).i8(0);
                    o.i8(1).i8(0).utf("Thợ rèn").utf("Trang bị càng rèn càng mạnh. Con muốn rèn gì?").utf("L:4").i32(0).utf("").utf("");
                    o.i8(UPGRADES.length + 1);
                    for (int i = 0; i < UPGRADES.length; i++) {
                        o.utf(UPGRADES[i]).utf("S:13400&" + (54 + i));
                    }
                    o.utf("Rời khỏi").utf("L:4").i8(0);
                    reply.packet(2206, o.bytes());
                    return true;
                }
                g.upItem = 0;
                g.upMat = 0;
                g.upCharm = 0;
                reply.packet(2222, new Out().i32(screen).bytes());
                reply.packet(2307, currencies(h));
                return true;
            }
            case 3406: {
                int kind = parse(arg(a, 1));
                if (kind == 2) {
                    if (countOf(g, 6) == 0) {
                        text(reply, "Trong hành trang không có " + TPL_NAME[6]);
                        return true;
                    }
                    reply.packet(2605, pickList(g, 6, 0));
                } else if (kind == 4) {
                    if (countOf(g, 5) == 0) {
                        text(reply, "Trong hành trang không có " + TPL_NAME[5]);
                        return true;
                    }
                    reply.packet(2605, pickList(g, 5, 0));
                } else {
                    reply.packet(2605, pickList(g, -1, kind == 6 ? g.upItem : 0));
                }
                return true;
            }
            case 3407: {
                int kind = parse(arg(a, 1));
                int id = parse(arg(a, 2));
                if (kind == 2) {
                    g.upCharm = bagItem(g, id) == null ? 0 : id;
                    Out o = new Out().i8(2);
                    cell(o, bagItem(g, g.upCharm));
                    reply.packet(3407, o.i16(1).bytes());
                    return true;
                }
                Item it = bagItem(g, id);
                if (it == null || TPL_SLOT[it.tpl] < 0) {
                    text(reply, "Chỉ có thể thêm trang bị");
                    return true;
                }
                g.upItem = id;
                g.upCharm = 0;
                reply.packet(3407, kind == 3 ? inlayView(g) : enhanceView(g));
                return true;
            }
            case 3408: {
                Item it = bagItem(g, g.upItem);
                int cost = enhanceCost(it);
                if (it == null) {
                    text(reply, "Hãy thêm trang bị");
                } else if (countOf(g, 4) == 0) {
                    text(reply, "Thiếu " + TPL_NAME[4] + ", không thể cường hóa");
                } else if (h.money < cost) {
                    text(reply, "Ngân lượng không đủ");
                } else {
                    boolean charm = bagItem(g, g.upCharm) != null;
                    int rate = enhanceRate(it);
                    take(g, 4, 1);
                    if (charm) {
                        take(g, 6, 1);
                    }
                    g.upCharm = 0;
                    h.money -= cost;
                    if (rnd.nextInt(100) < rate) {
                        it.plus++;
                        text(reply, "Cường hóa thành công: " + itemName(it));
                    } else {
                        it.plus = Math.max(0, it.plus - (charm ? 0 : 1));
                        text(reply, "Cường hóa thất bại" + (charm ? ", " + TPL_NAME[6] + " giữ nguyên cấp: " : ": ") + itemName(it));
                    }
                    reply.packet(2307, currencies(h));
                }
                reply.packet(3407, enhanceView(g));
                return true;
            }
            case 3402: {
                Item it = bagItem(g, g.upItem);
                int remove = parse(arg(a, 3));
                int arg = parse(arg(a, 4));
                if (it == null) {
                    text(reply, "Hãy thêm trang bị");
                } else if (remove == 1) {
                    if (arg >= 0 && arg < 6 && it.gems[arg] > 0 && give(g, it.gems[arg] - 1, 1)) {
                        text(reply, "Đã tháo " + TPL_NAME[it.gems[arg] - 1] + " khỏi lỗ " + (arg + 1));
                        it.gems[arg] = 0;
                    } else {
                        text(reply, "Không thể tháo bảo thạch");
                    }
                } else {
                    Item gem = bagItem(g, arg);
                    int slot = -1;
                    for (int i = 5; i >= 0; i--) {
                        slot = it.gems[i] == 0 ? i : slot;
                    }
                    if (gem == null || gem.tpl != 5) {
                        text(reply, "Chỉ có thể khảm " + TPL_NAME[5]);
                    } else if (slot < 0) {
                        text(reply, "Trang bị không còn lỗ trống");
                    } else {
                        it.gems[slot] = gem.tpl + 1;
                        take(g, 5, 1);
                        text(reply, "Khảm nạm thành công vào lỗ " + (slot + 1) + ": " + itemName(it));
                    }
                }
                reply.packet(3407, inlayView(g));
                return true;
            }
            case 3403: {
                Item it = bagItem(g, g.upItem);
                int slot = -1;
                for (int i = 5; it != null && i >= 0; i--) {
                    slot = it.gems[i] == -1 ? i : slot;
                }
                if (slot < 0) {
                    text(reply, "Không có lỗ để mở");
                } else if (h.money < 200) {
                    text(reply, "Ngân lượng không đủ");
                } else {
                    h.money -= 200;
                    it.gems[slot] = 0;
                    text(reply, "Đã mở lỗ " + (slot + 1));
                    reply.packet(2307, currencies(h));
                }
                reply.packet(3407, inlayView(g));
                return true;
            }
            case 3461:
            case 3462: {
                int step = parse(arg(a, 2));
                int id = parse(arg(a, code == 3461 ? 3 : 2));
                Item it = bagItem(g, id);
                if (it == null || TPL_SLOT[it.tpl] < 0) {
                    text(reply, "Hãy thêm trang bị");
                    return true;
                }
                g.upItem = id;
                if (code == 3462) {
                    int total = 0;
                    for (int i = 0; i < 4; i++) {
                        total += it.points[i];
                        it.points[i] = 0;
                    }
                    if (total == 0) {
                        text(reply, "Trang bị chưa tiến giai, chưa có điểm thuộc tính");
                    } else {
                        for (int i = 0; i < total; i++) {
                            it.points[rnd.nextInt(4)]++;
                        }
                        text(reply, "Luyện hồn xong, điểm thuộc tính đã được sắp xếp lại");
                    }
                } else if (code == 3461 && step == 2) {
                    int cost = 500 * (it.grade + 1);
                    if (it.grade >= 5) {
                        text(reply, "Trang bị đã đạt bậc cao nhất");
                    } else if (countOf(g, 4) == 0) {
                        text(reply, "Thiếu " + TPL_NAME[4] + ", không thể tiến giai");
                    } else if (h.money < cost) {
                        text(reply, "Ngân lượng không đủ");
                    } else {
                        take(g, 4, 1);
                        h.money -= cost;
                        it.grade++;
                        for (int i = 0; i < 3; i++) {
                            it.points[rnd.nextInt(4)]++;
                        }
                        text(reply, "Tiến giai thành công, " + itemName(it) + " lên bậc " + it.grade);
                        reply.packet(2307, currencies(h));
                    }
                }
                reply.packet(3461, advanceView(g));
                return true;
            }
            case 6000: {
                int step = parse(arg(a, 2));
                int id = parse(arg(a, 3));
                Item it = bagItem(g, id);
                if (step == 0) {
                    g.upItem = it == null || TPL_SLOT[it.tpl] < 0 ? 0 : id;
                    g.upMat = 0;
                } else if (step == 1) {
                    if (it == null || TPL_SLOT[it.tpl] < 0 || id == g.upItem) {
                        text(reply, "Hãy chọn trang bị nguyên liệu khác trang bị mục tiêu");
                    } else if (bagItem(g, g.upItem) == null || it.plus <= bagItem(g, g.upItem).plus) {
                        text(reply, "Cấp cường hóa của trang bị nguyên liệu phải cao hơn trang bị mục tiêu");
                    } else {
                        g.upMat = id;
                    }
                } else {
                    Item target = bagItem(g, g.upItem);
                    Item mat = bagItem(g, g.upMat);
                    if (target == null || mat == null) {
                        text(reply, "Hãy hoàn chỉnh trang bị mục tiêu luyện hóa và trang bị nguyên liệu luyện hóa!");
                    } else if (countOf(g, 4) == 0) {
                        text(reply, "Thiếu " + TPL_NAME[4] + ", không thể luyện hóa");
                    } else if (h.money < 300) {
                        text(reply, "Ngân lượng không đủ");
                    } else {
                        take(g, 4, 1);
                        h.money -= 300;
                        target.plus = mat.plus;
                        g.bag[bagIndex(g, mat.id)] = null;
                        g.upMat = 0;
                        text(reply, "Luyện hóa thành công: " + itemName(target) + ", " + TPL_NAME[mat.tpl] + " đã mất đi");
                        reply.packet(2307, currencies(h));
                    }
                }
                reply.packet(6000, transferView(g));
                return true;
            }
            case 3463: {
                int step = parse(arg(a, 2));
                int id = parse(arg(a, 3));
                Item it = bagItem(g, id);
                if (it == null || TPL_SLOT[it.tpl] < 0) {
                    text(reply, "Hãy thêm trang bị");
                    return true;
                }
                g.upItem = id;
                if (step == 2) {
                    int line = -1;
                    for (int i = 4; i >= 0; i--) {
                        line = it.temper[i] == null ? i : line;
                    }
                    if (line < 0) {
                        text(reply, "Đã mở hết các dòng tôi luyện");
                    } else if (h.money < 500) {
                        text(reply, "Ngân lượng không đủ");
                    } else {
                        h.money -= 500;
                        it.temper[line] = "";
                        text(reply, "Đã mở dòng tôi luyện " + (line + 1));
                        reply.packet(2307, currencies(h));
                    }
                } else if (step == 3) {
                    int line = parse(arg(a, 4)) - 1;
                    if (line < 0 || line > 4 || it.temper[line] == null) {
                        text(reply, "Dòng tôi luyện này chưa mở");
                    } else if (h.money < 100) {
                        text(reply, "Ngân lượng không đủ");
                    } else {
                        h.money -= 100;
                        int kind = rnd.nextInt(TEMPER_LINES.length);
                        it.temper[line] = TEMPER_LINES[kind] + (1 + rnd.nextInt(3 + it.plus * 2));
                        text(reply, "Tôi luyện dòng " + (line + 1) + ": " + it.temper[line]);
                        reply.packet(2307, currencies(h));
                    }
                }
                reply.packet(3463, temperView(g));
                return true;
            }
            default:
                return false;
        }
    }

    byte[] warehouse(Goods g) {
        Out o = new Out().i8(2).utf("Lấy ra/6003").utf("Sắp xếp/2804&1");
        o.i16(g.store.size());
        for (Item it : g.store) {
            o.i32(it.id).i8(it.tpl).i8(TPL_SLOT[it.tpl] >= 0 ? 1 : 0).i32(it.count).i8(0).i8(it.plus).utf(itemName(it)).i8(0);
        }
        o.i16(0);
        return o.bytes();
    }

    /* Monsters, fight, skills, hotkeys, auto fight, death, gathering, attributes, spirit, mount. */

    static final int MOB_HP = 60;
    static final int MOB_EXP = 35;
    /** the skills every hero knows: id, kind, range, cast ticks, MP cost, cooldown seconds, frames, name */
    static final int[][] SKILLS = {{101, 1, 48, 1, 20, 3}, {102, 1, 48, 2, 90, 8}};
    /** the skill's frames (the client adds 5: 6-8 the attack frames, 18 the finishing blow), caster and target animations */
    static final String[] SKILL_FRAMES = {"1,2,13", "1,2,3,13"};
    static final int[][] SKILL_ANIMS = {{0, 3030}, {3044, 3030}};
    static final String[] SKILL_NAMES = {"Kiếm khí", "Lôi kích"};
    static final String[] ATTR_NAMES = {"Sức mạnh", "Thân pháp", "Nội lực", "Thể chất"};

    static class Mob {
        int index;
        int x;
        int y;
        int hp = MOB_HP;
        int aggro;
        long respawnAt;
        long nextHit;
    }

    static class Node {
        int id;
        int tile;
        int level;
        String name;
        long respawnAt;
    }

    static class Fight {
        final int[] attrs = new int[4];
        int free = 5;
        final long[] cooldown = new long[SKILLS.length];
        /** hotkey slots 0-15: {type, sub, id}; type 4 skill, 1 item, -1 function, 0 empty */
        final int[][] keys = new int[16][];
        int potions = 5;
        long nextRegen;
        boolean auto;
        int vip;
        boolean mobsSent;
        String spiritName = "Linh khí";
        int spiritLevel = 1;
        final int[] spiritPoints = new int[5];
        int spiritFree = 4;
        int mount;
        int aptitude = 3;
        int aptPills = 3;
        int guards = 1;
        boolean guarded;
        final int[] growth = new int[4];
        int growPills = 5;
        int gathering = -1;
    }

    final Map<Integer, List<Mob>> mobs = new HashMap<Integer, List<Mob>>();
    final Map<Integer, List<Node>> nodes = new HashMap<Integer, List<Node>>();
    final Map<Hero, Fight> fights = new HashMap<Hero, Fight>();

    List<Mob> mobsOf(int mapId) {
        List<Mob> l = mobs.get(mapId);
        if (l == null) {
            l = new ArrayList<Mob>();
            int[][] at = {{12 * 16, 8 * 16}, {14 * 16, 12 * 16}};
            for (int i = 0; i < at.length; i++) {
                Mob m = new Mob();
                m.index = i;
                m.x = at[i][0];
                m.y = at[i][1];
                l.add(m);
            }
            mobs.put(mapId, l);
        }
        return l;
    }

    List<Node> nodesOf(int mapId) {
        List<Node> l = nodes.get(mapId);
        if (l == null) {
            l = new ArrayList<Node>();
            String[] names = {"Cây thuốc", "Quặng sắt"};
            int[] tiles = {7 * COLS + 4, 12 * COLS + 6};
            for (int i = 0; i < names.length; i++) {
                Node n = new Node();
                n.id = mapId * 10 + i + 1;
                n.tile = tiles[i];
                n.level = i == 1 ? 1 : 0;
                n.name = names[i];
                l.add(n);
            }
            nodes.put(mapId, l);
        }
        return l;
    }

    Fight fight(Hero h) {
        Fight f = fights.get(h);
        if (f == null) {
            f = new Fight();
            f.keys[0] = new int[] {4, 0, SKILLS[0][0]};
            f.keys[1] = new int[] {4, 0, SKILLS[1][0]};
            f.keys[2] = new int[] {1, 29, 1};
            f.keys[7] = new int[] {-1, 0, 6};
            f.keys[8] = new int[] {-1, 0, 15};
            fights.put(h, f);
        }
        return f;
    }

    static byte[] mobState(Mob m) {
        return new Out().i16(m.index | (m.aggro == 0 ? 1 << 15 : 0)).i32(m.aggro).i32(m.hp).i8(0).utf("").i8(0).bytes();
    }

    /** HP, MP and the hero's flags (bit 11: auto fight on) */
    byte[] status(Hero h) {
        return new Out().i32(h.hp).i32(h.mp).i64((fight(h).auto ? 1L << 11 : 0) | teamFlags(h) | pkFlags(h)).bytes();
    }

    byte[] skillList() {
        Out o = new Out().i8(SKILLS.length);
        for (int i = 0; i < SKILLS.length; i++) {
            int[] k = SKILLS[i];
            o.i32(k[0]).i8(k[1]).i8(0).i16(k[4]).i8(k[3]).i16(k[2]).i16(k[5]).utf(SKILL_FRAMES[i]).i16(SKILL_ANIMS[i][0]).i8(0)
                    .i16(SKILL_ANIMS[i][1]).i8(0);
        }
        return o.bytes();
    }

    byte[] keyView(Hero h, int slot) {
        Fight f = fight(h);
        int[] k = f.keys[slot];
        Out o = new Out().i8(slot);
        if (k == null) {
            return o.i8(0).i8(0).i8(0).i16(0).utf("").utf("").i16(0).i8(0).i16(0).i16(0).i8(0).i16(0).bytes();
        }
        if (k[0] == 4) {
            int i = skillIndex(k[2]);
            return o.i8(4).i8(0).i8(SKILLS[i][2]).i16(k[2]).utf(SKILL_NAMES[i]).utf(SKILL_NAMES[i]).i16(SKILLS[i][5])
                    .i8(0).i16(SKILLS[i][4]).i16(0).i8(2).i16(0).bytes();
        }
        if (k[0] == 1) {
            return o.i8(1).i8(29).i8(0).i16(k[2]).utf("Bình máu nhỏ").utf("Hồi 50 máu").i16(5).i8(0).i16(f.potions).i16(0)
                    .i8(0).i16(0).bytes();
        }
        return o.i8(-1).i8(0).i8(0).i16(k[2]).utf("").utf("").i16(0).i8(0).i16(0).i16(0).i8(0).i16(0).bytes();
    }

    byte[] allKeys(Hero h) {
        Out o = new Out().i8(16);
        for (int i = 0; i < 16; i++) {
            byte[] b = keyView(h, i);
            o.buffer.write(b, 0, b.length);
        }
        return o.i8(-1).bytes();
    }

    static int skillIndex(int id) {
        for (int i = 0; i < SKILLS.length; i++) {
            if (SKILLS[i][0] == id) {
                return i;
            }
        }
        return -1;
    }

    /** What the world sends when a hero has entered a map: skills, hotkeys, HP/MP, monsters, resource points. */
    void enterBattle(Session s, Reply reply) {
        Hero h = s.hero;
        Fight f = fight(h);
        reply.packet(3003, skillList());
        reply.packet(3450, allKeys(h));
        reply.packet(3004, status(h));
        for (Mob m : mobsOf(h.mapId)) {
            reply.packet(2301, mobState(m));
        }
        for (Node n : nodesOf(h.mapId)) {
            if (n.respawnAt == 0) {
                reply.packet(2308, node(h.mapId, n));
            }
        }
        f.mobsSent = true;
    }

    /** A notice of the fight that does not stop the keys: chat type 20, a text box shown for a moment. */
    static void notice(Reply reply, String t) {
        reply.packet(2601, new Out().i8(20).utf("").i32(0).utf(t).bytes());
    }

    static byte[] node(int mapId, Node n) {
        return new Out().i8(n.level).i16(mapId).i16(n.id).i8(0).i8(0).utf(n.name).i16(n.tile).i8(0).bytes();
    }

    void toMap(Hero h, int id, byte[] data) {
        for (Session o : sessions.values()) {
            if (o.inWorld && o.hero.mapId == h.mapId) {
                o.pushes.add(Reply.entry(id, data));
            }
        }
    }

    int attack(Hero h) {
        Fight f = fight(h);
        return 6 + h.level * 2 + f.attrs[0] * 2;
    }

    /** A hero hits monster i for dmg: numbers, HP, death, experience. */
    void hitMob(Session s, int i, int dmg, boolean crit, Reply reply) {
        Hero h = s.hero;
        List<Mob> l = mobsOf(h.mapId);
        if (i < 0 || i >= l.size() || l.get(i).hp <= 0) {
            return;
        }
        Mob m = l.get(i);
        m.hp = Math.max(0, m.hp - dmg);
        m.aggro = m.hp > 0 ? h.id : 0;
        if (m.nextHit == 0) {
            m.nextHit = System.currentTimeMillis() + 1500;
        }
        toMap(h, 2503, new Out().i8(2).i32(i).i8(crit ? 3 : 1).i16(dmg).i16(0).bytes());
        toMap(h, 2301, mobState(m));
        if (m.hp == 0) {
            m.respawnAt = System.currentTimeMillis() + 8000;
            m.nextHit = 0;
            h.exp += MOB_EXP;
            notice(reply, "Tiêu diệt Thỏ hoang, nhận " + MOB_EXP + " kinh nghiệm");
            if (h.exp >= h.level * 100) {
                h.exp -= h.level * 100;
                h.level++;
                h.maxHp += 20;
                h.maxMp += 10;
                h.hp = h.maxHp;
                h.mp = h.maxMp;
                fight(h).free += 5;
                notice(reply, "Chúc mừng, bạn đã lên cấp " + h.level);
            }
            reply.packet(2307, stats(h));
            reply.packet(3004, status(h));
        }
    }

    /** Timers, run on every frame of a hero in the world: monsters hit back and respawn, MP regenerates. */
    void battleTick(Session s, Reply reply) {
        Hero h = s.hero;
        Fight f = fight(h);
        long now = System.currentTimeMillis();
        if (!f.mobsSent) {
            return;
        }
        for (Mob m : mobsOf(h.mapId)) {
            if (m.hp <= 0 && m.respawnAt > 0 && now >= m.respawnAt) {
                m.respawnAt = 0;
                m.hp = MOB_HP;
                m.aggro = 0;
                toMap(h, 2301, mobState(m));
            }
            if (m.hp > 0 && m.aggro == h.id && h.hp > 0 && now >= m.nextHit) {
                m.nextHit = now + 2500;
                int d = Math.abs(h.x - m.x) + Math.abs(h.y - m.y);
                if (d > 160) {
                    m.aggro = 0;
                    toMap(h, 2301, mobState(m));
                    continue;
                }
                int dmg = 4 + (int) (now % 5);
                h.hp = Math.max(0, h.hp - dmg);
                toMap(h, 2502, new Out().i8(2).i32(m.index).i8(1).i32(h.id).i8(0).i8(1).i16(dmg).i8(1).bytes());
                reply.packet(3004, status(h));
                if (h.hp == 0) {
                    m.aggro = 0;
                    toMap(h, 2301, mobState(m));
                }
            }
        }
        for (Node n : nodesOf(h.mapId)) {
            if (n.respawnAt > 0 && now >= n.respawnAt) {
                n.respawnAt = 0;
                toMap(h, 2308, node(h.mapId, n));
            }
        }
        if (now >= f.nextRegen) {
            f.nextRegen = now + 5000;
            if (h.hp > 0 && (h.mp < h.maxMp || h.hp < h.maxHp)) {
                h.mp = Math.min(h.maxMp, h.mp + 5);
                h.hp = Math.min(h.maxHp, h.hp + 2);
                reply.packet(3004, status(h));
            }
        }
    }

    /** Binary packets of the fight; false when the packet is not one of them. */
    boolean battle(Session s, int id, DataInputStream in, Reply reply) throws IOException {
        Hero h = s.hero;
        if (h == null) {
            return false;
        }
        Fight f = fight(h);
        switch (id) {
            case 2501: {
                int kind = in.readByte();
                int target = in.readInt();
                int combo = in.readByte();
                if (h.hp <= 0) {
                    return true;
                }
                if (kind == 2) {
                    boolean crit = combo >= 3;
                    hitMob(s, target, attack(h) + combo + (crit ? 5 : 0), crit, reply);
                } else if (kind == 1) {
                    pk(s, target, attack(h), reply);
                }
                return true;
            }
            case 3525: {
                int skill = in.readInt();
                int kind = in.readByte();
                int target = in.readInt();
                int i = skillIndex(skill);
                long now = System.currentTimeMillis();
                if (i < 0) {
                    text(reply, "Bạn chưa học kĩ năng này");
                } else if (h.mp < SKILLS[i][4]) {
                    notice(reply, "Điểm pháp lực không đủ!");
                } else if (now < f.cooldown[i]) {
                    notice(reply, "Kĩ năng này vẫn chưa làm lạnh");
                } else {
                    f.cooldown[i] = now + SKILLS[i][5] * 1000 - 300;
                    h.mp -= SKILLS[i][4];
                    reply.packet(3004, status(h));
                    int dmg = attack(h) * (i + 2) + f.attrs[2] * 3;
                    if (kind == 2) {
                        hitMob(s, target, dmg, true, reply);
                    } else if (kind == 1) {
                        pk(s, target, dmg, reply);
                    }
                }
                return true;
            }
            case 3453: {
                int slot = in.readByte();
                int[] k = slot >= 0 && slot < 16 ? f.keys[slot] : null;
                if (k == null || k[0] != 1) {
                    text(reply, "Phím tắt này không có vật phẩm");
                } else if (f.potions <= 0) {
                    notice(reply, "Bình máu nhỏ đã dùng hết");
                } else {
                    f.potions--;
                    h.hp = Math.min(h.maxHp, h.hp + 50);
                    reply.packet(3004, status(h));
                    reply.packet(2503, new Out().i8(0).i32(h.id).i8(4).i16(50).i16(0).bytes());
                    for (int j = 0; j < 16; j++) {
                        if (f.keys[j] != null && f.keys[j][0] == 1) {
                            reply.packet(3452, keyView(h, j));
                        }
                    }
                }
                return true;
            }
            case 3452: {
                int slot = in.readByte();
                int mode = parse(in.readUTF());
                int what = in.readInt();
                if (slot < 0 || slot >= 16) {
                    return true;
                }
                if (mode == 1 && what > 0 && what <= SKILLS.length) {
                    f.keys[slot] = new int[] {4, 0, SKILLS[what - 1][0]};
                } else if (mode == 2 && what == 1) {
                    f.keys[slot] = new int[] {1, 29, 1};
                } else if (mode == 3 && what > 0) {
                    f.keys[slot] = new int[] {-1, 0, what};
                } else {
                    f.keys[slot] = null;
                }
                reply.packet(3452, keyView(h, slot));
                return true;
            }
            case 3512: {
                int nodeId = in.readShort();
                for (Node n : nodesOf(h.mapId)) {
                    if (n.id == nodeId && n.respawnAt == 0) {
                        if (n.level == 1) {
                            text(reply, "Bạn chưa đủ điều kiện để thu thập vật phẩm này!");
                            return true;
                        }
                        n.respawnAt = System.currentTimeMillis() + 15000;
                        toMap(h, 3513, new Out().i8(1).i16(n.id).bytes());
                        h.exp += 5;
                        reply.packet(2307, stats(h));
                        notice(reply, "Thu thập được 1 " + n.name);
                        return true;
                    }
                }
                reply.packet(3513, new Out().i8(0).i16(nodeId).bytes());
                return true;
            }
            case 2134:
                reply.packet(2134, autoPage(h));
                return true;
            case 2130:
            case 2135: {
                int[] slots = new int[5];
                for (int i = 0; i < 5; i++) {
                    slots[i] = in.readShort();
                }
                int n = in.readByte();
                for (int i = 0; i < n; i++) {
                    in.readShort();
                    in.readByte();
                }
                byte[] opts = new byte[10];
                in.readFully(opts);
                if (id == 2135 && !f.auto) {
                    return true;    // a frame's request for the next target sent before the stop (2131) came back: no start
                }
                if (f.vip == 0 && (opts[5] != 0 || opts[6] != 0 || opts[7] != 0)) {
                    text(reply, "Xin lỗi, bạn không phải là vip, không thể dùng chức năng này");
                }
                f.auto = true;
                reply.packet(3004, status(h));
                // the kind of monster to hunt: its index in the map's monster kinds (one kind here)
                reply.packet(id, new Out().i16(0).bytes());
                return true;
            }
            case 2131:
                f.auto = false;
                reply.packet(3004, status(h));
                notice(reply, "Đã dừng auto");
                return true;
            case 2114: {
                int[] add = new int[4];
                int sum = 0;
                for (int i = 0; i < 4; i++) {
                    add[i] = in.readInt();
                    sum += Math.max(0, add[i]);
                }
                if (sum > f.free) {
                    text(reply, "Điểm tiềm năng không đủ");
                } else {
                    for (int i = 0; i < 4; i++) {
                        f.attrs[i] += Math.max(0, add[i]);
                    }
                    f.free -= sum;
                    h.maxHp = 100 + (h.level - 1) * 20 + f.attrs[3] * 10;
                    h.maxMp = 100 + (h.level - 1) * 10 + f.attrs[2] * 5;
                    reply.packet(2307, stats(h));
                    reply.packet(2107, attrs(h));
                    text(reply, "Đã lưu điểm thuộc tính");
                }
                return true;
            }
            case 4506: {
                int[] add = new int[5];
                int sum = 0;
                for (int i = 0; i < 5; i++) {
                    add[i] = in.readInt();
                }
                for (int i = 1; i < 5; i++) {
                    sum += Math.max(0, add[i]);
                }
                if (sum > f.spiritFree) {
                    text(reply, "Điểm linh khí không đủ");
                } else {
                    for (int i = 1; i < 5; i++) {
                        f.spiritPoints[i] += Math.max(0, add[i]);
                    }
                    f.spiritFree -= sum;
                    reply.packet(4501, spirit(h));
                    text(reply, "Đã phối điểm linh khí");
                }
                return true;
            }
            default:
                return false;
        }
    }

    void pk(Session s, int target, int dmg, Reply reply) {
        Hero h = s.hero;
        Hero t = null;
        for (Session o : sessions.values()) {
            if (o.inWorld && o.hero.id == target && o.hero.mapId == h.mapId) {
                t = o.hero;
            }
        }
        if (t == null || t.hp <= 0) {
            return;
        }
        long mine = pkFlags(h);
        long theirs = pkFlags(t);
        if ((mine & 1L << 6) != 0 && h.level < 21) {
            notice(reply, "Bạn phải đạt 21 cấp mới có thể PK");
            return;
        }
        if ((mine & 1L << 6) != 0 && (theirs & 1L << 5) == 0) {
            notice(reply, "Ở trạng thái hòa bình chỉ có thể tấn công người đang hành hung");
            return;
        }
        if ((theirs & 1L << 6) != 0 && ((mine & 1L << 5) == 0 || t.level < 21)) {
            notice(reply, "Gamer này được bảo vệ, không thể tấn công");
            return;
        }
        t.hp = Math.max(0, t.hp - dmg);
        toMap(h, 2503, new Out().i8(1).i32(t.id).i8(1).i16(dmg).i16(0).bytes());
        push(t, 3004, status(t));
    }

    byte[] attrs(Hero h) {
        Fight f = fight(h);
        Out o = new Out();
        for (int i = 0; i < 4; i++) {
            o.i16(10 + f.attrs[i]);
        }
        o.i16(f.free);
        for (int i = 0; i < 5; i++) {
            o.i16(999);
        }
        return o.bytes();
    }

    byte[] autoPage(Hero h) {
        Out o = new Out();
        for (int i = 0; i < 5; i++) {
            boolean has = i < SKILLS.length;
            o.i16(has ? SKILLS[i][0] : 0).i8(has ? 4 : 0).utf(has ? SKILL_NAMES[i] : "").i16(0).i16(has ? SKILLS[i][4] : 0);
        }
        o.i8(1).i16(1).utf("Thỏ hoang").i8(1);
        for (int i = 0; i < 10; i++) {
            o.i8(i < 2 ? 50 : 0);
        }
        return o.bytes();
    }

    static int aptRate(Fight f) {
        return Math.max(10, 100 - f.aptitude * 15);
    }

    static int growthLimit(Fight f) {
        return 5 + f.spiritLevel * 5;
    }

    byte[] spirit(Hero h) {
        Fight f = fight(h);
        // the client cuts the name at the first space ("Mở chỗ trống"), so the level follows it
        Out o = new Out().utf(f.spiritName + " cấp " + f.spiritLevel).i32(f.spiritLevel).i32(7);
        // entry 0 the spirit, 1-6 its skill slots: a skill id (learned), 0 open, -1 locked
        String[] slots = {f.spiritName, "Linh kích", "Hộ thể", "", "", "", ""};
        int[] ids = {1, 1, 2, 0, -1, -1, -1};
        for (int i = 0; i < 7; i++) {
            o.i32(ids[i]).i32(ids[i] > 0 ? 1 : 0).utf(slots[i]);
        }
        o.i32(f.spiritFree);
        for (int i = 1; i < 5; i++) {
            o.i32(f.spiritPoints[i]);
        }
        return o.bytes();
    }

    /** Text commands of the fight and growth; false when not one of them. */
    boolean growth(Session s, int code, String[] a, Reply reply) {
        Hero h = s.hero;
        if (h == null) {
            return false;
        }
        Fight f = fight(h);
        switch (code) {
            case 2113: {
                if (h.hp > 0) {
                    return true;
                }
                h.hp = h.maxHp / (arg(a, 2).equals("1") ? 2 : 1);
                h.mp = h.maxMp / 2;
                if (!arg(a, 2).equals("1")) {
                    h.x = 5 * 16 + 8;
                    h.y = 5 * 16 + 16;
                    reply.packet(2200, enterMap(h, 5 * COLS + 5));
                    notice(reply, "Bạn đã hồi sinh ở nghĩa địa");
                } else {
                    // the client waits (busy) under its question until the map comes again
                    reply.packet(2200, enterMap(h, (h.y / 16 - 1) * COLS + h.x / 16));
                    notice(reply, "Bạn đã hồi sinh tại chỗ");
                }
                reply.packet(3004, status(h));
                reply.packet(2307, stats(h));
                return true;
            }
            case 2107:
                reply.packet(2107, attrs(h));
                reply.packet(2222, new Out().i32(30).bytes());
                return true;
            case 2811: {
                int back = 0;
                for (int i = 0; i < 4; i++) {
                    back += f.attrs[i];
                    f.attrs[i] = 0;
                }
                f.free += back;
                reply.packet(2107, attrs(h));
                text(reply, "Tẩy Tủy thành công, hoàn lại " + back + " điểm tiềm năng");
                return true;
            }
            case 2103: {
                String name = arg(a, 1).trim();
                if (name.isEmpty() || name.length() > 5) {
                    text(reply, "Tên mới không hợp lệ");
                } else if (findHero(name) != null) {
                    text(reply, "Tên " + name + " đã có người dùng");
                } else {
                    h.name = name;
                    reply.packet(2307, new Out().i8(2).utf(name).i8(0).bytes());
                    text(reply, "Đổi tên thành công: " + name);
                }
                return true;
            }
            case 3451: {
                int mode = parse(arg(a, 1));
                Out o = new Out().i8(mode);
                if (mode == 1) {
                    o.i8(SKILLS.length);
                    for (int i = 0; i < SKILLS.length; i++) {
                        o.i16(i + 1).utf(SKILL_NAMES[i]).i16(0).utf("MP " + SKILLS[i][4]).i16(0).i8(0).i8(0).i8(1);
                    }
                } else {
                    o.i8(f.potions > 0 ? 1 : 0);
                    if (f.potions > 0) {
                        o.i16(1).utf("Bình máu nhỏ").i16(0).utf("Hồi 50 máu").i16(0).i8(0).i8(0).i8(f.potions);
                    }
                }
                reply.packet(3451, o.bytes());
                return true;
            }
            case 4500: {
                List<String[]> cells = new ArrayList<String[]>();
                cells.add(new String[] {f.spiritName + " cấp " + f.spiritLevel + " - tư chất " + f.aptitude, "1"});
                reply.packet(2206, listPage("Danh sách linh khí", "Linh khí của " + h.name, "L:4", new String[][] {
                    {"Thuộc tính", "S:14501"}, {"Tư chất", "S:14403"}, {"Trưởng thành", "S:14404"}, {"Đổi tên", "L:123"}}, cells));
                return true;
            }
            case 4501:
                reply.packet(4501, spirit(h));
                return true;
            case 4403: {
                // from the list: S:14403&id; from state 62: S:14403&0&id&step&item&guard (step 1 adds the guard, 2 refines)
                int step = arg(a, 1).equals("0") ? parse(arg(a, 3)) : 0;
                if (step == 1) {
                    if (f.guards <= 0) {
                        text(reply, "Bạn không có Hộ linh phù");
                    } else {
                        f.guarded = true;
                    }
                } else if (step == 2) {
                    int cost = 100 * f.aptitude;
                    if (f.aptPills <= 0) {
                        text(reply, "Bạn không có Tư chất đan");
                        return true;
                    }
                    if (h.money < cost) {
                        text(reply, "Ngân lượng không đủ");
                        return true;
                    }
                    boolean guard = f.guarded && parse(arg(a, 5)) > 0 && f.guards > 0;
                    f.aptPills--;
                    h.money -= cost;
                    if ((int) (Math.random() * 100) < aptRate(f)) {
                        f.aptitude++;
                        text(reply, "Thành công! Tư chất linh khí tăng lên " + f.aptitude);
                    } else if (guard) {
                        f.guards--;
                        text(reply, "Thất bại, nhờ Hộ linh phù tư chất không bị hạ");
                    } else {
                        f.aptitude = Math.max(1, f.aptitude - 1);
                        text(reply, "Thất bại, tư chất linh khí giảm còn " + f.aptitude);
                    }
                    if (f.guards <= 0) {
                        f.guarded = false;
                    }
                }
                boolean g = f.guarded && f.guards > 0;
                reply.packet(4403, new Out().i32(1).utf(f.spiritName + " tư chất " + f.aptitude).i8(0).i8(0)
                        .i32(f.aptPills > 0 ? 2 : 0).utf("Tư chất đan x" + f.aptPills).i8(0).i8(0)
                        .i32(g ? 3 : 0).utf("Hộ linh phù x" + f.guards).i8(0).i8(0)
                        .i16(aptRate(f)).i16(g ? 1 : 0).i8(0).i32(100 * f.aptitude).i16(f.aptitude).i8(0).i8(1).i8(0).i8(0).bytes());
                reply.packet(2222, new Out().i32(62).bytes());
                return true;
            }
            case 4404: {
                // from the list: S:14404&id; from state 63: S:14404&0&id&1&attribute
                if (arg(a, 1).equals("0") && parse(arg(a, 3)) == 1) {
                    int i = parse(arg(a, 4));
                    if (i < 0 || i > 3) {
                        return true;
                    }
                    if (f.growth[i] >= growthLimit(f)) {
                        text(reply, "Điểm trưởng thành đã đạt giới hạn");
                        return true;
                    }
                    if (f.growPills <= 0) {
                        text(reply, "Bạn không có Linh khí trưởng thành đan");
                        return true;
                    }
                    f.growPills--;
                    if ((int) (Math.random() * 100) < 70) {
                        f.growth[i]++;
                        text(reply, "Điểm trưởng thành tăng lên " + f.growth[i] + ", còn " + f.growPills + " đan");
                    } else {
                        text(reply, "Thất bại, còn " + f.growPills + " Linh khí trưởng thành đan");
                    }
                }
                Out o = new Out().i32(1).utf(f.spiritName + " cấp " + f.spiritLevel).i8(0).i8(0);
                String[] n = {"Sức lực", "Thân pháp", "Nguyên khí", "Thể chất"};
                for (int i = 0; i < 4; i++) {
                    o.i16(f.growth[i]).utf(n[i]).utf(n[i]).i32(1 + f.growth[i] / 2);
                }
                reply.packet(4404, o.i16(growthLimit(f)).bytes());
                reply.packet(2222, new Out().i32(63).bytes());
                return true;
            }
            case 4502: {
                String name = arg(a, 2).trim();
                if (name.isEmpty()) {
                    text(reply, "Tên linh khí không hợp lệ");
                } else {
                    f.spiritName = name;
                    growth(s, 4500, new String[] {"14500"}, reply);
                    text(reply, "Linh khí đã đổi tên thành " + name);
                }
                return true;
            }
            case 4400:
                if (arg(a, 1).equals("1")) {
                    f.mount = 1;
                    reply.packet(2307, new Out().i8(8).i8(0).i8(0).i8(f.mount).i8(0).bytes());
                    text(reply, "Đã lên ngựa");
                } else if (f.mount == 0) {
                    text(reply, "Bạn không cưỡi ngựa");
                } else {
                    f.mount = 0;
                    reply.packet(4400, new Out().i8(0).bytes());
                    text(reply, "Đã xuống ngựa");
                }
                return true;
            case 2230: {
                Out o = new Out().i8(0).i8(1).i8(0);
                o.i8(1).i8(0).utf("Hoạt động").utf(h.name + " cấp " + h.level + (f.mount > 0 ? ", đang cưỡi ngựa." : ", đang đi bộ.")
                        + " Linh khí: " + f.spiritName + " cấp " + f.spiritLevel + ".").utf("L:4").i32(0).utf("").utf("");
                o.i8(3).utf(f.mount > 0 ? "Xuống ngựa" : "Lên ngựa").utf(f.mount > 0 ? "S:14400&0" : "S:14400&1")
                        .utf("Linh khí").utf("S:14500").utf("Rời khỏi").utf("L:4");
                reply.packet(2206, o.i8(0).bytes());
                return true;
            }
            default:
                return false;
        }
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
