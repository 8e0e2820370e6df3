/*
 * Drives the booted MIDlet through one account's life against an in-process GameServer: network
 * check, rejected and accepted registration, log-in, server and character choice, entering the
 * world, a second player, crossing a map exit, log-out, quick log-in, position reset, reselection
 * and deletion. Tests run in name order, a_ to m_, and each starts from the screen, cursor and
 * server state the previous one left, so renaming or reordering them breaks the chain. Helpers
 * press keys, fill forms and poll the client's static state until a condition holds. The server
 * starts once before all tests and stops after them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.Normalizer;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

/**
 * Issue 7's jobs, one after the other on the booted MIDlet against an in-process stand-in: network check, register,
 * log in, the character list, the world, walking, log out and re-select.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountTest extends OrderedJobs {

    /**
     * Shared by every test: set in start, then read by session(), secondPlayer calls and the
     * assertions.
     */
    private static GameServer server;

    @BeforeClass
    public static void start() throws Throwable {
        server = StartTest.serve();
    }

    @AfterClass
    public static void stop() throws Exception {
        // Null when serve threw before assigning it, so stop does not throw a second error.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Fetched anew on each call, because the current screen changes from step to step.
     */
    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Waits for the form the key opened, fills its fields in order and confirms it with its OK command. */
    static void submitForm(String... values) throws InterruptedException {
        // Fields are written only after the form is the displayed screen and FormScreen.form is
        // set.
        StartTest.await("the form", () -> display().getCurrent() == FormScreen.form && FormScreen.form != null);
        FormScreen screen = GameCanvas.instance.inputForm;
        // The first value is always used, and the rest only as far as given, up to four. Values
        // past the fourth are ignored, and an empty call throws ArrayIndexOutOfBoundsException.
        screen.inputField.setString(values[0]);
        if (values.length > 1) {
            screen.secondField.setString(values[1]);
        }
        if (values.length > 2) {
            screen.thirdField.setString(values[2]);
        }
        if (values.length > 3) {
            screen.fourthField.setString(values[3]);
        }
        command(Command.OK);
    }

    static void command(int type) {
        // Fires the first command of the given type against FormScreen.form. For example,
        // command(Command.CANCEL) leaves the register form. If no command matches, the test fails
        // with an AssertionError.
        Vector<?> commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command command = ((CommandUI) commands.elementAt(i)).getCommand();
            if (command.getCommandType() == type) {
                display().commandAction(command, FormScreen.form);
                return;
            }
        }
        throw new AssertionError("the form has no command of type " + type);
    }

    /** Waits for the client's text box to show the text (compared without the wrapping's spaces) and returns it. */
    static String awaitTextBox(String text) throws InterruptedException {
        // Both sides are normalized to NFC and stripped of spaces, so text split across wrapped
        // lines still matches. Callers must drop spaces from any text they look for in the result.
        String wanted = Normalizer.normalize(text, Normalizer.Form.NFC).replace(" ", "");
        StartTest.await("the text box \"" + text + "\"", () -> GameCanvas.textBoxOpen && shown().contains(wanted));
        return shown();
    }

    static String shown() {
        String[] lines = GameCanvas.instance.textLines;
        // Lines are joined with no separator so that words broken by wrapping rejoin. Null lines
        // count as empty text.
        return lines == null ? "" : Normalizer.normalize(String.join("", lines), Normalizer.Form.NFC).replace(" ", "");
    }

    static void awaitState(int state) throws InterruptedException {
        // A state counts as reached only once loading and busy are both clear, so the next press
        // acts on a settled screen.
        StartTest.await("state " + state, () -> GameCanvas.gameState == state && !DataLoader.loading && !GameCanvas.busy);
    }

    /** The session and hero the stand-in holds for the client. */
    private static GameServer.Session session() {
        // The lookup runs under the server's lock and is keyed by the client's current userName.
        // It yields null when no session has that name.
        synchronized (server) {
            return server.sessions.get(GameCanvas.messenger.userName);
        }
    }

    @Test(timeout = 60000)
    public void a_networkCheckAnswersOverTheDirectConnection() throws Throwable {
        // title page 2, "Thiết lập mạng": the link kind "Nhận tự động" runs the check (4824)
        StartTest.press(StartTest.RIGHT_SOFT);
        // Three downs from the top entry of the page the right soft key opened, so this sequence
        // depends on the menu's order.
        for (int i = 0; i < 3; i++) {
            StartTest.press(StartTest.DOWN);
        }
        StartTest.press(StartTest.FIRE);
        // Each press waits for the state it expects, because a key press acts on whatever screen
        // is current.
        awaitState(5);
        StartTest.press(StartTest.FIRE);
        // The shown text has its spaces removed, hence the run-together words checked here.
        assertTrue(awaitTextBox("Thiết lập mạng thành công").contains("Kếtnốitrựctiếp"));
        StartTest.press(StartTest.FIRE);
        // Ends in state 1, the title state the next test starts from.
        awaitState(1);
    }

    @Test(timeout = 60000)
    public void b_titleRefusesQuickLogInWithoutSavedAccountAndBadRegisterForms() throws Throwable {
        // "Vào nhanh" with no PLAYER record yet; the cursor then moves to "Đăng nhập", one above "Đăng kí"
        StartTest.press(StartTest.FIRE);
        // Fails because no account is saved yet, and it leaves the cursor where the following
        // presses expect it.
        awaitTextBox("Đăng nhập nhah thất bại");
        StartTest.press(StartTest.FIRE);

        StartTest.press(StartTest.DOWN);
        StartTest.press(StartTest.FIRE);
        // Three rejected forms, each matched by index to the alert text expected for it.
        String[][] forms = {{"ab&cdef", "secret1", "secret1"}, {"abc", "secret1", "secret1"},
            {"tester01", "secret1", "secret2"}};
        String[] errors = {GameTextResources.accountErrors[1], GameTextResources.accountErrors[2],
            GameTextResources.accountErrors[4]};
        for (int i = 0; i < forms.length; i++) {
            submitForm(forms[i]);
            // Each rejection shows an Alert over the form. Dismissing it returns to the same form,
            // which the next submitForm fills again.
            StartTest.await("the alert", () -> display().getCurrent() instanceof Alert);
            Alert alert = (Alert) display().getCurrent();
            assertEquals(errors[i], alert.getString());
            display().commandAction(Alert.DISMISS_COMMAND, alert);
        }
        StartTest.await("the form", () -> display().getCurrent() == FormScreen.form);
        command(Command.CANCEL);
        awaitState(1);
        // No rejected form reaches the server, so it still holds no accounts.
        assertTrue(server.accounts.isEmpty());
    }

    @Test(timeout = 60000)
    public void c_registerThenLogInWithWrongAndRightPassword() throws Throwable {
        // title menu: "Đăng kí" is the third entry
        StartTest.press(StartTest.DOWN);
        StartTest.press(StartTest.DOWN);
        StartTest.press(StartTest.FIRE);
        // On success the client moves itself to state 112 without a key press.
        submitForm("tester01", "secret1", "secret1");
        awaitTextBox("Đăng kí thành công");
        StartTest.await("the login screen (state 112)", () -> GameCanvas.gameState == 112);
        StartTest.press(StartTest.FIRE);

        // login screen: up to "Đăng nhập", the form keeps the account; a wrong password
        StartTest.press(StartTest.UP);
        StartTest.press(StartTest.UP);
        StartTest.press(StartTest.FIRE);
        submitForm("tester01", "wrongpw");
        awaitTextBox("Sai tài khoản hoặc mật khẩu");
        // A refused log-in leaves userName empty.
        assertEquals("", GameCanvas.messenger.userName);
        StartTest.press(StartTest.FIRE);

        // the right password: the session name comes back and the server list page follows
        StartTest.press(StartTest.FIRE);
        // With the right password the server returns a name starting "tester01#", and later
        // session() lookups use it.
        submitForm("tester01", "secret1");
        StartTest.await("the server list page (state 21)", () -> GameCanvas.gameState == 21);
        assertTrue(GameCanvas.messenger.userName.startsWith("tester01#"));
        // The first page in pageManager must be the server list.
        assertEquals("Chọn server", ((ListMenu) GameCanvas.instance.pageManager.pages.elementAt(0)).name);
    }

    @Test(timeout = 60000)
    public void d_choosingTheServerShowsTheEmptyCharacterList() throws Throwable {
        StartTest.press(StartTest.FIRE);
        // An empty join means every slot name is empty.
        awaitState(9);
        assertEquals("", String.join("", GameCanvas.instance.gameMenu.characterNames));
    }

    @Test(timeout = 60000)
    public void e_createCharacterOnAnEmptySlot() throws Throwable {
        StartTest.press(StartTest.FIRE);
        // Firing on the empty first slot leads to state 8, where the left soft key opens the name
        // form.
        awaitState(8);
        StartTest.press(StartTest.LEFT_SOFT);
        submitForm("Ana");
        awaitTextBox("Tạo nhân vật Ana thành công");
        StartTest.press(StartTest.FIRE);
        awaitState(9);
        assertEquals("Ana", GameCanvas.instance.gameMenu.characterNames[0]);
        // The new name must appear both in the client's list and in the server's account.
        assertEquals("Ana", session().account.heroes.get(0).name);
    }

    @Test(timeout = 60000)
    public void f_enterTheWorldOnMapOne() throws Throwable {
        StartTest.press(StartTest.FIRE);
        // experienceMax reaching 100 shows that the stats have arrived, not just that the state
        // changed.
        StartTest.await("the world and its stats (2307)", () -> GameCanvas.gameState == 4 && session().inWorld
                && GameCanvas.world.experienceMax == 100);
        assertEquals(1, GameCanvas.currentMapId);
        assertEquals("Ana", GameCanvas.world.effectName);
        assertEquals("Thôn Tân Thủ", GameCanvas.tileMap.mapName);
        assertEquals("Trưởng thôn", GameCanvas.npcArray[0].effectName);
        assertEquals(2, GameCanvas.monsterCount);
    }

    /** One packet body: strings as UTF, Bytes as bytes, Integers as ints, Shorts as shorts. */
    /** A second player enters map 1 through the stand-in's packet handling, as its client would. */
    static GameServer.Session secondPlayer(GameServer server, String account, String password, String heroName)
            throws IOException {
        // The first two calls pass no session, and the second one's return value is the session
        // used for the rest.
        GameServer.Reply ignored = new GameServer.Reply();
        // The lock is held for the whole sequence, so the client's own packets are not handled
        // between these steps.
        synchronized (server) {
            server.handlePacket(null, 2000, body(account, password), ignored, false);
            GameServer.Session session = server.handlePacket(null, 2001, body(account, password), ignored, false);
            server.handlePacket(session, 2101, body("", heroName, "0", "0"), ignored, false);
            server.handlePacket(session, 2104, body("", heroName, (byte) 0, (byte) 0), ignored, false);
            server.handlePacket(session, 2201, body((byte) 1), ignored, false);
            return session;
        }
    }

    /**
     * Each value is written by its runtime type: a String as UTF, a Byte as one byte, an Integer
     * as four bytes. Anything else is cast to Short, so a Long throws ClassCastException. For
     * example, body("", (byte) 1) gives the bytes 00 00 01.
     */
    static DataInputStream body(Object... fields) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (Object field : fields) {
            if (field instanceof String) {
                out.writeUTF((String) field);
            } else if (field instanceof Byte) {
                out.writeByte((Byte) field);
            } else if (field instanceof Integer) {
                out.writeInt((Integer) field);
            } else {
                out.writeShort((Short) field);
            }
        }
        // The stream is returned positioned at its start, ready for handlePacket to read.
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    @Test(timeout = 60000)
    public void g_anotherPlayerAppearsMovesAndVanishes() throws Throwable {
        // a second player joins map 1 through the stand-in's packet handling, as its client would
        GameServer.Reply ignored = new GameServer.Reply();
        // Bob joins by calling handlePacket directly, and the client learns of him only through
        // what the server sends.
        GameServer.Session bob = secondPlayer(server, "tester02", "secret2", "Bob");
        String id = "" + bob.hero.id;
        StartTest.await("Bob to appear (2401)", () -> GameCanvas.playerTable.get(id) != null);
        Character other = (Character) GameCanvas.playerTable.get(id);
        assertEquals("Bob", other.effectName);
        synchronized (server) {
            // Moves Bob 48 pixels right of his current spot.
            server.handlePacket(bob, 2204, body((short) (bob.hero.x + 48), (short) bob.hero.y, (byte) 1), ignored, false);
        }
        // Passes when the client's target equals the server's x and the drawn position lies within
        // one speed step of it, because movement advances in steps.
        StartTest.await("Bob to walk where the stand-in has him (2302)", () -> other.targetX == bob.hero.x
                && Math.abs(other.posX - bob.hero.x) < other.speed);
        synchronized (server) {
            // Sent with an empty string as the body. Afterwards the client must drop Bob from
            // playerTable.
            server.handlePacket(bob, 2002, body(""), ignored, false);
        }
        StartTest.await("Bob to vanish (2402)", () -> GameCanvas.playerTable.get(id) == null);
    }

    @Test(timeout = 60000)
    public void h_walkingReachesTheServerAndTheExitChangesMap() throws Throwable {
        MapUnit hero = GameCanvas.world;
        // The starting x is kept to prove the hero actually moved right.
        int x = hero.posX;
        StartTest.hold(StartTest.RIGHT, 400);
        // Passes only once the server's stored x equals the client's x and the hero has moved.
        StartTest.await("the move to reach the server", () -> session().hero.x == hero.posX && hero.posX > x);

        // next to the east exit (tile 18,10 of map 1), a step onto it: 2200 with the exit, map 2 at its tile 10,10
        hero.placeAt((short) (18 * 16 + 8 - 12), (short) (10 * 16 + 16));
        StartTest.hold(StartTest.RIGHT, 300);
        StartTest.await("map 2", () -> GameCanvas.currentMapId == 2 && GameCanvas.gameState == 4 && !DataLoader.loading);
        assertEquals("Ngoại thành", GameCanvas.tileMap.mapName);
        assertEquals(2, session().hero.mapId);
        // Arrival is at tile (10,10): x = 168, y = 176.
        assertEquals(10 * 16 + 8, hero.posX);
        assertEquals(10 * 16 + 16, hero.posY);
    }

    @Test(timeout = 60000)
    public void i_logOutReturnsToTheTitle() throws Throwable {
        String name = GameCanvas.messenger.userName;
        GameCanvas.instance.handleCommand("L:26", null);    // Menu > Hỗ trợ > Thoát game
        awaitTextBox("Thoát game hay không");
        StartTest.press(StartTest.LEFT_SOFT);
        awaitState(1);
        // Logging out removes the server's session stored under the old name.
        assertFalse(server.sessions.containsKey(name));
    }

    @Test(timeout = 60000)
    public void j_quickLogInUsesTheSavedAccount() throws Throwable {
        // The account saved by the earlier log-in lets quick log-in skip the form and reach state
        // 21.
        StartTest.press(StartTest.FIRE);
        awaitState(21);
        assertTrue(GameCanvas.messenger.userName.startsWith("tester01#"));
        StartTest.press(StartTest.FIRE);
        awaitState(9);
        assertEquals("Ana", GameCanvas.instance.gameMenu.characterNames[0]);
    }

    @Test(timeout = 60000)
    public void k_resetPositionEntersAtTheSpawnOfMapOne() throws Throwable {
        // Relies on h_ having left Ana on map 2.
        assertEquals("Ana was left on map 2", 2, session().account.heroes.get(0).mapId);
        // the slot's menu (left soft key), third entry "Cưỡng chế phục vị", yes: 2104 with flag 1
        StartTest.press(StartTest.LEFT_SOFT);
        // Two downs from the first entry of the slot menu reach its third entry.
        StartTest.press(StartTest.DOWN);
        StartTest.press(StartTest.DOWN);
        StartTest.press(StartTest.FIRE);
        awaitTextBox(GameTextResources.restoreLabels[2]);
        StartTest.press(StartTest.LEFT_SOFT);
        StartTest.await("the world", () -> GameCanvas.gameState == 4 && session().inWorld);
        assertEquals(1, GameCanvas.currentMapId);
        // The reset places the hero at tile (5,5): x = 88, y = 96.
        assertEquals(5 * 16 + 8, GameCanvas.world.posX);
        assertEquals(5 * 16 + 16, GameCanvas.world.posY);
    }

    @Test(timeout = 60000)
    public void l_reselectReturnsToTheCharacterList() throws Throwable {
        // handleCommand reaches the menu action without key navigation, and the left soft key then
        // confirms it.
        GameCanvas.instance.handleCommand("L:50", null);    // Menu > Hỗ trợ > Chọn lại nhân vật
        StartTest.press(StartTest.LEFT_SOFT);
        awaitState(9);
        // Reselecting clears the session's hero on the server.
        assertNull(session().hero);
        assertEquals("Ana", GameCanvas.instance.gameMenu.characterNames[0]);
    }

    @Test(timeout = 60000)
    public void m_deleteCharacter() throws Throwable {
        // the slot's menu, second entry "Xóa nhân vật", yes: 2102
        StartTest.press(StartTest.LEFT_SOFT);
        StartTest.press(StartTest.DOWN);
        StartTest.press(StartTest.FIRE);
        awaitTextBox(GameTextResources.restoreLabels[1]);
        StartTest.press(StartTest.LEFT_SOFT);
        awaitTextBox("Đã xóa nhân vật Ana");
        StartTest.press(StartTest.FIRE);
        awaitState(9);
        // After the deletion, the client's slots and the server's account are both empty.
        assertEquals("", String.join("", GameCanvas.instance.gameMenu.characterNames));
        assertTrue(session().account.heroes.isEmpty());
    }
}
