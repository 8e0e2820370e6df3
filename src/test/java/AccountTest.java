import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Command;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

/** Register, then log in with a wrong and with the right password, through the client's forms and its messenger. */
public class AccountTest {

    private static GameServer server;

    @BeforeClass
    public static void start() throws Throwable {
        StartTest.boot();
        server = new GameServer(0);
        server.start();
        GameCanvas.serverAddress2 = "localhost:" + server.getPort() + "~0";
        GameCanvas.messenger.setHostAddress(GameCanvas.serverAddress2);
    }

    @AfterClass
    public static void stop() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    /** Waits for the form the key opened, fills its fields in order and confirms it with its OK command. */
    private static void submitForm(String... values) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        StartTest.await("the form", () -> display.getCurrent() == FormScreen.form && FormScreen.form != null);
        FormScreen screen = GameCanvas.instance.inputForm;
        screen.inputField.setString(values[0]);
        screen.secondField.setString(values[1]);
        if (values.length > 2) {
            screen.thirdField.setString(values[2]);
        }
        Vector<?> commands = display.getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command command = ((CommandUI) commands.elementAt(i)).getCommand();
            if (command.getCommandType() == Command.OK) {
                display.commandAction(command, FormScreen.form);
                return;
            }
        }
        throw new AssertionError("the form has no OK command");
    }

    /** Waits for the client's text box to show the text (compared without the wrapping's spaces). */
    private static void awaitTextBox(String text) throws InterruptedException {
        StartTest.await("the text box \"" + text + "\"", () -> {
            String[] lines = GameCanvas.instance.options;
            return GameCanvas.tradeOpen && lines != null
                    && String.join("", lines).replace(" ", "").contains(text.replace(" ", ""));
        });
    }

    @Test(timeout = 120000)
    public void registerThenLogInWithWrongAndRightPassword() throws Throwable {
        // title menu: "Đăng kí" is the third entry
        StartTest.press(StartTest.DOWN);
        StartTest.press(StartTest.DOWN);
        StartTest.press(StartTest.FIRE);
        submitForm("tester01", "secret1", "secret1");
        awaitTextBox("Đăng kí thành công");
        StartTest.await("the login screen (state 112)", () -> GameCanvas.activeTab == 112);
        StartTest.press(StartTest.FIRE);

        // login screen: up to "Đăng nhập", the form keeps the account; a wrong password
        StartTest.press(StartTest.UP);
        StartTest.press(StartTest.UP);
        StartTest.press(StartTest.FIRE);
        submitForm("tester01", "wrongpw");
        awaitTextBox("Sai tài khoản hoặc mật khẩu");
        assertEquals("", GameCanvas.messenger.userName);
        StartTest.press(StartTest.FIRE);

        // the right password: the session name comes back and the server list page follows
        StartTest.press(StartTest.FIRE);
        submitForm("tester01", "secret1");
        StartTest.await("the server list page (state 21)", () -> GameCanvas.activeTab == 21);
        assertTrue(GameCanvas.messenger.userName.startsWith("tester01#"));
        assertEquals("Chọn server", ((ListMenu) GameCanvas.instance.chatPanel.pages.elementAt(0)).name);
    }
}
