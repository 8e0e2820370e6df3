import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.text.Normalizer;
import java.util.Arrays;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Issues 8-11: the in-game jobs, one after the other by the booted MIDlet's own keys and menu commands, in the world of
 * its own stand-in (wherever an earlier test class left the client).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest extends OrderedJobs {

    /**
     * Tests run in name order (a_ to z_) on one hero, and each starts from what the previous ones
     * left behind: the quest taken in c_, the gold used by m_ and n_, the MP emptied in o_.
     * Renaming a test can move it and break the ones after it.
     */
    private static GameServer server;
    private static GameServer.Hero hero;

    @BeforeClass
    public static void enterTheWorld() throws Throwable {
        server = StartTest.serve();
        // Creates the account, logs it in and enters the world before the first test. After this,
        // the client shows the game view (state 4).
        hero = enter(server, "tester03", "secret3", "Binh");
    }

    /** An account with one hero on the stand-in; the client's quick log-in (the saved account) takes it in. */
    static GameServer.Hero enter(GameServer server, String name, String password, String heroName) throws Throwable {
        GameServer.Account account = new GameServer.Account();
        account.name = name;
        account.password = password;
        GameServer.Hero hero = new GameServer.Hero();
        // Draws on the same counter that GameServer uses for session and hero ids, so this hero's
        // id can't collide with one handed out later.
        hero.id = server.nextId++;
        hero.name = heroName;
        account.heroes.add(hero);
        server.accounts.put(account.name, account);
        // The client's quick log-in uses the saved name and password, so the account created here
        // is the one that logs in.
        GameSettings.loginName = account.name;
        GameSettings.loginPassword = account.password;
        GameCanvas.messenger.sendAccountLogin();
        // State 21 is the page state, the same one page() waits for. FIRE takes the server list's
        // only row. State 9 then shows this account's one hero, and FIRE enters with it.
        AccountTest.awaitState(21);
        StartTest.press(StartTest.FIRE);
        AccountTest.awaitState(9);
        StartTest.press(StartTest.FIRE);
        // experienceMax is level 1 × 100 = 100, which the server sends in 2307. Waiting on it
        // shows the hero's stats have arrived, not just the map.
        StartTest.await("the world", () -> GameCanvas.gameState == 4 && GameCanvas.world.experienceMax == 100
                && !DataLoader.loading);
        return hero;
    }

    @AfterClass
    public static void stop() throws Exception {
        leave(server);
    }

    /** Logs out to the title and forgets the saved account, as a fresh client (AccountTest may follow). */
    static void leave(GameServer server) throws Exception {
        try {
            GameCanvas.instance.handleCommand("L:26", null);    // Menu > Hỗ trợ > Thoát game
            AccountTest.awaitTextBox("Thoát game hay không");
            StartTest.press(StartTest.LEFT_SOFT);
            AccountTest.awaitState(1);
            // a reply still on its way may open a text box on the title ("Bạn đã rời đội" after T:12904): close it,
            // but press nothing on the bare title, where FIRE would log the saved account in again ("Vào nhanh")
            Thread.sleep(1000);
            // FIRE is pressed only while a text box is open, because on the bare title it would
            // log in again.
            if (GameCanvas.textBoxOpen) {
                StartTest.press(StartTest.FIRE);
            }
            StartTest.await("no text box", () -> !GameCanvas.textBoxOpen);
        } finally {
            // This runs even when the log-out fails, so the next test class never finds this
            // account saved in the client.
            GameSettings.loginName = "";
            GameSettings.loginPassword = "";
            GameSettings.savePlayer();
            // The server is null when enterTheWorld failed before serve() returned.
            if (server != null) {
                server.stop();
            }
        }
    }

    static String nfc(String text) {
        // Some server texts use decomposed accents, for example the quick menu's "Hoạt động". A
        // decomposed and a precomposed form compare equal only after both are composed like this.
        return Normalizer.normalize(text, Normalizer.Form.NFC);
    }

    /** Waits for the stand-in's page (2206) and returns it. */
    static ListMenu page(String title) throws InterruptedException {
        // busy must be false and the title must match; otherwise the page left on the stack from
        // an earlier step would pass too.
        StartTest.await("the page " + title, () -> GameCanvas.gameState == 21 && !GameCanvas.busy
                && GameCanvas.instance.pageManager.pages.size() > 0 && nfc(title).equals(nfc(top().name)));
        return top();
    }

    static ListMenu top() {
        // The last pushed page is the one on screen. This cast throws if that page is not a
        // ListMenu.
        return (ListMenu) GameCanvas.instance.pageManager.pages.lastElement();
    }

    /** Closes the text box or page on screen and waits for the game view. */
    static void back(int key) throws InterruptedException {
        StartTest.press(key);
        AccountTest.awaitState(4);
        StartTest.await("no text box", () -> !GameCanvas.textBoxOpen);
    }

    /** Presses '*' until the hero targets the object (type 2 monster, 4 NPC). */
    static void target(int type, int id) throws InterruptedException {
        // '*' steps through the targets in view. Ten tries, 200 ms apart, give it about 2 s, and
        // the asserts below then name the target actually reached.
        for (int i = 0; i < 10 && !(MapUnit.targetType == type && MapUnit.targetId == id); i++) {
            StartTest.press('*');
            Thread.sleep(200);
        }
        assertEquals(type, MapUnit.targetType);
        assertEquals(id, MapUnit.targetId);
    }

    @Test(timeout = 30000)
    public void a_mainMenuGridRunsAnItemOfACategory() throws Throwable {
        StartTest.press(StartTest.LEFT_SOFT);
        StartTest.await("the main menu (2209)", () -> GameCanvas.gameState == 24 && GameCanvas.instance.mainMenu.labels != null);
        // The server's main menu has 9 groups, so the keys 1-9 each open one.
        assertEquals(9, GameCanvas.instance.mainMenu.labels.length);
        // '8' opens the category "Bản đồ", '2' runs its second item "Đặc quyền Vip" (T:15940)
        StartTest.press('8');
        StartTest.press('2');
        assertTrue(nfc(page("Đặc quyền Vip").description).startsWith(nfc("Vip hiện tại: 0")));
        back(StartTest.RIGHT_SOFT);
    }

    @Test(timeout = 30000)
    public void b_quickMenuFirstItemRuns() throws Throwable {
        StartTest.press(StartTest.RIGHT_SOFT);
        StartTest.await("the quick menu (2213)", () -> GameCanvas.gameState == 24 && GameCanvas.instance.mainMenu.quickLabels != null);
        assertEquals(nfc("Hoạt động"), nfc(GameCanvas.instance.mainMenu.quickLabels[0]));
        StartTest.press('1');
        assertTrue(nfc(page("Hoạt động").description).startsWith(nfc("Binh cấp 1")));
        back(StartTest.RIGHT_SOFT);
    }

    @Test(timeout = 30000)
    public void c_npcDialogAndItsYesNoQuestionTakeTheQuest() throws Throwable {
        // The elder stands on tile 3 × 20 + 8 = 68, which is column 8, row 3. The point (136, 80)
        // is column 8, row 4, by the server's rule x = column × 16 + 8, y = row × 16 + 16. That
        // puts the hero on the tile just below the elder.
        GameCanvas.world.placeAt((short) (8 * 16 + 8), (short) (4 * 16 + 16));
        // Type 4 is an NPC. Id 0 is the only NPC that GameServer places on map 1.
        target(4, 0);
        StartTest.press(StartTest.FIRE);
        assertTrue(nfc(page("Trưởng thôn").description).contains(nfc("lũ thỏ hoang phá ruộng")));
        // the first choice "Nhận nhiệm vụ" asks yes/no (2603), the left soft key answers yes
        StartTest.press(StartTest.FIRE);
        AccountTest.awaitTextBox("Nhận nhiệm vụ \"Đuổi thỏ hoang\"");
        StartTest.press(StartTest.LEFT_SOFT);
        AccountTest.awaitTextBox("Đã nhận nhiệm vụ: Đuổi thỏ hoang");
        // The server sets quest 1 only after the yes answer to 2705, so this confirms the answer
        // reached it.
        assertEquals(1, hero.quest);
        back(StartTest.FIRE);
        // the quest page: Menu > Nhiệm vụ > Danh sách nhiệm vụ (T:12704)
        StartTest.press(StartTest.LEFT_SOFT);
        AccountTest.awaitState(24);
        StartTest.press('2');
        StartTest.press('1');
        ListMenu quests = page("Nhiệm vụ");
        // Index 1 of the quest states is "Đang làm".
        assertEquals(nfc("Đuổi thỏ hoang - Đang làm"), nfc(((ItemData) quests.entries.elementAt(0)).description));
        back(StartTest.RIGHT_SOFT);
    }

    @Test(timeout = 30000)
    public void d_worldChatComesBackIntoTheHistoryNotTooFast() throws Throwable {
        // Menu > Chat > Phát ngôn: the chat form, on the world channel by default
        GameCanvas.instance.mainMenu.labels = null;
        // labels was cleared just above, so this wait sees the menu that this press fetches and
        // not the one left over from a_.
        StartTest.press(StartTest.LEFT_SOFT);
        StartTest.await("the main menu (2209)", () -> GameCanvas.gameState == 24 && GameCanvas.instance.mainMenu.labels != null);
        StartTest.press('7');
        StartTest.press('1');
        AccountTest.submitForm("xin chao ca nha");
        StartTest.await("the message in the world tab", () -> !GameCanvas.instance.chatPanel.messageLists[2].isEmpty());
        ChatMessage message = (ChatMessage) GameCanvas.instance.chatPanel.messageLists[2].lastElement();
        assertTrue(String.join("", message.lines).endsWith("Binh:xin chao ca nha"));
        // a second message at once is held back by the client's too-fast rule
        int messages = GameCanvas.instance.chatPanel.messageLists[2].size();
        // Cleared so the wait below sees the notice of this send and not an older one.
        GameCanvas.instance.noticeLines = null;
        // "3" opens the chat form on the world channel directly, the same channel the first
        // message used.
        GameCanvas.instance.handleCommand("L:114", "3");
        AccountTest.submitForm("lan nua");
        StartTest.await("the notice", () -> GameCanvas.instance.noticeLines != null);
        // The notice is wrapped into lines, so spaces are dropped before matching.
        assertTrue(nfc(String.join("", GameCanvas.instance.noticeLines)).replace(" ", "").contains(nfc("tinnhắnchatquánhanh")));
        // Gives a reply time to arrive. An unchanged count shows the second message was never
        // sent.
        Thread.sleep(500);
        assertEquals(messages, GameCanvas.instance.chatPanel.messageLists[2].size());
    }

    @Test(timeout = 30000)
    public void e_customerCareFormSendsTheRequest() throws Throwable {
        GameCanvas.instance.handleCommand("S:19004&0", null);    // Menu > Hỗ trợ > Chăm sóc khách hàng
        // The server lists four kinds of problem.
        assertEquals(4, page("Chăm sóc khách hàng").entries.size());
        StartTest.press(StartTest.FIRE);
        StartTest.press(StartTest.FIRE);
        AccountTest.submitForm("N73", "khong vao duoc");
        assertTrue(AccountTest.awaitTextBox("Đã gửi yêu cầu hỗ trợ \"Lỗi mạng\"").contains("khongvaoduoc"));
        StartTest.press(StartTest.FIRE);
        StartTest.await("no text box", () -> !GameCanvas.textBoxOpen);
        back(StartTest.RIGHT_SOFT);
    }

    @Test(timeout = 30000)
    public void f_fightKillsAMonsterAndExperienceRises() throws Throwable {
        Monster rabbit = Monster.monsters[0];
        // Places the hero 20 pixels left of monster 0, within reach to attack it.
        GameCanvas.world.placeAt((short) (rabbit.posX - 20), rabbit.posY);
        target(2, 0);
        // At level 1 a hit does 6 + 1 × 2 = 8 plus the combo, against 60 HP. About eight hits are
        // needed, and the 40 tries (8 s) leave room for misses.
        for (int i = 0; i < 40 && rabbit.health > 0; i++) {
                StartTest.press(StartTest.FIRE);
            Thread.sleep(200);
        }
        assertEquals(0, server.mobsOf(1).get(0).hp);
        // Equal to MOB_EXP only because the hero had 0 experience before. 35 stays below the 100
        // needed for level 2, so nothing is deducted for a level-up.
        StartTest.await("the experience (2307)", () -> GameCanvas.world.experience == GameServer.MOB_EXP);
        assertEquals(0, rabbit.health);
    }

    @Test(timeout = 30000)
    public void g_bagPotionRestoresHp() throws Throwable {
        // The server reads heroes under its own lock while it handles frames.
        synchronized (server) {
            hero.hp = 10;
        }
        GameCanvas.instance.handleCommand("S:12210", null);    // Menu > Nhân vật > Hành trang
        // Cell 12 is bag[0], the stack of 5 potions every new bag starts with. Cell 13 is bag[1],
        // the sword.
        ItemData potion = (ItemData) page("Hành trang").entries.elementAt(12);    // after the 12 equipment cells
        // the sword's option "Xem lại" (3700): the preview panel draws the hero wearing it, its animation steps on
        GameCanvas.instance.handleCommand("S:13700&0", ((ItemData) top().entries.elementAt(13)).command);
        StartTest.await("the preview (3700)", () -> !GameCanvas.busy);
        // The preview's animation is running when the figure or page index changes from this
        // snapshot.
        String pose = Arrays.toString(GameCanvas.instance.figureSequence) + GameCanvas.instance.pageIndex;
        StartTest.await("the preview's figure", () -> !pose.equals(Arrays.toString(GameCanvas.instance.figureSequence) + GameCanvas.instance.pageIndex));
        StartTest.press(StartTest.RIGHT_SOFT);
        assertEquals(nfc("Bình máu nhỏ"), nfc(potion.description));
        GameCanvas.instance.handleCommand("S:12801", potion.command);    // its option "Sử dụng"
        AccountTest.awaitTextBox("Sinh lực +50");
        // 2307 brings the HP (the stand-in regenerates a little every 5 s)
        StartTest.await("the HP (2307)", () -> GameCanvas.world.health >= 60 && GameCanvas.world.health < 70);
        StartTest.press(StartTest.FIRE);
        GameCanvas.instance.resetGame();
    }

    @Test(timeout = 30000)
    public void h_giftCodeBadRefusedGoodAcceptedOnce() throws Throwable {
        // The server upper-cases the code before checking it. The lower-case code is therefore
        // accepted, and the upper-case one then counts as already used.
        String[] codes = {"BADCODE77", "tanthu888", "TANTHU888"};
        String[] answers = {"Mã chuyển đổi BADCODE77 không đúng", "Đổi mã thành công", "Mã chuyển đổi TANTHU888 đã được sử dụng"};
        for (int i = 0; i < codes.length; i++) {
            GameCanvas.instance.handleCommand("L:301", null);    // Menu > Nhân vật > Mã quà tặng
            AccountTest.submitForm(codes[i]);
            AccountTest.awaitTextBox(answers[i]);
            StartTest.press(StartTest.FIRE);
            StartTest.await("no text box", () -> !GameCanvas.textBoxOpen);
        }
        // Only the one accepted code credits Xu: 0 + 50.
        assertEquals(50, server.accounts.get("tester03").xu);
    }

    @Test(timeout = 30000)
    public void i_marketSearchListsTheOffersAndABagItemIsListed() throws Throwable {
        GameCanvas.instance.handleCommand("L:210", null);    // Menu > Bản đồ > Tìm trên chợ: FormScreen 15
        // An empty name matches every offer.
        AccountTest.submitForm("");
        // Nothing has been listed yet, so only the server's fixed offers are shown.
        assertEquals(GameServer.MARKET.length, page("Chợ").entries.size());
        back(StartTest.RIGHT_SOFT);
        // the bag's first cell (the row after the 3 equipment rows), its option "Bán trên chợ" (L:211 → T:13460, FormScreen 16)
        GameCanvas.instance.handleCommand("S:12210", null);
        ListMenu bag = page("Hành trang");
        // Rows 0-2 hold the 12 equipment cells, so row 3 is the bag's first row.
        for (int i = 0; i < 6 && bag.cursor != 3; i++) {
            int row = bag.cursor;
            StartTest.press(StartTest.DOWN);
            StartTest.await("the cursor to move", () -> bag.cursor != row);
        }
        StartTest.press(StartTest.FIRE);
        StartTest.await("the options", () -> bag.showingOptions);
        for (int i = 0; !nfc(((ItemData) bag.visibleOptions.elementAt(bag.selectedOption)).description).equals(nfc("Bán trên chợ")); i++) {
            // Stops the loop with a failure once every option has been passed without finding "Bán
            // trên chợ".
            assertTrue(i < bag.visibleOptions.size());
            byte option = bag.selectedOption;
            StartTest.press(StartTest.DOWN);
            StartTest.await("the option to move", () -> bag.selectedOption != option);
        }
        // an entry id without its '&' part is listed by the whole id
        bag.selectedEntry.command = bag.selectedEntry.command.substring(0, bag.selectedEntry.command.indexOf('&'));
        StartTest.press(StartTest.FIRE);
        // the client's price rule: the start price may not be above the buyout
        AccountTest.submitForm("500", "100");
        // 500 above 100 is refused by the client itself. Nothing is sent, so the server's list
        // stays empty.
        SecurityTest.refused(GameTextResources.tradeWarnings[2]);
        AccountTest.submitForm("100", "500");
        AccountTest.awaitTextBox("Đã đăng bán Bình máu nhỏ");
        // Only the second form reached the server.
        assertEquals(1, server.listed.size());
        StartTest.press(StartTest.FIRE);
        StartTest.await("no text box", () -> !GameCanvas.textBoxOpen);
        back(StartTest.RIGHT_SOFT);
    }

    @Test(timeout = 30000)
    public void j_settingsAreSavedAndTheServerCanSetOne() throws Throwable {
        GameCanvas.instance.handleCommand("S:13800", null);    // Menu > Nhân vật > Thiết lập: 3800
        AccountTest.awaitState(2);
        // At most 30 presses up to reach the first row.
        for (int i = 0; i < 30 && GameCanvas.instance.selectedIndex != 0; i++) {
            int row = GameCanvas.instance.selectedIndex;
            StartTest.press(StartTest.UP);
            StartTest.await("the cursor to move", () -> GameCanvas.instance.selectedIndex != row);
        }
        // the first row, PK mode, stays at peace below level 21; the fourth one (minimap) steps on
        byte before = GameSettings.settingBytes[4];
        // PK mode stays at peace below level 21, so RIGHT on row 0 leaves it at 0, as the assert
        // below checks.
        StartTest.press(StartTest.RIGHT);
        for (int i = 0; i < 3; i++) {
            StartTest.press(StartTest.DOWN);
        }
        StartTest.press(StartTest.RIGHT);
        StartTest.await("the fourth setting to step on", () -> GameSettings.settingBytes[4] != before);
        assertEquals(3, GameCanvas.instance.selectedIndex);
        // As these asserts take it, row n is kept in settingBytes[n + 1]: the PK row in byte 1 and
        // the minimap row in byte 4.
        assertEquals(0, GameSettings.settingBytes[1]);
        byte chosen = GameSettings.settingBytes[4];
        StartTest.press(StartTest.FIRE);
        AccountTest.awaitTextBox("Đã lưu thiết lập");
        // The server stores the packed settings from 3801. Nonzero shows the save reached it.
        assertNotEquals(0L, hero.settings);
        StartTest.press(StartTest.FIRE);
        AccountTest.awaitState(4);

        assertTrue(server.setSetting("Binh", 6, 1));
        // setSetting only queues 3802. The client gets it with the reply to its next frame, hence
        // the wait.
        StartTest.await("the setting from 3802", () -> GameSettings.settingBytes[6] == 1);
        // Setting 6 from the server must leave the minimap choice made above unchanged.
        assertEquals(chosen, GameSettings.settingBytes[4]);
    }

    @Test(timeout = 30000)
    public void k_probesAreAnsweredWithTheClientsOwnValues() throws Throwable {
        Map<String, String> probes = server.probes("Binh");
        // The server probes once per session, when the hero enters the world. The default applies
        // when the property is not set.
        assertEquals(System.getProperty("microedition.platform", "MicroEmulator-2.0"), probes.get("9200:1"));
        assertEquals("true", probes.get("9201:2"));
        assertTrue(Long.parseLong(probes.get("9202:0")) > 0);
        assertTrue(probes.get("9206").startsWith("fps="));
    }

    @Test(timeout = 30000)
    public void l_trafficStatisticsCountTheFramesBothWays() throws Throwable {
        int sent = GameSettings.sessionBytesSent;
        int received = GameSettings.sessionBytesReceived;
        GameCanvas.instance.handleCommand("S:15940", null);
        int pageBytes = page("Đặc quyền Vip").description.length();
        assertTrue(GameSettings.sessionBytesSent > sent);
        // The counters grow by whole frames, so they exceed the page text's length by at least the
        // frame headers.
        assertTrue(GameSettings.sessionBytesReceived > received + pageBytes);
        back(StartTest.RIGHT_SOFT);
        GameCanvas.instance.handleCommand("L:41", null);    // Menu > Hỗ trợ > Thống kê lưu lượng
        AccountTest.awaitState(41);
        back(StartTest.RIGHT_SOFT);
    }

    @Test(timeout = 30000)
    public void m_shopBuysAndSellsForGold() throws Throwable {
        GameCanvas.instance.handleCommand("S:13300&1", null);    // the village shop (3300)
        AccountTest.awaitState(39);
        int gold = hero.money;
        // The shop's 2307 brings the gold, so the display must match hero.money before buying.
        StartTest.await("the gold (2307)", () -> GameCanvas.instance.goldAmount == gold);
        // the first goods cell "Bình máu nhỏ": its option "Mua", quantity 2, yes
        StartTest.press(StartTest.LEFT_SOFT);
        StartTest.press(StartTest.FIRE);
        StartTest.press('2');
        StartTest.press(StartTest.LEFT_SOFT);
        AccountTest.awaitTextBox("Mua hay không[Bình máu nhỏ|00]2 Cái, bạn sẽ mất tiền100Ngân lượng?");
        StartTest.press(StartTest.LEFT_SOFT);
        AccountTest.awaitTextBox("Đã mua 2 Bình máu nhỏ, tốn 100 Ngân lượng");
        assertEquals(gold - 100, hero.money);
        StartTest.await("the gold (2307)", () -> GameCanvas.instance.goldAmount == gold - 100);
        StartTest.press(StartTest.FIRE);
        StartTest.await("no text box", () -> !GameCanvas.textBoxOpen);
        // down to the bag's first cell: its option "Bán", one of it, yes
        GameCanvas shop = GameCanvas.instance;
        // Goods rows are ceil(cells / cellsPerRow), but never fewer than minRows. For example, 5
        // goods at 4 per row give (5 + 3) / 4 = 2 rows. The bag's first row follows them.
        int goodsRows = Math.max(shop.painter.minRows, (shop.cellValues.length + shop.painter.cellsPerRow - 1) / shop.painter.cellsPerRow);
        for (int i = 0; i < 10 && shop.cursorRow < goodsRows; i++) {
            int row = shop.cursorRow;
            StartTest.press(StartTest.DOWN);
            StartTest.await("the cursor to move", () -> shop.cursorRow != row);
        }
        assertEquals(goodsRows, shop.cursorRow);
        StartTest.press(StartTest.LEFT_SOFT);
        StartTest.press(StartTest.FIRE);
        // An amount is asked only for some items, so both paths are handled.
        StartTest.await("the amount prompt or the question", () -> GameCanvas.awaitingAmount || GameCanvas.textBoxOpen);
        if (GameCanvas.awaitingAmount) {
            StartTest.press('1');
            StartTest.press(StartTest.LEFT_SOFT);
        }
        AccountTest.awaitTextBox("có bán không");
        StartTest.press(StartTest.LEFT_SOFT);
        AccountTest.awaitTextBox("Đã bán 1 ");
        // The server pays half the template price per item, so the gold rises again after selling.
        assertTrue(hero.money > gold - 100);
        StartTest.await("the gold (2307)", () -> GameCanvas.instance.goldAmount == hero.money);
        StartTest.press(StartTest.FIRE);
        StartTest.await("no text box", () -> !GameCanvas.textBoxOpen);
        back(StartTest.RIGHT_SOFT);
    }

    @Test(timeout = 30000)
    public void n_guildCreatedFromItsQuestionAndForm() throws Throwable {
        int gold = hero.money;
        GameCanvas.instance.handleCommand("S:13480", null);    // Menu > Bang phái > Lập bang: 3480, yes, FormScreen 10
        AccountTest.awaitTextBox("Bạn có muốn lập bang không?");
        StartTest.press(StartTest.LEFT_SOFT);
        AccountTest.submitForm("Rong");
        AccountTest.awaitTextBox("Lập bang Rong thành công");
        assertEquals("Rong", hero.guild.name);
        // GameServer.GUILD_COST is 1000.
        assertEquals(gold - GameServer.GUILD_COST, hero.money);
        StartTest.await("the gold (2307)", () -> GameCanvas.instance.goldAmount == gold - GameServer.GUILD_COST);
        back(StartTest.FIRE);
    }

    @Test(timeout = 30000)
    public void o_skillRefusedByTheClientBeforeItIsCoolAndWithoutEnoughMp() throws Throwable {
        // hotkey 1: the skill "Kiếm khí", 20 MP, cool again after 3 s
        StartTest.press('1');
        // The wait also requires that the cast has finished, so the second press is judged by the
        // cooldown.
        StartTest.await("the skill's cooldown", () -> GameCanvas.instance.keyCooldownsLeft[0] > 0 && !GameCanvas.world.isCasting());
        GameCanvas.instance.noticeLines = null;
        StartTest.press('1');
        StartTest.await("the notice", () -> GameCanvas.instance.noticeLines != null);
        // This is the client's own text, not the server's, which shows the press was refused
        // before anything was sent.
        assertEquals(nfc(GameTextResources.skillErrors[1]), nfc(String.join("", GameCanvas.instance.noticeLines)));
        // The client learns the new MP only from the next 3004, which comes with the 5 s
        // regeneration (+5 MP).
        synchronized (server) {
            hero.mp = 0;
        }
        // the stand-in's regeneration (3004, every 5 s) brings the low MP
        StartTest.await("the MP (3004)", () -> GameCanvas.world.mana < 20);
        GameCanvas.instance.noticeLines = null;
        StartTest.press('1');
        StartTest.await("the notice", () -> GameCanvas.instance.noticeLines != null);
        assertEquals(nfc("Điểm pháp lực không đủ!"), nfc(String.join("", GameCanvas.instance.noticeLines)));
        // Even after a further regeneration, MP is still below the 20 that the skill costs.
        assertTrue(GameCanvas.world.mana < 20);
    }

    @Test(timeout = 30000)
    public void p_deathAsksToReviveAndRevivesInPlace() throws Throwable {
        // status is pushed here because setting hp alone would not reach the client until another
        // 3004 is sent.
        synchronized (server) {
            hero.hp = 0;
            server.push(hero, 3004, server.status(hero));
        }
        AccountTest.awaitTextBox("Bạn đã bị chết. Bạn có xác nhận muốn phục hồi tại chỗ không?");
        StartTest.press(StartTest.LEFT_SOFT);    // yes: T:12113&0&1
        // Reviving resends the map (2200), so loading must also be finished before the next test.
        StartTest.await("the revived hero (2200, 3004)", () -> !GameCanvas.world.isDead()
                && GameCanvas.world.health > 0 && !DataLoader.loading);
        assertTrue(hero.hp > 0 && hero.hp < hero.maxHp);    // in place: half the HP (the cemetery gives it all)
        AccountTest.awaitState(4);
        StartTest.await("no text box", () -> !GameCanvas.textBoxOpen);
    }

    @Test(timeout = 30000)
    public void q_chatLinesWithEmoteIconsKeepToTheirWidth() throws Throwable {
        int messages = GameCanvas.instance.chatPanel.messageLists[2].size();
        GameCanvas.instance.handleCommand("L:114", "3");
        // Eighteen emote codes make the message wider than one chat line, so it must wrap.
        AccountTest.submitForm("cuoi #301#301#301#301#301#301#301#301#301#301#301#301#301#301#301#301#301#301");
        StartTest.await("the message in the world tab", () -> GameCanvas.instance.chatPanel.messageLists[2].size() > messages);
        ChatMessage message = (ChatMessage) GameCanvas.instance.chatPanel.messageLists[2].firstElement();    // the newest
        assertTrue(message.lines.length > 1);
        for (String line : message.lines) {
            // Every wrapped line must fit the chat width. The line is passed so a failure shows
            // which one.
            assertTrue(line, PathFinder.stringWidth(line) <= UiPainter.chatLineWidth);
        }
    }

    /**
     * Named z_ to run last, since the team stays. leave() closes the "Bạn đã rời đội" box that
     * this can cause.
     */
    @Test(timeout = 30000)
    public void z_teamInvitationAcceptedMakesATeam() throws Throwable {
        // a second player on map 1, through the stand-in's packet handling as its client would, invites Binh
        GameServer.Reply ignored = new GameServer.Reply();
        GameServer.Session cuong = AccountTest.secondPlayer(server, "tester04", "secret4", "Cuong");
        synchronized (server) {
            // Called under the server's lock, as handleFrame does. The sender's own reply is
            // dropped; only the invitation pushed to Binh matters.
            server.handlePacket(cuong, 2206, AccountTest.body("S:12903&0&" + hero.id), ignored, false);
        }
        AccountTest.awaitTextBox("Cuong mời bạn lập đội");
        StartTest.press(StartTest.LEFT_SOFT);
        StartTest.await("the team list (2306)", () -> GameCanvas.instance.teamSize == 2);
        assertEquals(2, hero.team.members.size());
        // The inviter founded the team and is its first member, and memberNames starts with that
        // member.
        assertEquals("Cuong", GameCanvas.instance.memberNames[0]);
        GameCanvas.instance.handleCommand("S:12911", null);    // Menu > Đội ngũ > Thông tin đội
        assertEquals(2, page("Đội ngũ").entries.size());
        back(StartTest.RIGHT_SOFT);
    }
}
