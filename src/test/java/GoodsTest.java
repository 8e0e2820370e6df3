import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.IntSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/** Issue 9's jobs without a WorldTest test, by the client's keys: warehouse, enhance and the other upgrades, lucky draw, trade. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GoodsTest extends OrderedJobs {

    private static GameServer server;
    private static GameServer.Hero hero;
    private static GameServer.Goods goods;

    @BeforeClass
    public static void enterTheWorld() throws Throwable {
        server = StartTest.serve();
        hero = WorldTest.enter(server, "tester09", "secret9", "Dung");
        synchronized (server) {
            goods = server.goodsOf(hero);
        }
    }

    @AfterClass
    public static void stop() throws Exception {
        WorldTest.leave(server);
    }

    /** The texts a painter draws, as "colour:text", run on the event thread between the screen's own paints. */
    private static List<String> painted(Runnable painter) throws InterruptedException {
        List<String> texts = Collections.synchronizedList(new ArrayList<String>());
        J2SEMutableImage image = new J2SEMutableImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        Graphics recorder = new J2SEDisplayGraphics(((BufferedImage) image.getImage()).createGraphics(), image) {
            @Override
            public void drawString(String text, int x, int y, int anchor) {
                texts.add(Integer.toHexString(getColor() & 0xffffff) + ":" + text);
            }
        };
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(GameCanvas.gameApp).callSerially(() -> {
            Graphics screen = GameCanvas.graphics;
            GameCanvas.graphics = recorder;
            try {
                painter.run();
            } finally {
                GameCanvas.graphics = screen;
                done.countDown();
            }
        });
        done.await();
        return texts;
    }

    /** Presses the key and waits until the value read by the probe changes. */
    private static void move(int key, IntSupplier probe) throws InterruptedException {
        int before = probe.getAsInt();
        StartTest.press(key);
        StartTest.await("the cursor to move", () -> probe.getAsInt() != before);
    }

    /** Closes the stand-in's text box, staying on the screen under it. */
    private static void close(String text) throws InterruptedException {
        AccountTest.awaitTextBox(text);
        // the rest of the reply (the page after the text) is handled before the queue empties
        StartTest.await("the whole reply", () -> GameCanvas.messenger.inbox.isEmpty());
        StartTest.press(StartTest.FIRE);
        StartTest.await("no text box", () -> !GameCanvas.textBoxOpen);
    }

    @Test(timeout = 30000)
    public void a_warehouseTakesAndGivesBackABagItem() throws Throwable {
        GameCanvas game = GameCanvas.instance;
        int potion = goods.bag[0].id;
        game.handleCommand("S:16001", null);    // Menu > Nhân vật > Kho đồ: 2605 and 6001
        AccountTest.awaitState(300);
        assertEquals(0, game.cellValues.length);
        // down past the empty store rows to the bag's first cell "Bình máu nhỏ": its option "Gửi" (T:16002)
        for (int i = 0; i < 4; i++) {
            move(StartTest.DOWN, () -> game.cursorRow);
        }
        StartTest.press(StartTest.FIRE);
        StartTest.press(StartTest.FIRE);
        close("Đã gửi Bình máu nhỏ vào kho");
        assertNull(goods.bag[0]);
        assertEquals(potion, goods.store.get(0).id);
        assertEquals(potion, game.cellValues[0]);
        assertEquals(WorldTest.nfc("Bình máu nhỏ"), WorldTest.nfc(game.itemNames[0]));
        // back up to the store's first cell: its option "Lấy ra" (T:16003)
        for (int i = 0; i < 4; i++) {
            move(StartTest.UP, () -> game.cursorRow);
        }
        StartTest.press(StartTest.FIRE);
        StartTest.press(StartTest.FIRE);
        close("Đã lấy Bình máu nhỏ ra khỏi kho");
        assertTrue(goods.store.isEmpty());
        assertEquals(potion, goods.bag[0].id);
        assertEquals(0, game.cellValues.length);
        assertEquals(potion, game.items[0].id);
        WorldTest.back(StartTest.RIGHT_SOFT);
    }

    @Test(timeout = 30000)
    public void b_enhanceRaisesTheChosenEquipment() throws Throwable {
        GameCanvas game = GameCanvas.instance;
        GameServer.Item sword = goods.bag[1];
        int gold = hero.money;
        game.handleCommand("S:13400&54", null);    // the smith's page (3400), its "Cường hóa": 2222 to state 54
        AccountTest.awaitState(54);
        for (int i = 0; i < 5 && game.selectedIndex != 2; i++) {
            move(StartTest.DOWN, () -> game.selectedIndex);
        }
        // the third row runs the enhance: with no equipment added the client refuses and goes back to the first row
        game.noticeLines = null;
        StartTest.press(StartTest.FIRE);
        StartTest.await("the notice", () -> game.noticeLines != null);
        assertEquals(WorldTest.nfc("Hãy thêm trang bị"), WorldTest.nfc(String.join("", game.noticeLines)));
        assertEquals(0, game.selectedIndex);
        // the first row's picker (T:13406&1) lists the bag's equipment: the first cell "Kiếm sắt", its option "Thêm" (T:13407)
        StartTest.press(StartTest.FIRE);
        StartTest.await("the bag picker (2605)", () -> GameCanvas.battleMode && !GameCanvas.busy);
        assertEquals(sword.id, game.items[game.cursorRow * game.painter.columns + game.colIndex].id);
        StartTest.press(StartTest.FIRE);
        StartTest.press(StartTest.FIRE);
        StartTest.await("the enhance page (3407)", () -> !GameCanvas.battleMode && game.cellValues[0] == sword.id);
        assertEquals(WorldTest.nfc("Kiếm sắt → +1"), WorldTest.nfc(game.pendingCommand));
        // the second row, the one the handler runs for the charm, is the charm's (in the highlight's colour), not the stone's
        move(StartTest.DOWN, () -> game.selectedIndex);
        String highlight = Integer.toHexString(UiPainter.ACCENT_COLOR) + ":";
        List<String> texts = painted(game.painter::paintEnhancePage);
        assertTrue(texts.contains(highlight + GameTextResources.enhanceHints[0][2]));
        assertFalse(texts.contains(highlight + game.itemNames[1]));
        move(StartTest.DOWN, () -> game.selectedIndex);
        StartTest.press(StartTest.FIRE);    // T:13408 with the item and no charm
        close("Cường hóa thành công: Kiếm sắt +1");
        assertEquals(1, sword.plus);
        assertEquals(gold - 100, hero.money);
        assertEquals(WorldTest.nfc("Kiếm sắt +1"), WorldTest.nfc(game.itemNames[0]));
        WorldTest.back(StartTest.RIGHT_SOFT);
    }

    @Test(timeout = 30000)
    public void c_luckyDrawSpinsAndThePrizeIsClaimed() throws Throwable {
        GameCanvas game = GameCanvas.instance;
        game.handleCommand("L:271", null);    // Menu > Hỗ trợ > Rút thưởng
        AccountTest.awaitState(271);
        // FIRE asks for the prizes (T:15303); 5303 starts the spin, which sends the slot it stops on (T:15300)
        StartTest.press(StartTest.FIRE);
        AccountTest.awaitTextBox("Chúc mừng, bạn rút được 1");
        int prize = goods.drawSlot;
        String name = GameServer.TPL_NAME[prize];
        assertTrue(AccountTest.shown().contains(WorldTest.nfc(name).replace(" ", "")));
        assertEquals(WorldTest.nfc(name), WorldTest.nfc(game.itemNames[0]));
        int had = server.countOf(goods, prize);
        StartTest.press(StartTest.FIRE);
        StartTest.await("no text box", () -> !GameCanvas.textBoxOpen);
        StartTest.press(StartTest.RIGHT_SOFT);    // "Nhận": T:15302
        close("Đã nhận 1 " + name);
        assertEquals(had + 1, server.countOf(goods, prize));
        assertFalse(GameCanvas.autoMove || GameCanvas.flagRaised);
        WorldTest.back(StartTest.RIGHT_SOFT);
    }

    @Test(timeout = 30000)
    public void d_tradeSwapsTheLockedOffers() throws Throwable {
        GameCanvas game = GameCanvas.instance;
        // a second player on map 1, through the stand-in's packet handling as its client would
        GameServer.Reply ignored = new GameServer.Reply();
        GameServer.Session em = AccountTest.secondPlayer(server, "tester90", "secret90", "Em");
        GameServer.Hero other = em.hero;
        GameServer.Goods theirs = server.goodsOf(other);
        int gold = hero.money;
        int potions = goods.bag[0].count;    // 5, or 6 when the lucky draw gave one
        // Em's menu (FIRE on the targeted player), its fourth entry "Giao dịch": T:13101&0; Em accepts (T:13101&1)
        StartTest.await("Em to appear (2401)", () -> GameCanvas.playerTable.get("" + other.id) != null);
        WorldTest.target(1, other.id);
        StartTest.press(StartTest.FIRE);
        for (int i = 0; i < 3; i++) {
            StartTest.press(StartTest.DOWN);
        }
        StartTest.press(StartTest.FIRE);
        StartTest.await("the invitation", () -> theirs.askedBy == hero);
        synchronized (server) {
            server.handlePacket(em, 2206, AccountTest.body("S:13101&1&" + hero.id), ignored, false);
        }
        AccountTest.awaitState(35);
        assertEquals("Em", game.nameLabel);
        // from the money row down to the bag's first cell: FIRE puts its "Bình máu nhỏ" in the first trade slot
        for (int i = 0; i < 12 && game.cursorRow != 0; i++) {
            move(StartTest.DOWN, () -> game.cursorRow);
        }
        for (int i = 0; i < 4; i++) {
            move(StartTest.DOWN, () -> game.cursorRow);
        }
        StartTest.press(StartTest.FIRE);
        StartTest.await("the trade slot", () -> game.slotCounts[0] == goods.bag[0].id);
        // their count is drawn in the trade slot and no longer on the bag cell
        assertEquals(potions, game.slotValues[0]);
        assertEquals(1, Collections.frequency(painted(game.painter::drawTwoColumnPanel), "0:" + potions));
        // the options' last entry "Giao dịch" is refused by the client before both sides locked; "Khóa" sends 3102
        game.noticeLines = null;
        StartTest.press(StartTest.LEFT_SOFT);
        StartTest.press(StartTest.UP);
        StartTest.press(StartTest.FIRE);
        StartTest.await("the notice", () -> game.noticeLines != null);
        assertTrue(WorldTest.nfc(String.join("", game.noticeLines)).startsWith(WorldTest.nfc("Chỉ sau khi 2 bên đều khóa giao dịch")));
        StartTest.press(StartTest.LEFT_SOFT);
        for (int i = 0; i < 3; i++) {
            StartTest.press(StartTest.DOWN);
        }
        StartTest.press(StartTest.FIRE);
        StartTest.await("our lock (3102)", () -> goods.locked && game.tradeLocks == 1);
        // Em offers 300 Ngân lượng and locks (3102): both sides locked, then "Giao dịch" (3103) and Em's confirmation
        synchronized (server) {
            server.handlePacket(em, 3102, AccountTest.body((byte) 1, 300, 0, 0, 0, 0, 0, 0, 0), ignored, false);
        }
        StartTest.await("Em's lock (3102)", () -> game.tradeLocks == 11 && game.moneyAmounts[1] == 300);
        StartTest.press(StartTest.LEFT_SOFT);
        StartTest.press(StartTest.UP);
        StartTest.press(StartTest.FIRE);
        StartTest.await("our confirmation", () -> goods.confirmed);
        synchronized (server) {
            server.handlePacket(em, 3103, AccountTest.body((byte) 1), ignored, false);
        }
        AccountTest.awaitTextBox("Giao dịch thành công, nhận được: 300 Ngân lượng");
        assertEquals(gold + 300, hero.money);
        assertEquals(0, server.countOf(goods, 0));
        assertEquals(5 + potions, server.countOf(theirs, 0));
        StartTest.await("the gold (2307)", () -> game.goldAmount == gold + 300);
        WorldTest.back(StartTest.FIRE);
    }

    /** On an upgrade screen's first row, adds the bag's first equipment "Kiếm sắt" from the row's picker. */
    private static GameServer.Item addSword() throws Throwable {
        GameCanvas game = GameCanvas.instance;
        GameServer.Item sword = goods.bag[1];
        StartTest.press(StartTest.FIRE);
        StartTest.await("the bag picker (2605)", () -> GameCanvas.battleMode && !GameCanvas.busy);
        assertEquals(sword.id, game.items[0].id);
        StartTest.press(StartTest.FIRE);
        StartTest.press(StartTest.FIRE);    // its option "Thêm"
        StartTest.await("the screen's data", () -> !GameCanvas.battleMode && game.cellValues[0] == sword.id);
        return sword;
    }

    @Test(timeout = 30000)
    public void e_inlayFillsAnEmptyGemSlotAndOpensALockedOne() throws Throwable {
        GameCanvas game = GameCanvas.instance;
        synchronized (server) {
            server.give(goods, 5, 1);    // a "Ngọc khảm"
        }
        int gold = hero.money;
        game.handleCommand("S:13400&57", null);    // the smith's "Khảm nạm": state 57
        AccountTest.awaitState(57);
        if (game.selectedIndex != 0) {
            move(StartTest.DOWN, () -> game.selectedIndex);    // UP and DOWN go between the equipment and the gems
        }
        GameServer.Item sword = addSword();
        // the first gem slot is empty: its picker lists the gems (T:13406&4), the option "Khảm nạm" sends T:13402
        move(StartTest.DOWN, () -> game.selectedIndex);
        StartTest.press(StartTest.FIRE);
        StartTest.await("the gem picker (2605)", () -> GameCanvas.battleMode && !GameCanvas.busy);
        StartTest.press(StartTest.FIRE);
        StartTest.press(StartTest.FIRE);
        close("Khảm nạm thành công vào lỗ 1");
        assertEquals(6, sword.gems[0]);
        assertEquals(WorldTest.nfc("Ngọc khảm"), WorldTest.nfc(game.itemNames[1]));
        // the third slot is locked: FIRE opens it (T:13403)
        move(StartTest.RIGHT, () -> game.selectedIndex);
        move(StartTest.RIGHT, () -> game.selectedIndex);
        assertEquals(-1, game.cellValues[3]);
        StartTest.press(StartTest.FIRE);
        close("Đã mở lỗ 3");
        assertEquals(0, sword.gems[2]);
        assertEquals(0, game.cellValues[3]);
        assertEquals(gold - 200, hero.money);
        WorldTest.back(StartTest.RIGHT_SOFT);
    }

    @Test(timeout = 30000)
    public void f_temperOpensALineThenTempersIt() throws Throwable {
        GameCanvas game = GameCanvas.instance;
        int gold = hero.money;
        game.handleCommand("S:13400&58", null);    // the smith's "Tôi luyện": state 58, its first FIRE opens the picker
        AccountTest.awaitState(58);
        GameServer.Item sword = addSword();
        for (int i = 0; i < 6 && game.selectedIndex != 2; i++) {
            move(StartTest.DOWN, () -> game.selectedIndex);
        }
        // the client tells a line's state by the stand-in's text: "Có thể mở" opens it (T:13463&0&2), an open one is tempered (&3)
        assertEquals(GameTextResources.unlockStates[1], game.itemNames[2]);
        StartTest.press(StartTest.FIRE);
        close("Đã mở dòng tôi luyện 2");
        assertEquals(WorldTest.nfc("Chưa tôi luyện"), WorldTest.nfc(game.itemNames[2]));
        StartTest.press(StartTest.FIRE);
        close("Tôi luyện dòng 2:");
        assertFalse(sword.temper[1].isEmpty());
        assertEquals(WorldTest.nfc(sword.temper[1]), WorldTest.nfc(game.itemNames[2]));
        assertEquals(gold - 600, hero.money);
        WorldTest.back(StartTest.RIGHT_SOFT);
    }

    @Test(timeout = 30000)
    public void g_transferMovesTheMaterialsLevelToTheTarget() throws Throwable {
        GameCanvas game = GameCanvas.instance;
        GameServer.Item sword = goods.bag[1];
        GameServer.Item armour = goods.bag[2];
        int gold = hero.money;
        game.handleCommand("S:13400&56", null);    // the smith's "Luyện hóa": state 56
        AccountTest.awaitState(56);
        // the third row (T:16000&0&2) is refused by the client without both items
        for (int i = 0; i < 6 && game.selectedIndex != 2; i++) {
            move(StartTest.DOWN, () -> game.selectedIndex);
        }
        game.noticeLines = null;
        StartTest.press(StartTest.FIRE);
        StartTest.await("the notice", () -> game.noticeLines != null);
        assertEquals(WorldTest.nfc(GameTextResources.upgradeErrors[2]), WorldTest.nfc(String.join("", game.noticeLines)));
        // the first row's picker: the second cell "Áo vải" is the target; the second row's: "Kiếm sắt +1" the material
        move(StartTest.DOWN, () -> game.selectedIndex);
        StartTest.press(StartTest.FIRE);
        StartTest.await("the bag picker (2605)", () -> GameCanvas.battleMode && !GameCanvas.busy);
        move(StartTest.RIGHT, () -> game.colIndex);
        StartTest.press(StartTest.FIRE);
        StartTest.press(StartTest.FIRE);
        StartTest.await("the target (6000)", () -> !GameCanvas.battleMode && game.cellValues[0] == armour.id);
        move(StartTest.DOWN, () -> game.selectedIndex);
        StartTest.press(StartTest.FIRE);
        StartTest.await("the material picker (2605)", () -> GameCanvas.battleMode && !GameCanvas.busy);
        move(StartTest.LEFT, () -> game.colIndex);    // the picker keeps the last one's cursor
        StartTest.press(StartTest.FIRE);
        StartTest.press(StartTest.FIRE);
        StartTest.await("the material (6000)", () -> !GameCanvas.battleMode && game.cellValues[1] == sword.id);
        move(StartTest.DOWN, () -> game.selectedIndex);
        StartTest.press(StartTest.FIRE);
        close("Luyện hóa thành công: Áo vải +1, Kiếm sắt đã mất đi");
        assertEquals(1, armour.plus);
        assertEquals(-1, GameServer.bagIndex(goods, sword.id));
        assertEquals(gold - 300, hero.money);
        WorldTest.back(StartTest.RIGHT_SOFT);
    }
}
