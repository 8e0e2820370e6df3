import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Issue 8's jobs still without a test: friends and blacklist, mail, the world map; a second player, Hoa, on map 1. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SocialTest extends OrderedJobs {

    private static GameServer server;
    private static GameServer.Hero hero;
    private static GameServer.Session hoa;

    @BeforeClass
    public static void enterTheWorld() throws Throwable {
        // The second player logs in on the same server; hero is the server's record of Giang, so
        // assertions read what the server stored.
        server = StartTest.serve();
        hero = WorldTest.enter(server, "tester08", "secret8", "Giang");
        hoa = AccountTest.secondPlayer(server, "tester09", "secret9", "Hoa");
    }

    @AfterClass
    public static void stop() throws Exception {
        WorldTest.leave(server);
    }

    /** FIRE on the page's entry under the cursor opens its options; runs the n-th one. */
    private static void option(int n) throws InterruptedException {
        StartTest.press(StartTest.FIRE);
        // n DOWN presses from the first option, so option(1) runs the second.
        for (int i = 0; i < n; i++) {
            StartTest.press(StartTest.DOWN);
        }
        StartTest.press(StartTest.FIRE);
    }

    /** Closes the text box over a page, then the page. */
    private static void close() throws InterruptedException {
        StartTest.press(StartTest.FIRE);
        StartTest.await("no text box", () -> !GameCanvas.textBoxOpen);
        // The text box closes first; RIGHT_SOFT then leaves the page.
        WorldTest.back(StartTest.RIGHT_SOFT);
    }

    @Test(timeout = 30000)
    public void a_foundPlayerBefriendedThenBlockedFromTheNearbyList() throws Throwable {
        GameCanvas.instance.handleCommand("L:119", null);    // Menu > Xã giao > Tìm người chơi: FormScreen 8, T:13470&0
        // No player is called Vang, so the search finds none.
        AccountTest.submitForm("Vang");
        AccountTest.awaitTextBox("Không tìm thấy Vang");
        WorldTest.back(StartTest.FIRE);
        GameCanvas.instance.handleCommand("L:119", null);
        AccountTest.submitForm("Hoa");
        assertEquals(1, WorldTest.page("Tìm người chơi").entries.size());
        option(1);    // "Kết bạn": T:12207&0&0&id
        AccountTest.awaitTextBox("Đã thêm Hoa vào danh sách hảo hữu");
        close();
        GameCanvas.instance.handleCommand("S:12202", null);    // Menu > Xã giao > Hảo hữu
        ItemData friend = (ItemData) WorldTest.page("Hảo hữu").entries.elementAt(0);
        // Both sides go through WorldTest.nfc, so the description compares in one Unicode form.
        assertEquals(WorldTest.nfc("Hoa(Lv.1 trực tuyến)"), WorldTest.nfc(friend.description));
        WorldTest.back(StartTest.RIGHT_SOFT);

        GameCanvas.instance.handleCommand("S:12220", null);    // Menu > Xã giao > Người chơi lân cận
        assertEquals(1, WorldTest.page("Người chơi lân cận").entries.size());
        option(4);    // "Chặn": T:12207&1&0&id
        AccountTest.awaitTextBox("Đã thêm Hoa vào danh sách đen");
        close();
        GameCanvas.instance.handleCommand("S:12202&2", null);    // Menu > Xã giao > Danh sách đen
        assertEquals(1, WorldTest.page("Danh sách đen").entries.size());
        WorldTest.back(StartTest.RIGHT_SOFT);
        // Blocking took Hoa off the friend list; only the blacklist holds her.
        assertTrue(hero.friends.isEmpty());
        assertEquals("Hoa", hero.blacklist.get(0));
    }

    /** Opens the composer's options (left soft key), moves by the keys and runs the one chosen. */
    private static void mailAction(int... keys) throws InterruptedException {
        StartTest.press(StartTest.LEFT_SOFT);
        for (int key : keys) {
            StartTest.press(key);
        }
        StartTest.press(StartTest.FIRE);
    }

    @Test(timeout = 30000)
    public void b_mailComposedWithMoneyIsSentAndReadInTheSentBox() throws Throwable {
        // Gold is read before sending, so the drop can be checked as exactly 300.
        int gold = hero.money;
        GameCanvas.instance.handleCommand("S:13209", null);    // Menu > Thư > Viết thư: 2222 to state 36
        AccountTest.awaitState(36);
        StartTest.press(StartTest.FIRE);    // FormScreen 9: subject, recipient, text
        AccountTest.submitForm("Qua", "Hoa", "tien tieu vat");
        AccountTest.awaitState(36);
        mailAction(StartTest.DOWN, StartTest.DOWN);    // "Nhập số tiền": 300, the left soft key
        StartTest.press('3');
        StartTest.press('0');
        StartTest.press('0');
        StartTest.press(StartTest.LEFT_SOFT);
        // The amount is awaited before "Gửi"; otherwise the mail could go without money.
        StartTest.await("the amount", () -> GameCanvas.instance.moneyAmounts[0] == 300);
        mailAction(StartTest.UP);    // up round to the last one, "Gửi": 3200
        AccountTest.awaitTextBox("Đã gửi thư cho Hoa kèm 300 lượng");
        assertEquals(gold - 300, hero.money);
        // Hoa's inbox was empty before, so this mail is entry 0.
        GameServer.Mail mail = hoa.hero.inbox.get(0);
        assertEquals("tien tieu vat", mail.body);
        assertEquals(300, mail.money);
        WorldTest.back(StartTest.FIRE);

        GameCanvas.instance.handleCommand("S:13201&1", null);    // Menu > Thư > Thư đã gửi
        assertEquals(1, WorldTest.page("Thư đã gửi").entries.size());
        StartTest.press(StartTest.FIRE);    // its one option "Đọc thư": T:13203&0&0&0
        AccountTest.awaitState(38);
        assertEquals("Qua", GameCanvas.instance.slotNames[0]);
        assertEquals("Hoa", GameCanvas.instance.slotNames[1]);
        assertEquals(300, GameCanvas.instance.moneyAmounts[0]);
        StartTest.press(StartTest.RIGHT_SOFT);    // back to the list: T:13201&1
        WorldTest.page("Thư đã gửi");
        WorldTest.back(StartTest.RIGHT_SOFT);
    }

    @Test(timeout = 30000)
    public void c_inboxMailReadItsMoneyTakenThenDeleted() throws Throwable {
        // The reply is not wanted; the packet is handled under the server's lock, as the server's
        // threads do.
        GameServer.Reply ignored = new GameServer.Reply();
        synchronized (server) {
            // Hoa sends Giang a mail with 200 through packet 3200, as her client would.
            server.handlePacket(hoa, 3200, AccountTest.body("0", "Cam on", "Giang", "gui lai", "200", "0", "0"), ignored, false);
        }
        // Read after Hoa's mail arrived but before its money is taken.
        int gold = hero.money;
        GameCanvas.instance.handleCommand("S:13201&0", null);    // Menu > Thư > Hộp thư đến
        assertEquals(1, WorldTest.page("Hộp thư đến").entries.size());
        StartTest.press(StartTest.FIRE);    // "Đọc thư": T:13202&0&0&0
        AccountTest.awaitState(37);
        // Slot 2 holds the mail's text.
        assertEquals("gui lai", GameCanvas.instance.slotNames[2]);
        option(1);    // "Nhận tiền": T:13202&2&0&0
        AccountTest.awaitTextBox("Nhận 200 lượng");
        assertEquals(gold + 200, hero.money);
        StartTest.press(StartTest.FIRE);
        StartTest.await("no text box", () -> !GameCanvas.textBoxOpen);
        AccountTest.awaitState(37);
        option(3);    // "Xóa": T:13202&1&0&0, the inbox again
        AccountTest.awaitTextBox("Đã xóa thư");
        close();
        // c_'s mail was the only one in Giang's inbox.
        assertTrue(hero.inbox.isEmpty());
    }

    /** Waits for the client's notice and returns it without the wrapping's spaces. */
    private static String notice() throws InterruptedException {
        // Wrapping splits the notice over lines and may add spaces, so the lines are joined and
        // spaces dropped on both sides of the comparison.
        StartTest.await("the notice", () -> GameCanvas.instance.noticeLines != null);
        return WorldTest.nfc(String.join("", GameCanvas.instance.noticeLines)).replace(" ", "");
    }

    @Test(timeout = 30000)
    public void d_clientRefusesAMailWithoutSubjectAndTakingMoneyFromAMailWithout() throws Throwable {
        GameCanvas.instance.handleCommand("S:13209", null);
        AccountTest.awaitState(36);
        // Cleared so notice() waits for this refusal, not an older notice.
        GameCanvas.instance.noticeLines = null;
        mailAction(StartTest.UP);    // "Gửi" with no subject
        assertEquals(WorldTest.nfc(GameTextResources.mailSendErrors[2]).replace(" ", ""), notice());
        // Still only b_'s mail: the client sent nothing.
        assertEquals(1, hoa.hero.inbox.size());    // nothing went to the stand-in
        StartTest.press(StartTest.RIGHT_SOFT);    // drop the mail: yes
        AccountTest.awaitTextBox(GameTextResources.mailSendErrors[4]);
        WorldTest.back(StartTest.LEFT_SOFT);

        GameServer.Reply ignored = new GameServer.Reply();
        synchronized (server) {
            // A mail with 0 as its money.
            server.handlePacket(hoa, 3200, AccountTest.body("0", "Chao", "Giang", "khong tien", "0", "0", "0"), ignored, false);
        }
        GameCanvas.instance.handleCommand("S:13201&0", null);
        WorldTest.page("Hộp thư đến");
        StartTest.press(StartTest.FIRE);
        AccountTest.awaitState(37);
        GameCanvas.instance.noticeLines = null;
        option(1);    // "Nhận tiền" on a mail without money
        assertEquals(WorldTest.nfc(GameTextResources.mailErrors[0]).replace(" ", ""), notice());
        StartTest.press(StartTest.RIGHT_SOFT);    // back to the list: T:13201&0
        WorldTest.page("Hộp thư đến");
        WorldTest.back(StartTest.RIGHT_SOFT);
    }

    @Test(timeout = 30000)
    public void e_worldMapFindsTheWayToMapTwoAndTeleportsBack() throws Throwable {
        GameCanvas.instance.handleCommand("L:49", null);    // Menu > Bản đồ > Bản đồ thế giới
        AccountTest.awaitState(49);
        // right to map 2's icon, its options (left soft key), "Tìm đường": T:13015&2, the route in 2307 sub 16
        StartTest.press(StartTest.RIGHT);
        StartTest.press(StartTest.LEFT_SOFT);
        StartTest.press(StartTest.FIRE);
        StartTest.await("map 2", () -> GameCanvas.currentMapId == 2 && GameCanvas.gameState == 4 && !DataLoader.loading);
        assertEquals(2, hero.mapId);
        assertEquals("Ngoại thành", GameCanvas.tileMap.mapName);
        // a tap on the leftmost column, open here in rows 9-10: the hero walks there by path finding
        GameCanvas.world.placeAt((short) (3 * 16 + 8), (short) (9 * 16 + 8));
        // With the view at x 0, screen x 8 lies in map column 0.
        StartTest.await("the view at the map's left edge", () -> TileMap.viewX == 0 && !GameCanvas.busy);
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        // Screen y is map y less viewY.
        display.pointerPressed(8, 9 * 16 + 8 - TileMap.viewY);
        display.pointerReleased(8, 9 * 16 + 8 - TileMap.viewY);
        // posX / 16 is the hero's column.
        StartTest.await("the hero in column 0", () -> GameCanvas.world.posX / 16 == 0);

        // map 1's icon, "Chuyển": T:13005&0&1, 3005
        GameCanvas.instance.handleCommand("L:49", null);
        AccountTest.awaitState(49);
        StartTest.press(StartTest.LEFT);
        StartTest.press(StartTest.LEFT_SOFT);
        StartTest.press(StartTest.DOWN);
        StartTest.press(StartTest.FIRE);
        StartTest.await("map 1", () -> GameCanvas.currentMapId == 1 && GameCanvas.gameState == 4 && !DataLoader.loading);
        assertEquals(1, hero.mapId);
        // Arrival at x 168, the centre of column 10.
        assertEquals(10 * 16 + 8, GameCanvas.world.posX);
    }
}
