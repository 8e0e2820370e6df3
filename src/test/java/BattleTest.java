import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.function.IntSupplier;

import javax.microedition.lcdui.Alert;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Issue 10's jobs not in WorldTest: hotkeys, auto fight, gathering, attribute points, rename, spirit and mount. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest extends OrderedJobs {

    private static GameServer server;
    private static GameServer.Hero hero;

    @BeforeClass
    public static void enterTheWorld() throws Throwable {
        server = StartTest.serve();
        hero = WorldTest.enter(server, "tester10", "secret10", "Chien");
    }

    @AfterClass
    public static void stop() throws Exception {
        WorldTest.leave(server);
    }

    private static GameServer.Fight fight() {
        synchronized (server) {
            return server.fight(hero);
        }
    }

    /** Presses the key until the value reaches the wanted one (a cursor that wraps round). */
    private static void step(int key, IntSupplier value, int wanted) throws InterruptedException {
        for (int i = 0; i < 12 && value.getAsInt() != wanted; i++) {
            int before = value.getAsInt();
            StartTest.press(key);
            StartTest.await("the cursor to move", () -> value.getAsInt() != before);
        }
        assertEquals(wanted, value.getAsInt());
    }

    @Test(timeout = 30000)
    public void a_hotkeySetFromTheKeySettingsUsesItsItem() throws Throwable {
        GameCanvas game = GameCanvas.instance;
        game.handleCommand("L:40", null);    // Menu > Nhân vật > Phím tắt
        AccountTest.awaitState(40);
        // first bank, key 4 (slot 3, empty); its option "Thiết lập vật phẩm" lists the bag's items (T:13451&2, 3451)
        step(StartTest.DOWN, () -> game.selectedIndex, 0);
        step(StartTest.RIGHT, () -> game.itemCount, 3);
        StartTest.press(StartTest.FIRE);
        StartTest.press(StartTest.DOWN);
        StartTest.press(StartTest.FIRE);
        StartTest.await("the item list (3451)", () -> game.listMode == 2 && game.items.length == 1);
        StartTest.press(StartTest.FIRE);    // the potion: 3452
        StartTest.await("the key (3452)", () -> game.listMode == 0 && game.keyIds[3] == 1);
        assertEquals(1, fight().keys[3][0]);
        assertEquals(WorldTest.nfc("Bình máu nhỏ"), WorldTest.nfc(game.slotNames[3]));
        WorldTest.back(StartTest.RIGHT_SOFT);

        // with full HP the client keeps the potion
        GameCanvas.instance.noticeLines = null;
        StartTest.press('4');
        StartTest.await("the notice", () -> GameCanvas.instance.noticeLines != null);
        assertTrue(notice().contains(WorldTest.nfc(GameTextResources.itemErrors[2]).replace(" ", "")));
        synchronized (server) {
            hero.hp = 10;
            server.push(hero, 3004, server.status(hero));
        }
        StartTest.await("the low HP (3004)", () -> GameCanvas.world.health < 20);
        StartTest.press('4');    // 3453
        StartTest.await("the potion's count on the key (3452)", () -> game.attacks[3] == 4);
        StartTest.await("the HP (3004)", () -> GameCanvas.world.health >= 60);
        assertEquals(4, fight().potions);
    }

    /** The notice on screen, without the wrapping's spaces. */
    private static String notice() {
        return WorldTest.nfc(String.join("", GameCanvas.instance.noticeLines)).replace(" ", "");
    }

    @Test(timeout = 30000)
    public void b_autoFightStartsAndAnArrowStopsItVipOptionRefused() throws Throwable {
        StartTest.press('#');    // 2134
        AccountTest.awaitState(320);
        AutoFightSettings auto = GameCanvas.instance.autoFightSettings;
        // the sixth setting below the monster kinds, "Tự động sửa", is for VIP only
        step(StartTest.DOWN, () -> auto.cursor, 6 + auto.monsterNames.length + 5);
        GameCanvas.instance.noticeLines = null;
        byte before = auto.autoOptions[5];
        StartTest.press(StartTest.RIGHT);
        StartTest.await("the notice", () -> GameCanvas.instance.noticeLines != null);
        assertTrue(notice().startsWith(WorldTest.nfc("Xin lỗi, bạn không phải là vip,").replace(" ", "")));
        assertEquals(before, auto.autoOptions[5]);

        // start: 2130 with the settings; the window's '#' is let go as '3', so MicroEmulator sends
        // the next '#' as a repeat
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyRepeated('#');
        display.keyReleased('3');
        AccountTest.awaitState(4);
        StartTest.await("auto fight on (3004 flag 11)", () -> GameCanvas.world.hasFlag(11));
        assertTrue(fight().auto);
        StartTest.press(StartTest.LEFT);    // any arrow: 2131
        StartTest.await("auto fight off (3004)", () -> !GameCanvas.world.hasFlag(11));
        assertFalse(fight().auto);
        // a frame's request for the next target (2135), sent while flag 11 was still set, comes after the 2131
        ByteArrayOutputStream late = GameCanvas.messenger.beginPacket(2135);
        auto.save(late);
        GameCanvas.messenger.sendPacket(late);
        Thread.sleep(1500);
        assertFalse(fight().auto);
        assertFalse(GameCanvas.world.hasFlag(11));
    }

    @Test(timeout = 30000)
    public void c_gatheringTakesTheResourcePoint() throws Throwable {
        GameServer.Node herb = server.nodesOf(1).get(0);    // "Cây thuốc", tile (4, 7): the hero next to it
        StartTest.await("the hero to stand (the auto fight's last walk)", () -> GameCanvas.world.state == 0);
        GameCanvas.world.placeAt((short) (4 * 16 + 8 + 12), (short) (7 * 16 + 16));
        WorldTest.target(5, herb.id);
        ItemDrop point = (ItemDrop) GameCanvas.instance.mapItems.stream()
                .filter(p -> ((ItemDrop) p).itemId == herb.id).findFirst().get();    // from 2308
        StartTest.press(StartTest.FIRE);    // 3512 and the progress bar
        StartTest.await("the progress bar", () -> GameCanvas.progressLength > 0 && GameCanvas.progressTicks < GameCanvas.progressLength);
        StartTest.await("the stand-in to take the point", () -> herb.respawnAt > 0);
        StartTest.await("the point to go (3513)", () -> !point.visible);
        AccountTest.awaitState(4);
    }

    @Test(timeout = 30000)
    public void d_attributePointsAreDistributedAndSaved() throws Throwable {
        GameCanvas.instance.handleCommand("S:12107", null);    // Menu > Nhân vật > Thuộc tính: 2107, state 30
        AccountTest.awaitState(30);
        GameMenu attributes = GameCanvas.instance.gameMenu;
        assertEquals(5, attributes.basePoints[4]);
        // "Phối điểm", two points to the first attribute, save: yes
        StartTest.press(StartTest.FIRE);
        StartTest.press(StartTest.FIRE);
        StartTest.press(StartTest.RIGHT);
        StartTest.press(StartTest.RIGHT);
        StartTest.press(StartTest.FIRE);
        AccountTest.awaitTextBox("Lưu điểm thuộc tính hay không?");
        StartTest.press(StartTest.LEFT_SOFT);    // 2114
        AccountTest.awaitTextBox("Đã lưu điểm thuộc tính");
        assertEquals(2, fight().attrs[0]);
        StartTest.await("the points left (2107)", () -> attributes.basePoints[4] == 3);
        assertEquals(12, attributes.basePoints[0]);
        StartTest.press(StartTest.FIRE);
        StartTest.await("no text box", () -> !GameCanvas.textBoxOpen);
        GameCanvas.instance.resetGame();
    }

    @Test(timeout = 30000)
    public void e_renameRefusesUnlikeNamesAndTakesTheNewOne() throws Throwable {
        GameCanvas.instance.handleCommand("L:116", null);    // Menu > Nhân vật > Đổi tên: FormScreen 5
        AccountTest.submitForm("Kiem", "Kiam");
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        StartTest.await("the alert", () -> display.getCurrent() instanceof Alert);
        Alert alert = (Alert) display.getCurrent();
        assertEquals(GameTextResources.nickErrors[3], alert.getString());
        display.commandAction(Alert.DISMISS_COMMAND, alert);
        AccountTest.submitForm("Kiem", "Kiem");    // T:12103&Kiem
        AccountTest.awaitTextBox("Đổi tên thành công: Kiem");
        assertEquals("Kiem", hero.name);
        StartTest.await("the new name (2307)", () -> "Kiem".equals(GameCanvas.world.effectName));
        WorldTest.back(StartTest.FIRE);
    }

    @Test(timeout = 30000)
    public void f_spiritPointsAreDistributed() throws Throwable {
        GameCanvas.instance.handleCommand("S:14500", null);    // Menu > Nhân vật > Linh khí
        WorldTest.page("Danh sách linh khí");
        GameCanvas.instance.handleCommand("S:14501", null);    // its button "Thuộc tính": 4501, state 60
        AccountTest.awaitState(60);
        assertEquals(4, GameCanvas.instance.cellCosts[0]);
        // on the spirit: "Phối điểm", one point to the first attribute, "Lưu" (4506)
        StartTest.press(StartTest.FIRE);
        StartTest.press(StartTest.DOWN);
        StartTest.press(StartTest.FIRE);
        StartTest.press(StartTest.RIGHT);
        StartTest.press(StartTest.FIRE);
        StartTest.press(StartTest.FIRE);
        AccountTest.awaitTextBox("Đã phối điểm linh khí");
        assertEquals(1, fight().spiritPoints[1]);
        assertEquals(3, GameCanvas.instance.cellCosts[0]);
        assertEquals(1, GameCanvas.instance.gameMenu.basePoints[0]);
        StartTest.press(StartTest.FIRE);
        GameCanvas.instance.resetGame();
    }

    @Test(timeout = 30000)
    public void g_getOffTheMount() throws Throwable {
        // the quick menu's page "Hoạt động" (T:12230) carries "Lên ngựa" / "Xuống ngựa"
        GameCanvas.instance.handleCommand("S:14400&1", null);
        AccountTest.awaitTextBox("Đã lên ngựa");
        StartTest.await("the mount (2307)", () -> GameCanvas.world.mountLevel == 1);
        StartTest.press(StartTest.FIRE);
        GameCanvas.instance.handleCommand("S:14400&0", null);    // 4400
        StartTest.await("on foot (4400)", () -> GameCanvas.world.mountLevel == 0);
        AccountTest.awaitTextBox("Đã xuống ngựa");
        WorldTest.back(StartTest.FIRE);
    }

    @Test(timeout = 30000)
    public void h_outlawCannotAttackAPlayerAtPeaceBelowLevel21OutsideTheCity() throws Throwable {
        // two players at peace (settings 0), one of level 21, go to map 2 ("Ngoại thành", no city flag): T:13005&0&2
        GameServer.Reply ignored = new GameServer.Reply();
        GameServer.Session low = AccountTest.secondPlayer(server, "tester12", "secret12", "Dan");
        GameServer.Session high = AccountTest.secondPlayer(server, "tester13", "secret13", "Em");
        synchronized (server) {
            server.setLevel("Em", 21);
            for (GameServer.Session player : new GameServer.Session[] {low, high}) {
                server.handlePacket(player, 2206, AccountTest.body("S:13005&0&2"), ignored, false);
                server.handlePacket(player, 2201, AccountTest.body((byte) 1), ignored, false);
            }
            // Em six tiles below Dan, away from the monsters and resource points: '*' takes the nearest object
            server.handlePacket(high, 2204, AccountTest.body((short) low.hero.x, (short) (low.hero.y + 96), (byte) 0), ignored, false);
            server.setLevel(hero.name, 21);
        }
        StartTest.await("level 21 (2307)", () -> GameCanvas.world.level == 21);
        // the settings' first row, PK mode: two steps right to "Hành hung", saved (3801)
        GameCanvas game = GameCanvas.instance;
        game.handleCommand("S:13800", null);
        AccountTest.awaitState(2);
        step(StartTest.UP, () -> game.selectedIndex, 0);
        step(StartTest.RIGHT, () -> GameSettings.settingBytes[1], 2);
        StartTest.press(StartTest.FIRE);
        AccountTest.awaitTextBox("Đã lưu thiết lập");
        WorldTest.back(StartTest.FIRE);
        StartTest.await("outlaw (3004 flag 5)", () -> GameCanvas.world.hasFlag(5));
        game.handleCommand("S:13005&0&2", null);    // the world map's "Chuyển" to map 2
        StartTest.await("map 2", () -> GameCanvas.currentMapId == 2 && GameCanvas.gameState == 4 && !DataLoader.loading);

        // Dan (level 1) is refused by the client itself: the stand-in's own refusal would be a ticker line (2601)
        GameCanvas.world.placeAt((short) (low.hero.x - 20), (short) low.hero.y);
        WorldTest.target(1, low.hero.id);
        game.noticeLines = null;
        StartTest.press(StartTest.FIRE);
        StartTest.await("the notice", () -> game.noticeLines != null);
        assertEquals(WorldTest.nfc(GameTextResources.attackWarnings[4]).replace(" ", ""), notice());
        Thread.sleep(500);
        assertEquals(low.hero.maxHp, low.hero.hp);
        GameCanvas.world.placeAt((short) (high.hero.x - 20), (short) high.hero.y);
        WorldTest.target(1, high.hero.id);
        StartTest.press(StartTest.FIRE);    // 2501
        StartTest.await("the damage on the stand-in", () -> high.hero.hp < high.hero.maxHp);
        StartTest.press('1');    // a skill is used in "Hành hung" too
        StartTest.await("the skill's cooldown", () -> game.keyCooldownsLeft[0] > 0);
        StartTest.press(StartTest.LEFT);    // the attack goes on until the hero walks
        StartTest.await("the hero to stand", () -> GameCanvas.world.state == 0);
    }
}
