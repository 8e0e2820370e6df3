/*
 * Turns game actions into small binary packets and sends them to a server on a background thread,
 * over a raw socket or an HTTP POST depending on the connection state, then queues each reply for
 * the subclass's handleReply. Each send method starts a packet with beginPacket, appends
 * big-endian fields with the static write helpers, and passes it to sendPacket, which only appends
 * the bytes to outbox. On every pass of run, buildOutgoing adds periodic packets, packs the whole
 * outbox into one frame and returns it. sendOverHttp or sendOverSocket then transmits the frame
 * and reads a framed reply through readReply. The static GameCanvas.handshaking flag makes the
 * next transport call report the handshake outcome and settle the state.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;

public abstract class PacketClient implements FontHolder, Runnable {

    /**
     * Shared canvas, taken from GameCanvas.instance; the send methods read form fields, key slots
     * and trade slots from it.
     */
    protected GameCanvas game;
    /**
     * Connection mode from 0 to 3. State 0 posts directly to host by HTTP, states 1 and 3 use the
     * socket, and state 2 posts through the gateway while httpEnabled is set, otherwise it uses
     * the socket.
     */
    protected byte state;

    /**
     * run keeps looping only while this field refers to the running thread, so replacing or
     * clearing it ends the old loop after its current pass.
     */
    private Thread worker;
    /**
     * While set, run only sleeps a second per pass instead of transmitting; startWorker clears it.
     */
    private boolean stopRequested;

    /**
     * Opened lazily by openSocket and reused across passes until closeSocket nulls it.
     */
    SocketConnection socket;
    private DataOutputStream outStream;
    private DataInputStream inStream;
    /**
     * Four-byte marker written before each frame's CRC and payload, and required at the start of
     * every reply.
     */
    private static final byte[] dataMagic = new byte[]{'S', 'D', 'A', 'T'};
    /**
     * Four-byte marker that follows the session and host-tag bytes at the head of socket frames.
     */
    private static final byte[] sockMagic = new byte[]{'S', 'O', 'C', 'K'};
    // the gateway proxy's address; the system property "gateway" points a run at another one
    static final String gateway = System.getProperty("gateway") != null ? System.getProperty("gateway") : "10.0.0.172:80";
    /**
     * Written with writeByte, so only its low 8 bits reach the server.
     */
    private int sessionId;
    /**
     * Parsed from the text after "~" in the host address, and written as the second header byte of
     * socket frames.
     */
    private int hostTag;
    /**
     * Target length in milliseconds of one run pass, set by setState.
     */
    private int pollInterval;
    protected int roleId;
    /**
     * Encoded packets, each beginning with its two-byte id, waiting to be framed by buildOutgoing.
     */
    protected Vector outbox;
    /**
     * Reply bodies added by run, already decompressed when flagged, for handleReply to consume.
     */
    protected Vector inbox;
    protected String userName;
    protected String host;
    /**
     * Stays 0 until the first frame is built, so no keep-alive is queued before anything has been
     * sent.
     */
    private long lastSendTime;
    /**
     * Lets sendOverHttp repeat a request once when it gets no usable reply; reset when the repeat
     * fails as well.
     */
    private boolean retried;
    /**
     * True from the moment a frame is written until the pass ends or a reply arrives.
     */
    boolean awaitingReply;
    /**
     * Holds 1, 3 or 5 as produced by trafficLevelOf; getTrafficIndex maps it back to 0, 1 or 2.
     */
    byte trafficLevel;
    /**
     * In state 2, picks HTTP over the socket; a 2100 command in sendRaw clears it and
     * sendAccountLogin sets it again.
     */
    boolean httpEnabled;

	/**
	 * setHostAddress starts the worker when the address contains "~", so the thread can already be
	 * running before sessionId and game are assigned below; without "~" no thread starts here and
	 * hostTag keeps GameCanvas.defaultPort.
	 */
	public PacketClient(String host, int sessionId) {
        this.hostTag = GameCanvas.defaultPort;
        this.state = 2;
        this.outbox = new Vector();
        this.inbox = new Vector();
        this.userName = "";
        awaitingReply = false;
        trafficLevel = 1;
        httpEnabled = true;
        this.setHostAddress(host);
        this.setState(1);
        this.sessionId = sessionId;
        this.game = GameCanvas.instance;
	}

	/**
	 * Writes the id as two big-endian bytes, e.g. 4824 gives 0x12 0xD8, and records it in
	 * GameCanvas's last-id and count fields; callers append the body and hand the stream to
	 * sendPacket.
	 */
	public final ByteArrayOutputStream beginPacket(int packetId) {
        ByteArrayOutputStream packet;
        writeShort(packet = new ByteArrayOutputStream(), packetId);
        GameCanvas.lastSentPacketId = packetId;
        GameCanvas.sentPacketCount++;
        return packet;
	}

	/**
	 * Switches to socket state 1 and queues an empty packet 4824. With handshaking set,
	 * sendOverSocket either reports success or, on failure in state 1, drops to state 0 and queues
	 * this packet again so the next pass tries HTTP.
	 */
	public final void sendHandshake() {
        this.setState(1);
        this.sendPacket(this.beginPacket(4824));
        GameCanvas.handshaking = true;
	}

    /**
     * Output is closed before input and then the connection. An IOException skips the remaining
     * closes, but socket is nulled either way, so the next openSocket starts a fresh connection.
     */
    private void closeSocket() {
        if (this.socket != null) {
            try {
                if (this.outStream != null) {
                    this.outStream.close();
                    this.outStream = null;
                }
                if (this.inStream != null) {
                    this.inStream.close();
                    this.inStream = null;
                }
                this.socket.close();
            } catch (IOException ex2) {
            }
        }
        this.socket = null;
    }

    /**
     * Nothing is transmitted here; the bytes wait in outbox until the worker's next buildOutgoing.
     * The byte counters include the two-byte id, and any exception is swallowed so the packet is
     * simply lost.
     */
    public final void sendPacket(ByteArrayOutputStream packet) {
        try {
            if (packet != null) {
                packet.flush();
                byte[] data;
                if ((data = packet.toByteArray()) != null) {
                    this.outbox.addElement(data);
                    GameSettings.sessionBytesSent += data.length;
                    GameSettings.totalBytesSent += data.length;
                }
                packet.close();
            }
        }
        catch (Exception ex2) {
        }
    }

    /**
     * Inverse of trafficLevelOf: 3 gives 1, 5 gives 2, and any other level, including the default
     * 1, gives 0.
     */
    public final int getTrafficIndex() {
        switch (this.trafficLevel) {
            default: {
                return 0;
            }
            case 3: {
                return 1;
            }
            case 5: {
                return 2;
            }
        }
    }

    public final byte getState() {
        return this.state;
    }

    /**
     * Posts one frame with Connection: close and reads the reply from the response body. A null
     * reply leads to a one-second pause and a single recursive repeat, and the second null returns
     * null with retried reset. During a handshake, the finally block clears the flag and, when no
     * exception was caught (n still -1), shows the success text naming the connection type for the
     * current state, moves state 0 to 2, saves the config and reconnects. Otherwise it shows the
     * error text with type 7.
     */
    private byte[] sendOverHttp(final byte[] frame) {
        if (this.host == null) {
            return null;
        }
        int n = -1;
        HttpConnection httpConnection = null;
        DataInputStream in = null;
        try {
            // in state 2 the request goes through the gateway proxy, which gets the real host in a header
            final boolean viaGateway = this.state == 2;
            String host;
            if (viaGateway) {
                host = "http://" + PacketClient.gateway;
            }
            else {
                host = "http://" + this.host;
            }
            // The third argument asks Connector for timeout exceptions, so a stalled connection
            // ends in the catch instead of blocking the worker.
            httpConnection = (HttpConnection)Connector.open(host, Connector.READ_WRITE, true);
            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("User-Agent", System.getProperty("microedition.platform"));
            httpConnection.setRequestProperty("Connection", "close");
            httpConnection.setRequestProperty("Content-Type", "application/octet-stream");
            if (viaGateway) {
                httpConnection.setRequestProperty("X-Online-Host", this.host);
            }
            final OutputStream out = httpConnection.openOutputStream();
            out.write(frame);
            out.flush();
            if (out != null) {
                out.close();
            }
            // Reading the status sends the request and waits for the response headers before the
            // body stream is opened; the status value itself is not examined.
            httpConnection.getResponseCode();
            this.awaitingReply = true;
            final byte[] reply;
            // During a handshake readReply throws on a short read, which lands in the catch and
            // marks the handshake as failed.
            if ((reply = this.readReply(in = httpConnection.openDataInputStream())) != null) {
                return reply;
            }
            Thread.sleep(1000L);
            if (this.retried) {
                this.retried = false;
                return null;
            }
            this.retried = true;
            return this.sendOverHttp(frame);
        }
        catch (Exception ex2) {
            if (GameCanvas.handshaking) {
                n = 1;
            }
            return null;
        }
        finally {
            if (httpConnection != null) {
                try {
                    if (in != null) {
                        in.close();
                    }
                    httpConnection.close();
                }
                catch (Exception ex3) {}
            }
            if (GameCanvas.handshaking) {
                GameCanvas.handshaking = false;
                if (n == -1) {
                    this.game.openText(String.valueOf(GameTextResources.loginSuccessTexts[0]) + GameTextResources.connectionTypes[this.state] + GameTextResources.loginSuccessTexts[1], (byte)0);
                    if (this.state == 0) {
                        this.setState(2);
                    }
                    GameSettings.saveConfig(false);
                    this.reconnect();
                }
                else {
                    this.game.openText("Sever \u0111ang \u0111\u01b0\u01a1\u0323c ba\u0309o tri\u0300, ho\u0103\u0323c bi\u0323 l\u00f4\u0303i, ba\u0323n co\u0301 th\u00ea\u0309 cho\u0323n h\u00f4\u0303 tr\u01a1\u0323 \u0111\u00ea\u0309 ki\u00ea\u0309m tra nguy\u00ean nh\u00e2n va\u0300 gia\u0309i quy\u00ea\u0301t v\u00e2\u0301n \u0111\u00ea\u0300 l\u00f4\u0303i ma\u0323ng.", (byte)7);
                }
            }
        }
    }

    /**
     * Reuses the open socket, or opens one, then writes the frame and reads the reply from the
     * same connection. Any exception reconnects, which drops the socket and replaces the worker.
     * If a handshake was running in state 1, it switches to state 0 and queues the handshake again
     * so the next pass goes over HTTP. A pass with no exception during a handshake shows the
     * success text, clears the flag and reconnects.
     */
    private byte[] sendOverSocket(final byte[] frame) {
        int n = -1;
        try {
            this.openSocket();
            if (frame != null && this.outStream != null) {
                this.outStream.write(frame);
                this.awaitingReply = true;
                this.outStream.flush();
            }
            return this.readReply(this.inStream);
        }
        catch (Exception ex2) {
            this.reconnect();
            n = 1;
            if (GameCanvas.handshaking && this.state == 1) {
                this.setState(0);
                this.sendPacket(this.beginPacket(4824));
            }
            return null;
        }
        finally {
            if (n == -1 && GameCanvas.handshaking) {
                this.game.openText(String.valueOf(GameTextResources.loginSuccessTexts[0]) + GameTextResources.connectionTypes[this.state] + GameTextResources.loginSuccessTexts[1], (byte)0);
                if (this.state == 0) {
                    this.setState(2);
                }
                GameCanvas.handshaking = false;
                this.reconnect();
            }
        }
    }

    /**
     * Ends a loading step. The text is shown only when show is set. pendingData is stored on the
     * canvas, and progress becomes 100 in game state 1 and 0 otherwise. run calls it with show
     * false when handleReply throws.
     */
    protected final void reportStatus(final String text, final String pendingData, final boolean show) {
        if (show) {
            this.game.openText(text, (byte)0);
        }
        this.game.pendingData = pendingData;
        GameCanvas.clearHook();
        DataLoader.loading = false;
        if (1 == GameCanvas.gameState) {
            DataLoader.progress = 100;
            return;
        }
        DataLoader.progress = 0;
    }

    public abstract void handleReply() throws IOException;

    /**
     * Compares the first four bytes to dataMagic; null gives false, and the array needs at least
     * four bytes.
     */
    private static boolean hasDataHeader(final byte[] array) {
        if (array == null) {
            return false;
        }
        for (int i = 0; i < PacketClient.dataMagic.length; ++i) {
            if (PacketClient.dataMagic[i] != array[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only the low 8 bits are written, e.g. 300 becomes 44, and write errors are ignored.
     */
    public static void writeByte(final ByteArrayOutputStream byteArrayOutputStream, final int n) {
        try {
            byteArrayOutputStream.write(n & 0xFF);
        }
        catch (Exception ex) {
        }
    }

    public static void writeBoolean(final ByteArrayOutputStream byteArrayOutputStream, final boolean b) {
        writeByte(byteArrayOutputStream, b ? 1 : 0);
    }

    /**
     * Big-endian, shifting by 24, 16, 8 and 0 bits, e.g. 258 is written as 00 00 01 02.
     */
    public static void writeInt(final ByteArrayOutputStream byteArrayOutputStream, final int n) {
        try {
            for (int i = 3; i >= 0; --i) {
                byteArrayOutputStream.write(n >> (i << 3) & 0xFF);
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * The shift happens on the long before the int cast, so the upper four bytes are kept; the
     * order is big-endian.
     */
    public static void writeLong(final ByteArrayOutputStream byteArrayOutputStream, final long n) {
        try {
            for (int i = 7; i >= 0; --i) {
                byteArrayOutputStream.write((int)(n >> (i << 3)) & 0xFF);
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * The high byte is written first and anything above 16 bits is dropped, e.g. 70000 (0x11170)
     * is written as 0x11 0x70, which reads back as 4464.
     */
    public static void writeShort(final ByteArrayOutputStream byteArrayOutputStream, final int n) {
        try {
            for (int i = 1; i >= 0; --i) {
                byteArrayOutputStream.write(n >> (i << 3) & 0xFF);
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * Writes a two-byte length and then the bytes from MathUtil.encodeUtf8. If the encoder returns
     * null, nothing is written at all, not even a length, which shifts every later field.
     */
    public final void writeString(final ByteArrayOutputStream byteArrayOutputStream, final String s) {
        try {
            byte[] bytes;
            if ((bytes = MathUtil.encodeUtf8(s)) != null) {
                writeShort(byteArrayOutputStream, bytes.length);
                byteArrayOutputStream.write(bytes);
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * Reads the four-byte header, then a flag byte, a signed four-byte length and the body.
     * Outside a handshake a failed header read returns null and clears busy. In game state 112,
     * when serverAddress starts with the messenger's host, it also switches to the fallback server
     * and queues an account login. The byte counters count the body as received, before
     * decompression.
     */
    private byte[] readReply(final DataInputStream dataInputStream) throws IOException {
        final byte[] header = new byte[4];
        if (GameCanvas.handshaking) {
            dataInputStream.readFully(header);
        }
        else {
            try {
                dataInputStream.readFully(header);
            }
            catch (Exception ex) {
                if (GameCanvas.gameState == 112 && GameCanvas.serverAddress.startsWith(GameCanvas.messenger.host)) {
                    GameCanvas.connectToFallback();
                    this.sendAccountLogin();
                }
                GameCanvas.busy = false;
                return null;
            }
        }
        if (!hasDataHeader(header)) {
            return null;
        }
        byte[] reply = null;
        if (hasDataHeader(header)) {
            // a zero flag byte marks a compressed body
            final boolean compressed = dataInputStream.read() == 0;
            // A negative length from readInt is rejected by readBody with an IOException.
            final byte[] body = readBody(dataInputStream, dataInputStream.readInt());
            GameSettings.sessionBytesReceived += body.length;
            GameSettings.totalBytesReceived += body.length;
            reply = (compressed ? Decompressor.decompress(body) : body);
        }
        return reply;
    }

    /**
     * Loops because read may return fewer bytes than asked, e.g. a length of 10000 can arrive as
     * 4096, 4096 and 1808. An early end of stream throws EOFException, and length 0 returns an
     * empty array. The buffer's starting size is capped at 4096, so a large declared length does
     * not allocate it all up front.
     */
    private static byte[] readBody(final DataInputStream in, final int length) throws IOException {
        if (length < 0) {
            throw new IOException();
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 4096));
        final byte[] chunk = new byte[4096];
        int remaining = length;
        while (remaining > 0) {
            final int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Closes the socket and swaps in a new worker thread. When called from run, the calling thread
     * ends its loop after the current pass because worker no longer refers to it.
     */
    public final void reconnect() {
        try {
            this.closeSocket();
            this.stopWorker();
            GameCanvas.busy = false;
        }
        catch (Exception ex) {}
        this.startWorker();
    }

    /**
     * Opens only when no socket exists and host is known, so it returns true without doing
     * anything for an already open socket. sendOverSocket ignores the result; when no stream
     * exists the read that follows throws and its catch handles it.
     */
    private boolean openSocket() {
        try {
            if (this.socket == null && this.host != null) {
                this.socket = (SocketConnection)Connector.open("socket://" + this.host, Connector.READ_WRITE, true);
                if (this.socket != null) {
                    this.socket.setSocketOption(SocketConnection.KEEPALIVE, 0);
                    this.socket.setSocketOption(SocketConnection.DELAY, 10);
                    this.socket.setSocketOption(SocketConnection.LINGER, 5);
                    this.socket.setSocketOption(SocketConnection.RCVBUF, 4064);
                    this.socket.setSocketOption(SocketConnection.SNDBUF, 4064);
                    this.outStream = this.socket.openDataOutputStream();
                    this.inStream = this.socket.openDataInputStream();
                }
            }
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    /**
     * Each pass builds a frame, sends it by the transport for the current state, adds any reply to
     * inbox and always calls handleReply, even with no reply. It then waits out the rest of
     * pollInterval: with 1000 and a pass of 300 ms it waits 700 ms, and after 1200 ms it only
     * yields. Transport or wait exceptions reconnect, while handler exceptions go to reportStatus
     * instead.
     */
    public void run() {
        while (Thread.currentThread() == this.worker) {
            final byte[] frame = this.buildOutgoing();
            byte[] reply = null;
            final long currentTimeMillis = System.currentTimeMillis();
            if (this.stopRequested) {
                sleepMillis(1000L);
            }
            else {
                try {
                    switch (this.state) {
                        case 1:
                        case 2:
                        case 3: {
                            if (frame != null) {
                                if (this.httpEnabled && this.state == 2) {
                                    reply = this.sendOverHttp(frame);
                                    break;
                                }
                                reply = this.sendOverSocket(frame);
                                break;
                            }
                            break;
                        }
                        case 0: {
                            if (frame != null) {
                                reply = this.sendOverHttp(frame);
                                break;
                            }
                            break;
                        }
                    }
                    if (reply != null) {
                        this.awaitingReply = false;
                        this.inbox.addElement(reply);
                    }
                    try {
                        this.handleReply();
                    }
                    catch (Exception ex2) {
                        this.reportStatus(ex2.getMessage(), "", false);
                    }
                    synchronized (this) {
                        final long n = this.pollInterval - (System.currentTimeMillis() - currentTimeMillis);
                        if (n > 0L) {
                            // wait is used instead of sleep, so a notify on this object would end
                            // the pause early.
                            this.wait(n);
                        }
                        else {
                            Thread.yield();
                        }
                    }
                }
                catch (Exception ex3) {
                    this.reconnect();
                }
                finally {
                    this.awaitingReply = false;
                }
            }
        }
    }

    /**
     * An interrupted sleep simply returns early.
     */
    public static void sleepMillis(final long millis) {
        try {
            Thread.sleep(millis);
        }
        catch (Exception ex) {}
    }

    /**
     * Body is a kind byte, a four-byte target id and a combo byte cut to its low 8 bits; the
     * canvas hook is cleared after queuing.
     */
    public final void sendAttackAction(final int targetKind, final int targetId, final int combo) {
        ByteArrayOutputStream dataBuffer;
        writeByte(dataBuffer = this.beginPacket(2501), targetKind);
        writeInt(dataBuffer, targetId);
        writeByte(dataBuffer, combo);
        this.sendPacket(dataBuffer);
        GameCanvas.clearHook();
    }

    /**
     * Resets the game view right after the name is queued, before any reply arrives.
     */
    public final void sendGuildName(final String guildName) {
        final ByteArrayOutputStream beginPacket = this.beginPacket(3480);
        this.writeString(beginPacket, guildName);
        this.sendPacket(beginPacket);
        this.game.resetGame();
    }

    public final void sendGuildNotice(final String notice) {
        final ByteArrayOutputStream beginPacket = this.beginPacket(3490);
        this.writeString(beginPacket, notice);
        this.sendPacket(beginPacket);
        this.game.resetGame();
    }

    /**
     * The first byte packs selectedIndex above three low bits holding itemCount, e.g. index 2 and
     * count 5 give 16 + 5 = 21; only its low 8 bits are written.
     */
    final void sendHotkeySet(final int choiceId) {
        GameCanvas.busy = true;
        final ByteArrayOutputStream j = this.beginPacket(3452);
        writeByte(j, (this.game.selectedIndex << 3) + this.game.itemCount);
        this.writeString(j, "" + this.game.listMode);
        writeInt(j, choiceId);
        this.sendPacket(j);
    }

    /**
     * Ignored when the slot has no positive id. Every slot with the same icon and kind gets its
     * remaining cooldown raised to this slot's cooldown, and none is ever lowered. The packet
     * carries the slot, then a zero byte and a zero int.
     */
    final void sendUseHotkey(final byte slot, final int n, final int n2) {
        if (this.game.keyIds[slot] <= 0) {
            return;
        }
        for (int i = 0; i < this.game.keyCooldownsLeft.length; ++i) {
            if (this.game.keyIcons[i] == this.game.keyIcons[slot] && this.game.keyKinds[i] == this.game.keyKinds[slot] && this.game.keyCooldownsLeft[i] < this.game.keyCooldowns[slot]) {
                this.game.keyCooldownsLeft[i] = this.game.keyCooldowns[slot];
            }
        }
        GameCanvas.clearHook();
        ByteArrayOutputStream dataBuffer;
        writeByte(dataBuffer = this.beginPacket(3453), slot);
        writeByte(dataBuffer, 0);
        writeInt(dataBuffer, 0);
        this.sendPacket(dataBuffer);
    }

    public final void sendGather(final short n) {
        final ByteArrayOutputStream beginPacket = this.beginPacket(3512);
        writeShort(beginPacket, n);
        this.sendPacket(beginPacket);
    }

    /**
     * Numbers are sent as decimal strings, not binary fields, behind a leading "0" string.
     */
    final void sendMail() {
        GameCanvas.busy = true;
        final ByteArrayOutputStream beginPacket = this.beginPacket(3200);
        this.writeString(beginPacket, "0");
        this.writeString(beginPacket, this.game.slotNames[0]);
        this.writeString(beginPacket, this.game.slotNames[1]);
        this.writeString(beginPacket, this.game.slotNames[2]);
        this.writeString(beginPacket, new StringBuffer().append("").append(this.game.moneyAmounts[0]).toString());
        this.writeString(beginPacket, new StringBuffer().append("").append(this.game.slotCounts[0]).toString());
        this.writeString(beginPacket, new StringBuffer().append("").append(this.game.slotValues[0]).toString());
        this.sendPacket(beginPacket);
    }

    /**
     * Route lookup goes as a text command through sendRaw on this same client.
     */
    public final void sendFindRoute(final String s) {
        this.sendRaw(this, new StringBuffer().append("S:13005&0&").append(s).toString());
    }

    public final void sendTeleport(final String s) {
        this.sendRaw(this, new StringBuffer().append("S:13016&3&").append(s).toString());
    }

    public final void sendWorldMapSelect(final String s) {
        this.sendRaw(this, new StringBuffer().append("S:13015&").append(s).toString());
    }

    public final void sendTradePasswordUnlock(final String s) {
        final ByteArrayOutputStream beginPacket = this.beginPacket(4823);
        writeInt(beginPacket, 1);
        this.writeString(beginPacket, s);
        this.sendPacket(beginPacket);
    }

    /**
     * The character name is kept in GameSettings so a later sendHello can repeat it.
     */
    final void sendEnterGame(final String characterName, final boolean resetPosition) {
        final ByteArrayOutputStream beginPacket = this.beginPacket(2104);
        this.writeString(beginPacket, this.userName);
        this.writeString(beginPacket, characterName);
        GameSettings.lastCharacterName = characterName;
        writeByte(beginPacket, this.roleId);
        writeByte(beginPacket, resetPosition ? 1 : 0);
        GameCanvas.clearHook();
        this.sendPacket(beginPacket);
    }

    /**
     * Cursor and tab are sent as decimal strings, and the name typed in chatLine is kept as the
     * last character name.
     */
    final void sendCreateCharacter() {
        final ByteArrayOutputStream beginPacket = this.beginPacket(2101);
        this.writeString(beginPacket, this.userName);
        this.writeString(beginPacket, this.game.chatLine);
        this.writeString(beginPacket, "" + this.game.gameMenu.cursor);
        this.writeString(beginPacket, "" + this.game.gameMenu.tab);
        writeByte(beginPacket, 0);
        GameSettings.lastCharacterName = this.game.chatLine;
        writeByte(beginPacket, this.roleId);
        this.sendPacket(beginPacket);
    }

    final void sendDeleteCharacter(final String characterName) {
        GameCanvas.busy = true;
        final ByteArrayOutputStream beginPacket = this.beginPacket(2102);
        this.writeString(beginPacket, characterName);
        writeByte(beginPacket, this.roleId);
        this.sendPacket(beginPacket);
    }

    /**
     * Screen width and height go as two-byte values, so sizes above 65535 would wrap.
     */
    public final void sendVersionCheck() {
        final ByteArrayOutputStream beginPacket = this.beginPacket(2105);
        this.writeString(beginPacket, "S");
        writeShort(beginPacket, GameCanvas.screenWidth);
        writeShort(beginPacket, GameCanvas.screenHeight);
        this.sendPacket(beginPacket);
    }

    /**
     * Expects "host~tag": for "abc~3", host becomes "abc" and hostTag 3. Without "~" nothing
     * changes and false is returned. A non-numeric tag throws NumberFormatException before the
     * worker starts. startWorker closes any open socket, so the next socket pass connects to the
     * new host.
     */
    public final boolean setHostAddress(final String address) {
        final int index;
        if ((index = address.indexOf("~")) == -1) {
            return false;
        }
        this.host = address.substring(0, index);
        this.hostTag = Integer.parseInt(address.substring(index + 1, address.length()));
        this.startWorker();
        return true;
    }

    /**
     * secondField is parsed with Integer.parseInt; a non-numeric entry throws before sendPacket,
     * so nothing is queued.
     */
    public final void sendSettingsForm() {
        ByteArrayOutputStream dataBuffer;
        writeByte(dataBuffer = this.beginPacket(2110), this.game.inputForm.choiceOne.getSelectedIndex());
        this.writeString(dataBuffer, this.game.inputForm.inputField.getString());
        writeByte(dataBuffer, this.game.inputForm.choiceTwo.getSelectedIndex());
        writeInt(dataBuffer, Integer.parseInt(this.game.inputForm.secondField.getString()));
        writeByte(dataBuffer, this.game.inputForm.choiceThree.getSelectedIndex());
        writeByte(dataBuffer, this.game.inputForm.choiceFour.getSelectedIndex());
        writeByte(dataBuffer, this.game.inputForm.choiceFive.getSelectedIndex());
        // this text field is never set: its string goes empty
        this.writeString(dataBuffer, "");
        this.writeString(dataBuffer, this.game.inputForm.fourthField.getString());
        this.writeString(dataBuffer, this.game.inputForm.thirdField.getString());
        this.sendPacket(dataBuffer);
    }

    public final void sendReselectCharacter() {
        DataLoader.setProgress(0);
        final ByteArrayOutputStream beginPacket = this.beginPacket(2115);
        this.writeString(beginPacket, this.userName);
        this.sendPacket(beginPacket);
    }

    /**
     * After queuing the command, a load is requested with a flag that is true when inPlace is 0.
     */
    final void sendRevive(final int inPlace) {
        this.sendRaw(this, new StringBuffer().append("S:12113&0&").append(inPlace).toString());
        DataLoader.request(inPlace == 0, DataLoader.loadStep, true, true, null);
    }

    public final void sendMenuRequest() {
        final ByteArrayOutputStream beginPacket = this.beginPacket(2209);
        writeByte(beginPacket, 0);
        this.sendPacket(beginPacket);
    }

    public final void sendTalkToNpc(final Npc npc) {
        GameCanvas.busy = true;
        ByteArrayOutputStream dataBuffer;
        writeInt(dataBuffer = this.beginPacket(2208), GameCanvas.currentMapId);
        writeShort(dataBuffer, npc.effectId);
        this.writeString(dataBuffer, npc.effectName);
        this.sendPacket(dataBuffer);
    }

    /**
     * Packet 3801 with a leading 0; sendSettingsReport sends the same layout with 1 and leaves
     * busy alone.
     */
    public final void sendSettings(final long settingsBits) {
        GameCanvas.busy = true;
        final ByteArrayOutputStream j = this.beginPacket(3801);
        writeByte(j, 0);
        writeLong(j, settingsBits);
        this.sendPacket(j);
    }

    public final void sendSettingsReport(final long settingsBits) {
        final ByteArrayOutputStream j = this.beginPacket(3801);
        writeByte(j, 1);
        writeLong(j, settingsBits);
        this.sendPacket(j);
    }

    final void sendResourceRequest(final int kind, final int key) {
        final ByteArrayOutputStream beginPacket = this.beginPacket(5000);
        this.writeString(beginPacket, "S");
        writeByte(beginPacket, kind);
        writeInt(beginPacket, key);
        this.sendPacket(beginPacket);
    }

    public final void sendQuickMenuRequest() {
        GameCanvas.busy = true;
        final ByteArrayOutputStream j = this.beginPacket(2213);
        this.sendPacket(j);
    }

    /**
     * The target is reset and the current action ended locally as soon as the exit is queued,
     * without waiting for a reply.
     */
    public final void sendMapExit(final byte kind) {
        final ByteArrayOutputStream dataBuffer;
        writeInt(dataBuffer = this.beginPacket(2200), GameCanvas.currentMapId);
        writeByte(dataBuffer, kind);
        this.sendPacket(dataBuffer);
        GameCanvas.world.resetTarget();
        GameCanvas.world.endAction();
    }

    /**
     * Shifting left by 4 and then dividing by 16 gives the coordinate back for ordinary values,
     * e.g. 37 becomes 592 and then 37.
     */
    final void sendPosition() {
        final ByteArrayOutputStream j = this.beginPacket(2224);
        writeShort(j, (GameCanvas.world.posX << 4) / 16);
        writeShort(j, (GameCanvas.world.posY << 4) / 16);
        this.sendPacket(j);
    }

    /**
     * Sends cellCosts[5] first, then indexes 1 to 4; index 0 is not sent.
     */
    final void sendSpiritPoints() {
        GameCanvas.busy = true;
        ByteArrayOutputStream dataBuffer;
        writeInt(dataBuffer = this.beginPacket(4506), this.game.cellCosts[5]);
        for (int i = 1; i < 5; ++i) {
            writeInt(dataBuffer, this.game.cellCosts[i]);
        }
        this.sendPacket(dataBuffer);
    }

    /**
     * Goes out on the messenger client rather than this one, with the server id and version
     * appended to the fixed fields.
     */
    public final void sendTopupRequest() {
        this.sendRaw(GameCanvas.messenger, new StringBuffer().append("S:14300&0&0&0&0&0&0&0& &").append(GameCanvas.serverId).append("&").append(GameCanvas.version).toString());
    }

    /**
     * The state byte tells the server the current transport. The title, level and character name
     * follow only when inBattle is set, and the flag is cleared afterwards, so only the first
     * hello after a battle carries them.
     */
    public final void sendHello() {
        final ByteArrayOutputStream beginPacket = this.beginPacket(1000);
        this.writeString(beginPacket, this.userName);
        this.writeString(beginPacket, "2.01");
        writeInt(beginPacket, GameCanvas.serverId);
        this.writeString(beginPacket, "NK");
        writeByte(beginPacket, this.state);
        writeByte(beginPacket, GameCanvas.inBattle ? 1 : 0);
        if (GameCanvas.inBattle) {
            this.writeString(beginPacket, GameSettings.playerTitle);
            writeInt(beginPacket, GameSettings.playerLevel);
            this.writeString(beginPacket, GameSettings.lastCharacterName);
        }
        this.sendPacket(beginPacket);
        GameCanvas.inBattle = false;
    }

    /**
     * Ignored for ids of 0 or less. Every key slot of kind 4 bound to this skill has its remaining
     * cooldown reset to that slot's full cooldown.
     */
    final void sendUseSkill(final int skillId, final int targetType, final int targetId) {
        if (skillId <= 0) {
            return;
        }
        for (int i = 0; i < this.game.keyCooldownsLeft.length; ++i) {
            if (this.game.keyIds[i] == skillId && this.game.keyKinds[i] == 4) {
                this.game.keyCooldownsLeft[i] = this.game.keyCooldowns[i];
            }
        }
        final ByteArrayOutputStream dataBuffer;
        writeInt(dataBuffer = this.beginPacket(3525), skillId);
        writeByte(dataBuffer, targetType);
        writeInt(dataBuffer, targetId);
        this.sendPacket(dataBuffer);
    }

    /**
     * When locking, sends money amounts 0 and 2, then six slot counts, each followed by its class
     * as a string only when the count is positive. Unlocking sends one zero int and six zero
     * counts.
     */
    final void sendTradeLock(final boolean lock) {
        final ByteArrayOutputStream j = this.beginPacket(3102);
        writeByte(j, this.game.tradeLocks);
        if (lock) {
            writeInt(j, this.game.moneyAmounts[0]);
            writeInt(j, this.game.moneyAmounts[2]);
            for (int i = 0; i < 6; ++i) {
                writeInt(j, this.game.slotCounts[i]);
                if (this.game.slotCounts[i] > 0) {
                    this.writeString(j, "" + this.game.slotClasses[i]);
                }
            }
        }
        else {
            writeInt(j, 0);
            for (int k = 0; k < 6; ++k) {
                writeInt(j, 0);
            }
        }
        this.sendPacket(j);
    }

    final void sendTradeDecision(final byte decision) {
        final ByteArrayOutputStream j = this.beginPacket(3103);
        writeByte(j, decision);
        this.sendPacket(j);
    }

    /**
     * The server byte comes from serverIds at serverIndex, or 0 when the list is missing or the
     * index is past its end; httpEnabled is restored so state 2 posts over HTTP again.
     */
    final void sendAccountLogin() {
        this.httpEnabled = true;
        final ByteArrayOutputStream beginPacket = this.beginPacket(2001);
        this.writeString(beginPacket, GameSettings.loginName);
        this.writeString(beginPacket, GameSettings.loginPassword);
        writeByte(beginPacket, (GameCanvas.serverIds == null || GameSettings.serverIndex >= GameCanvas.serverIds.length) ? 0 : GameCanvas.serverIds[GameSettings.serverIndex]);
        this.sendPacket(beginPacket);
    }

    public final void sendLogoutNotice() {
        final ByteArrayOutputStream beginPacket = this.beginPacket(2002);
        this.writeString(beginPacket, this.userName);
        this.sendPacket(beginPacket);
    }

    public final void sendChangePassword() {
        final ByteArrayOutputStream dataBuffer;
        this.writeString(dataBuffer = this.beginPacket(2004), this.game.inputForm.inputField.getString());
        this.writeString(dataBuffer, this.game.inputForm.secondField.getString());
        this.writeString(dataBuffer, this.game.inputForm.thirdField.getString());
        this.sendPacket(dataBuffer);
    }

    /**
     * Besides the two form fields, it sends a fixed device string, the client version and an empty
     * string.
     */
    public final void sendRegister() {
        final ByteArrayOutputStream beginPacket = this.beginPacket(2000);
        this.writeString(beginPacket, this.game.inputForm.inputField.getString());
        this.writeString(beginPacket, this.game.inputForm.secondField.getString());
        this.writeString(beginPacket, "Nokia/N73");
        this.writeString(beginPacket, GameCanvas.version);
        this.writeString(beginPacket, "");
        this.sendPacket(beginPacket);
    }

    /**
     * Only the low byte is kept. State 0 polls every 2000 ms and states 1 to 3 every 1000 ms; any
     * other value leaves pollInterval unchanged.
     */
    public final void setState(final int n) {
        this.state = (byte)n;
        switch (this.state) {
            case 0: {
                this.pollInterval = 2000;
                return;
            }
            case 1:
            case 2:
            case 3: {
                this.pollInterval = 1000;
            }
        }
    }

    /**
     * Maps index 0, 1 and 2 to levels 1, 3 and 5, and anything else to 0.
     */
    public static int trafficLevelOf(final byte index) {
        switch (index) {
            default: {
                return 0;
            }
            case 0: {
                return 1;
            }
            case 1: {
                return 3;
            }
            case 2: {
                return 5;
            }
        }
    }

    /**
     * Clears the stop flag and makes a thread only when none is recorded. A thread that is already
     * alive is left running, so repeated calls do not spawn duplicates. Exceptions, including one
     * from start, are swallowed.
     */
    private void startWorker() {
        try {
            this.closeSocket();
            this.stopRequested = false;
            if (this.worker == null) {
                this.worker = new Thread(this);
            }
            if (!this.worker.isAlive()) {
                this.worker.start();
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * The thread is neither interrupted nor joined; its loop ends at its next check because worker
     * is now null.
     */
    public final void stopWorker() {
        if (this.worker != null) {
            Thread.yield();
            this.stopRequested = true;
            this.worker = null;
        }
    }

    /**
     * When logged in and in game, it first queues a movement packet 2204 if the player moved and
     * nothing is loading or busy, a packet 2205, and a 9104 packet on the messenger. It then adds
     * a keep-alive, and returns null if the outbox is still empty. The frame is an optional socket
     * header, dataMagic, the CRC32 of the payload, the payload length as two bytes, the user name
     * via writeUTF, and then the payload.
     */
    private byte[] buildOutgoing() {
        DataOutputStream frameData = null;
        ByteArrayOutputStream frameOut = null;
        byte[] frame = null;
        try {
            this.awaitingReply = false;
            if (this.game != null && this.userName != null && !this.userName.equals("") && GameCanvas.inGame) {
                if (!DataLoader.locked && !DataLoader.loading && !GameCanvas.busy && GameCanvas.inGame && GameCanvas.world.moved) {
                    final ByteArrayOutputStream positionPacket = this.beginPacket(2204);
                    writeShort(positionPacket, (GameCanvas.world.posX << 4) / 16);
                    writeShort(positionPacket, (GameCanvas.world.posY << 4) / 16);
                    writeByte(positionPacket, GameCanvas.world.direction);
                    writeByte(positionPacket, GameCanvas.world.visible ? 1 : 0);
                    writeByte(positionPacket, GameCanvas.frameMillis);
                    this.sendPacket(positionPacket);
                    GameCanvas.world.moved = false;
                }
                if (this.userName != "") {
                    this.sendPacket(this.beginPacket(2205));
                }
                final ByteArrayOutputStream beginPacket = GameCanvas.messenger.beginPacket(9104);
                writeByte(beginPacket, 0);
                GameCanvas.messenger.sendPacket(beginPacket);
            }
            // keep-alive after 30 seconds without outgoing data
            if (this.outbox.isEmpty() && this.lastSendTime > 0L && this.userName != null && !this.userName.equals("")) {
                final long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis - this.lastSendTime >= 30000L) {
                    this.sendPacket(this.beginPacket(9204));
                }
            }
            if (this.outbox.isEmpty()) {
                return null;
            }
            frameData = new DataOutputStream(frameOut = new ByteArrayOutputStream());
            // Socket transports get the session byte, host tag and sockMagic up front, while HTTP
            // frames (state 0, or state 2 with httpEnabled) start straight at dataMagic.
            switch (this.state) {
                case 1:
                case 3: {
                    frameData.writeByte(this.sessionId);
                    frameData.writeByte(this.hostTag);
                    frameData.write(PacketClient.sockMagic);
                    break;
                }
                case 2: {
                    if (!this.httpEnabled) {
                        frameData.writeByte(this.sessionId);
                        frameData.writeByte(this.hostTag);
                        frameData.write(PacketClient.sockMagic);
                        break;
                    }
                    break;
                }
            }
            // The payload is a two-byte packet count, then each packet prefixed with its body
            // length excluding the id. For packets of 4 and 2 bytes that gives 00 02, 00 02 plus 4
            // bytes, and 00 00 plus 2 bytes, 12 bytes in all.
            byte[] payload = null;
            final ByteArrayOutputStream payloadOut = new ByteArrayOutputStream();
            final int count = this.outbox.size();
            try {
                writeShort(payloadOut, count);
                for (int i = 0; i < count; ++i) {
                    final byte[] entry = (byte[])this.outbox.elementAt(i);
                    writeShort(payloadOut, entry.length - 2);
                    payloadOut.write(entry);
                }
                payload = payloadOut.toByteArray();
                payloadOut.flush();
            }
            catch (Exception ex2) {
            }
            finally {
                try {
                    payloadOut.close();
                }
                catch (Exception ex3) {}
            }
            // Removes exactly the packets counted above from the front, so any packet appended
            // meanwhile stays for the next frame.
            for (int i = 0; i < count; ++i) {
                this.outbox.removeElementAt(0);
            }
            frameData.write(PacketClient.dataMagic);
            frameData.writeInt(MathUtil.crc32(payload, 0, payload.length));
            frameData.writeShort(payload.length);
            frameData.writeUTF(this.userName);
            frameData.write(payload);
            frameData.flush();
            frameOut.flush();
            frame = frameOut.toByteArray();
            this.lastSendTime = System.currentTimeMillis();
            return frame;
        }
        catch (Exception ex4) {
            return null;
        }
        finally {
            try {
                if (frameData != null) {
                    frameData.close();
                }
                if (frameOut != null) {
                    frameOut.close();
                }
            }
            catch (Exception ex5) {}
        }
    }

    /**
     * Body is a part byte followed by the current map id as a four-byte int.
     */
    public final void sendWorldRequest(final byte part) {
        final ByteArrayOutputStream j = this.beginPacket(2201);
        writeByte(j, part);
        writeInt(j, GameCanvas.currentMapId);
        this.sendPacket(j);
    }

    /**
     * Commands look like "S:1<code>&field&...". The text after the first three characters is split
     * on "&", so "S:12100&abc~3" yields fields "2100" and "abc~3". Code 2100 switches this client
     * to the socket, drops its socket and worker, and points targetClient at the new address,
     * clearing busy if that address lacks "~". Every command, parsed or not, is then sent whole as
     * a string in packet 2206 on targetClient.
     */
    public final void sendRaw(final PacketClient targetClient, final String command) {
        GameCanvas.busy = true;
        GameCanvas.clearHook();
        final String[] fields;
        if (command.indexOf("S:1") >= 0 && (fields = PathFinder.splitString(command.substring(3, command.length()), "&")) != null) {
            // A first field that is not a number throws NumberFormatException here, before the
            // command is queued.
            switch (Integer.parseInt(fields[0])) {
                case 2100: {
                    if (fields.length < 2) {
                        break;
                    }
                    this.httpEnabled = false;
                    try {
                        if (this.socket != null) {
                            this.closeSocket();
                        }
                        this.socket = null;
                        this.stopWorker();
                    }
                    catch (Exception ex2) {}
                    if (targetClient.setHostAddress(fields[1])) {
                        break;
                    }
                    GameCanvas.busy = false;
                    break;
                }
                default: {
                    break;
                }
            }
        }
        GameCanvas.clearHook();
        final ByteArrayOutputStream beginPacket;
        targetClient.writeString(beginPacket = targetClient.beginPacket(2206), command);
        targetClient.sendPacket(beginPacket);
    }

}
