import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Issue 11's jobs without a WorldTest test: account security, network settings, password change and recovery, top-up. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SecurityTest extends OrderedJobs {

    private static GameServer server;
    private static GameServer.Account account;

    @BeforeClass
    public static void enterTheWorld() throws Throwable {
        // Each test class gets its own server; the client is pointed at it and logged in as
        // tester05.
        server = StartTest.serve();
        WorldTest.enter(server, "tester05", "secret5", "Khanh");
        // Taken after entering, so the tests read the account the login created.
        account = server.accounts.get("tester05");
    }

    @AfterClass
    public static void stop() throws Exception {
        // The client stays booted for the whole JVM, so the saved login is blanked and stored
        // before the next class starts.
        GameSettings.loginName = "";
        GameSettings.loginPassword = "";
        GameSettings.savePlayer();
        server.stop();
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    private static GameServer.Session session() {
        // The server's threads change sessions, so they are read under the server's lock; the key
        // is the name the client logged in with.
        synchronized (server) {
            return server.sessions.get(GameCanvas.messenger.userName);
        }
    }

    /** Opens Menu > Hỗ trợ > Bảo mật (4900) and runs the button of its row. */
    private static void securityRow(int row) throws InterruptedException {
        GameCanvas.instance.handleCommand("S:14900", null);
        WorldTest.page("Bảo mật");
        for (int i = 0; i < row; i++) {
            StartTest.press(StartTest.DOWN);
        }
        StartTest.press(StartTest.FIRE);    // the row's buttons: the one its mask offers
        StartTest.press(StartTest.FIRE);
    }

    /** Waits for the client's own refusal of the form and dismisses it, back on the form. */
    static void refused(String text) throws InterruptedException {
        // An alert here comes from the client's own check, so nothing was sent; after dismissing
        // it, the same form takes the next submitForm.
        StartTest.await("the alert", () -> display().getCurrent() instanceof Alert);
        Alert alert = (Alert) display().getCurrent();
        assertEquals(text, alert.getString());
        display().commandAction(Alert.DISMISS_COMMAND, alert);
        StartTest.await("the form", () -> display().getCurrent() == FormScreen.form);
    }

    /** Submits the form on screen and waits for the next form its reply opens. */
    private static void submitForNextForm(String... values) throws InterruptedException {
        // Waiting for the form first keeps the values from going to the screen before it.
        StartTest.await("the form", () -> display().getCurrent() == FormScreen.form);
        Form submitted = FormScreen.form;
        AccountTest.submitForm(values);
        // The reply replaces FormScreen.form, so a change of identity marks the next form.
        StartTest.await("the next form", () -> FormScreen.form != submitted);
    }

    /** Waits for the text box and closes it. */
    private static void close(String text) throws InterruptedException {
        AccountTest.awaitTextBox(text);
        StartTest.press(StartTest.FIRE);
        StartTest.await("no text box", () -> !GameCanvas.textBoxOpen);
    }

    @Test(timeout = 30000)
    public void a_tradePasswordCreatedChangedUnlockedAndCancelled() throws Throwable {
        // the first row "Tạo mật khẩu giao dịch": FS 22, the two entries must match
        securityRow(0);
        // Mismatched entries are refused before anything is sent, and the form stays open for the
        // retry.
        AccountTest.submitForm("123456", "123465");
        refused(GameTextResources.tradeErrors[1]);
        AccountTest.submitForm("123456", "123456");
        close("Tạo mật khẩu giao dịch thành công");
        assertEquals("123456", account.tradePassword);
        // "Đổi mật khẩu giao dịch": the old one (FS 23), then the new one twice (FS 25)
        securityRow(1);
        // Refused with tradeErrors[0]; the form stays open for the right password.
        AccountTest.submitForm("12345");
        refused(GameTextResources.tradeErrors[0]);
        submitForNextForm("123456");
        AccountTest.submitForm("654321", "654321");
        close("Đổi mật khẩu giao dịch thành công");
        assertEquals("654321", account.tradePassword);
        // "Mở khóa mật khẩu giao dịch": the stand-in asks for it (4823), FS 27 answers with 4823
        securityRow(3);
        AccountTest.submitForm("654321");
        close("Đã mở khóa mật khẩu giao dịch");
        // The unlock is kept on the session, not on the account.
        assertTrue(session().tradeUnlocked);
        // "Hủy mật khẩu giao dịch": the old one (FS 24)
        securityRow(2);
        AccountTest.submitForm("654321");
        close("Đã hủy mật khẩu giao dịch");
        assertNull(account.tradePassword);
        // Back in the world (state 4) before the next job opens its menu.
        AccountTest.awaitState(4);
    }

    @Test(timeout = 30000)
    public void b_protectionQuestionsNeedAllThreeAnswers() throws Throwable {
        // the last row "Câu hỏi bảo vệ mật khẩu": FS 21, all three answers, then yes to "can't be changed" (T:14820)
        securityRow(4);
        // An empty third answer is refused by the client with securityAnswerErrors[0].
        AccountTest.submitForm("Khanh", "Ha Noi", "");
        refused(GameTextResources.securityAnswerErrors[0]);
        AccountTest.submitForm("Khanh", "Ha Noi", "123456789");
        AccountTest.awaitTextBox(GameTextResources.securityAnswerErrors[2]);
        // The left soft key answers yes to the warning that the answers can't be changed.
        StartTest.press(StartTest.LEFT_SOFT);
        close("Thiết lập câu hỏi bảo vệ mật khẩu thành công");
        // e_recoveryAnswersResetThePassword gives these answers back, so it depends on this job.
        assertArrayEquals(new String[] {"Khanh", "Ha Noi", "123456789"}, account.answers);
        AccountTest.awaitState(4);
        // The later jobs start from the title menu.
        WorldTest.leave(null);
    }

    /**
     * The gateway proxy surefire names (-Dgateway, never 10.0.0.172): passes each request on to the host in its
     * X-Online-Host header, as the operator's proxy does, and counts them.
     */
    private static ServerSocket gateway(AtomicInteger requests) throws IOException {
        // The listener below binds only to loopback, so the gateway has to name this machine.
        assertTrue(PacketClient.gateway, PacketClient.gateway.startsWith("localhost:"));
        // substring(10) skips "localhost:": "localhost:8099" gives port 8099.
        ServerSocket gateway = new ServerSocket(Integer.parseInt(PacketClient.gateway.substring(10)), 50,
                InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket client = gateway.accept()) {
                    InputStream in = client.getInputStream();
                    ByteArrayOutputStream request = new ByteArrayOutputStream();
                    // Read a byte at a time up to the blank line, so no body byte leaves the
                    // stream before Content-Length is known.
                    while (!request.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
                        int b = in.read();
                        if (b < 0) {
                            throw new EOFException();
                        }
                        request.write(b);
                    }
                    String head = request.toString("ISO-8859-1");
                    Matcher host = Pattern.compile("X-Online-Host: *localhost:(\\d+)").matcher(head);
                    Matcher length = Pattern.compile("(?i)Content-Length: *(\\d+)").matcher(head);
                    // Without Content-Length the body is taken as empty.
                    byte[] body = new byte[length.find() ? Integer.parseInt(length.group(1)) : 0];
                    new DataInputStream(in).readFully(body);
                    request.write(body);
                    // Without an X-Online-Host header the port is 0, the connect fails, and the
                    // IOException drops this request uncounted.
                    try (Socket target = new Socket(InetAddress.getLoopbackAddress(), host.find() ? Integer.parseInt(host.group(1)) : 0)) {
                        // The head goes on unchanged, X-Online-Host included.
                        target.getOutputStream().write(request.toByteArray());
                        InputStream reply = target.getInputStream();
                        // Copies until the target closes, so each connection carries one request.
                        for (int b = reply.read(); b >= 0; b = reply.read()) {
                            client.getOutputStream().write(b);
                        }
                    }
                    // Counted only after the whole reply went back.
                    requests.incrementAndGet();
                } catch (IOException e) {
                    // Closing the socket makes accept throw, which ends the thread; any other
                    // IOException drops only that connection.
                    if (gateway.isClosed()) {
                        return;
                    }
                }
            }
        });
        // Daemon, so an unclosed gateway doesn't keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        return gateway;
    }

    /** Runs an entry of the title menu: its page (the right soft key turns it) and row. */
    private static void title(int page, int row) throws InterruptedException {
        AccountTest.awaitState(1);
        GameMenu menu = GameCanvas.instance.gameMenu;
        // Each turn is awaited before the next press, so the loop sees every page and stops on the
        // wanted one.
        while (menu.tab != page) {
            int tab = menu.tab;
            StartTest.press(StartTest.RIGHT_SOFT);
            StartTest.await("the page to turn", () -> menu.tab != tab);
        }
        row(row);
    }

    /** Moves the title's or the login screen's cursor down to the row and runs it. */
    private static void row(int row) throws InterruptedException {
        GameMenu menu = GameCanvas.instance.gameMenu;
        // One step per press, each awaited, so the loop stops on the row rather than past it.
        while (menu.cursor != row) {
            int cursor = menu.cursor;
            StartTest.press(StartTest.DOWN);
            StartTest.await("the cursor to move", () -> menu.cursor != cursor);
        }
        StartTest.press(StartTest.FIRE);
    }

    /** The title's "Cài đặt": steps the connection method right to the one wanted and confirms it. */
    private static void connectionMethod(int method) throws InterruptedException {
        title(1, 3);
        AccountTest.awaitState(5);
        // The method steps one value per RIGHT press until it equals the wanted one.
        while (GameSettings.settingBytes[0] != method) {
            int before = GameSettings.settingBytes[0];
            StartTest.press(StartTest.RIGHT);
            StartTest.await("the method to step", () -> GameSettings.settingBytes[0] != before);
        }
        StartTest.press(StartTest.FIRE);
    }

    @Test(timeout = 30000)
    public void c_automaticConnectionFallsBackToHttp() throws Throwable {
        // "Nhận tự động" with only HTTP getting through: the check (4824) by socket is reset, then goes by HTTP
        server.setSocketsRefused(true);
        try {
            connectionMethod(0);
            AccountTest.awaitTextBox("Thiết lập mạng thành công");
            assertTrue(AccountTest.shown().contains("Đạilí"));
            // State 2 is the gateway mode, 1 the direct socket.
            assertEquals("the gateway mode", 2, GameCanvas.messenger.getState());
            close("Thiết lập mạng thành công");
        } finally {
            // In finally, so later jobs get sockets even after a failed assertion.
            server.setSocketsRefused(false);
        }
        // "Kết nối trực tiếp": the socket again
        connectionMethod(1);
        AccountTest.awaitState(1);
        assertEquals(1, GameCanvas.messenger.getState());
    }

    @Test(timeout = 30000)
    public void d_titleTopUpFailsUnpaidAndCreditsOnlyWhenPaid() throws Throwable {
        // The first pass runs unpaid and expects the failure; paying is turned on at its end, so
        // the second pass expects the credit.
        String[] answers = {"Nạp thẻ thất bại: thẻ CODE1 chưa được thanh toán", "Nạp thẻ thành công, tài khoản tester05 có 100 xu"};
        try {
            for (String answer : answers) {
                // "Nạp thẻ" (T:14302): the providers (4302) in FS 35, the first one's connection asks for the card (4300, FS 14)
                title(1, 1);
                submitForNextForm("tester05");
                AccountTest.submitForm("SERI1", "CODE1");
                AccountTest.awaitTextBox(GameTextResources.topupTexts[7]);
                StartTest.press(StartTest.LEFT_SOFT);
                AccountTest.awaitTextBox(GameTextResources.tradeConfirm[0] + "tester05");
                StartTest.press(StartTest.LEFT_SOFT);
                AccountTest.awaitTextBox(answer);
                // 4304 restarts the connection's thread from inside the reply's handling, and the new thread can
                // handle the same reply again (the text box opens again): wait until the reply is dropped
                do {
                    Thread.sleep(500);
                } while (!GameCanvas.messenger.inbox.isEmpty());
                close(answer);
                server.setBillingPaid(true);
            }
        } finally {
            // Reset even after a failure.
            server.setBillingPaid(false);
        }
        // Exactly 100: the unpaid attempt credited nothing.
        assertEquals(100, account.xu);
    }

    @Test(timeout = 30000)
    public void e_recoveryAnswersResetThePassword() throws Throwable {
        // "Tìm mật khẩu": FS 26 (the three answers, then the account) sends T:14824
        title(1, 2);
        // An empty account is refused by the client with securityTips[0].
        AccountTest.submitForm("Khanh", "Ha Noi", "123456789", "");
        refused(GameTextResources.securityTips[0]);
        // The third answer differs from the one b_ stored, so the server refuses.
        AccountTest.submitForm("Khanh", "Ha Noi", "987654321", "tester05");
        close("Câu trả lời không đúng, không thể lấy lại mật khẩu");
        title(1, 2);
        // The answers stored by b_protectionQuestionsNeedAllThreeAnswers.
        submitForNextForm("Khanh", "Ha Noi", "123456789", "tester05");
        // the right answers: 4824 and FS 28 (2223), whose new password goes with 2000
        AccountTest.submitForm("tester05", "newpass1", "newpass2");
        // The two new passwords differ, so the client refuses with accountErrors[4].
        refused(GameTextResources.accountErrors[4]);
        AccountTest.submitForm("tester05", "newpass1", "newpass1");
        close("Tạo lại mật khẩu thành công cho tài khoản tester05");
        assertEquals("newpass1", account.password);
        // The client ends in state 112, where f_ starts with row(6).
        AccountTest.awaitState(112);
    }

    @Test(timeout = 60000)
    public void f_passwordChangedOnTheLoginScreenLogsInThroughTheGateway() throws Throwable {
        // the login screen's "Đổi mật khẩu": FS 2 (account, old, new twice) sends 2004
        row(6);
        // A new password equal to the old one is refused by the client with accountErrors[6].
        AccountTest.submitForm("tester05", "newpass1", "newpass1", "newpass1");
        refused(GameTextResources.accountErrors[6]);
        AccountTest.submitForm("tester05", "newpass1", "newpass2", "newpass2");
        close("Đổi mật khẩu thành công");
        assertEquals("newpass2", account.password);
        // "Thiết lập mạng" (state 11): "Đại lí", then "Đăng nhập" (FS 1) with the new password by the gateway
        AtomicInteger requests = new AtomicInteger();
        // Opened before the network setting, so the client's first gateway request finds it
        // listening.
        ServerSocket gateway = gateway(requests);
        try {
            row(7);
            AccountTest.awaitState(11);
            // Selection 2 is "Đại lí".
            while (GameCanvas.instance.selectedIndex != 2) {
                int before = GameCanvas.instance.selectedIndex;
                StartTest.press(StartTest.RIGHT);
                StartTest.await("the method to step", () -> GameCanvas.instance.selectedIndex != before);
            }
            StartTest.press(StartTest.FIRE);
            AccountTest.awaitState(112);
            assertEquals("the gateway mode", 2, GameCanvas.messenger.getState());
            row(0);
            AccountTest.submitForm("tester05", "newpass2");
            WorldTest.page("Chọn server");
            // At least one request went by the gateway, so the login did not go by the socket.
            assertTrue(requests.get() > 0);
            assertTrue(GameCanvas.messenger.userName.startsWith("tester05#"));
        } finally {
            // In finally, so the accept thread ends even when the job fails.
            gateway.close();
        }
        // the game server goes by socket whatever the method (2100): into the world, out, and back to the socket
        StartTest.press(StartTest.FIRE);
        AccountTest.awaitState(9);
        StartTest.press(StartTest.FIRE);
        StartTest.await("the world", () -> GameCanvas.gameState == 4 && !DataLoader.loading);
        WorldTest.leave(null);
        // Direct connection again, for the classes that run after.
        connectionMethod(1);
        AccountTest.awaitState(1);
        assertEquals(1, GameCanvas.messenger.getState());
    }
}
