/*
 * Drives the client's loading sequence, with progress, status and the locked and loading flags
 * kept as static state that the rest of the game reads. request either runs a numbered step inline
 * through dispatch or hands it to a new LoadThread, which calls runStep. Step 0 builds the game
 * objects on first start, step 1 reads a map header from the stored stream, and step 4 passes the
 * stream to loadWorld, which reads monster types, monsters, NPCs and map objects. setProgress
 * keeps tick equal to progress, and checkTimeout lets tick run ahead of a stalled progress value
 * to arm an idle counter that ends the load with a message. The ready flag must be true before
 * step 1 runs, or that step does nothing.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class DataLoader
implements FontHolder {

    /**
     * Captured once when the class is initialised, so GameCanvas.instance must already be set by
     * then and later reassignments of it are not seen here.
     */
    private static GameCanvas game = GameCanvas.instance;
    /**
     * Idle counter: 0 means disarmed; checkTimeout arms it at 1 and then adds one per call until a
     * limit is passed.
     */
    static int idleTicks;
    /**
     * Step selector shared by dispatch and runStep: 0 start-up, 1 map header, 3 login, 4 world
     * data; -1 and 5 only adjust progress.
     */
    static byte loadStep;
    /**
     * Percent for the loading bar; setProgress keeps it at most 100, and LoadThread and runStep
     * also write it directly.
     */
    static byte progress;
    static boolean loading;
    /**
     * Step 1 reads the map header only while this is true and clears it afterwards, so each header
     * needs a fresh true.
     */
    static boolean ready;
    static String status;
    static String message;
    /**
     * Stream stored by the last dispatch call; the threaded path of request does not replace it,
     * so step 1 run on a LoadThread reads whatever dispatch stored last.
     */
    private static DataInputStream input;
    /**
     * Raised by 2 on every checkTimeout call; once it passes progress and reaches 100 the load
     * counts as stalled.
     */
    static short tick;
    /**
     * While set, threaded requests are refused; loadWorld and checkTimeout clear it.
     */
    static boolean locked;
    /**
     * Last LoadThread started, kept so the next request can see whether it is still running.
     */
    private static Thread worker;
    static {
        idleTicks = 0;
        loadStep = 0;
        progress = 0;
        loading = false;
        ready = false;
        status = GameTextResources.loadingTexts[0];
        // Banner text until loadWorld replaces it with the map name.
        message = "Hoan ngh\u00eanh \u0111\u00ea\u0301n v\u01a1\u0301i<V\u00e2\u0301n Ki\u00ea\u0301m>!";
        input = null;
        tick = 0;
        locked = false;
    }


    /**
     * Runs a step on the calling thread; only steps 1 and 4 do anything, any other step is just
     * recorded with its stream. Being synchronized on the class, it cannot overlap runStep, which
     * takes the same lock.
     */
    private static synchronized void dispatch(byte step, boolean lock, DataInputStream input) {
        DataLoader.loadStep = step;
        DataLoader.input = input;
        switch (DataLoader.loadStep) {
            case 1: {
                DataLoader.locked = lock;
                idleTicks = 0;
                DataLoader.setProgress(0);
                DataLoader.runStep();
                break;
            }
            case 4: {
                loading = true;
                DataLoader.locked = lock;
                idleTicks = 0;
                // Any exception from loadWorld, such as one from a truncated stream, is caught and
                // ignored, so reading stops at the record that failed.
                try {
                    DataLoader.loadWorld(DataLoader.input);
                    return;
                }
                catch (Exception exception) {
                    return;
                }
            }
            default: {
                break;
            }
        }
    }


    /**
     * load false only marks GameCanvas.busy. With inThread set, the step goes to a fresh
     * LoadThread unless a locked load is running; loadStep is written before that check, so a
     * refused request still changes it. Otherwise the step runs inline through dispatch with the
     * given stream.
     */
    public static void request(boolean load, byte step, boolean inThread, boolean lock, DataInputStream input) {
        // Restarting tick and the idle counter gives each request a fresh timeout window.
        DataLoader.tick = 0;
        idleTicks = 0;
        if (load) {
            DataLoader.loadStep = step;
            if (inThread) {
                if (DataLoader.locked) {
                    return;
                }
                DataLoader.locked = lock;
                status = GameTextResources.loadingTexts[1];
                progress = 0;
                // A worker still running is not stopped: the caller yields once and resets the
                // canvas state, and the new thread then runs beside it, kept apart only by
                // runStep's lock.
                if (worker != null) {
                    if (worker.isAlive()) {
                        Thread.yield();
                        GameCanvas.instance.resetState();
                    }
                }
                worker = new LoadThread();
                worker.start();
                return;
            }
            DataLoader.dispatch(step, lock, input);
            return;
        }
        GameCanvas.busy = true;
    }


    /**
     * The first byte picks the reply kind: 0 is the world contents, 1 ends a load and may fetch
     * the minimap, any other value reads nothing more. Fields are read strictly in stream order,
     * so every field must be consumed even when unused.
     */
    public static void loadWorld(DataInputStream input) throws IOException {
        loading = false;
        switch (input.readByte()) {
            case 0: {
                loading = false;
                DataLoader.locked = false;
                GameCanvas.busy2 = false;
                // The world unit moves to the entry tile, centred across the 16-pixel tile and on
                // its bottom edge. Example: 40 columns and entryTile 85 give column 5, row 2, so
                // px = 5*16+8 = 88 and py = 2*16+16 = 48.
                if (GameCanvas.world != null) {
                    if (GameCanvas.tileMap.entryTile > 0) {
                        short px = (short)((GameCanvas.tileMap.entryTile % GameCanvas.tileMap.columns << 4) + 8);
                        short py = (short)((GameCanvas.tileMap.entryTile / GameCanvas.tileMap.columns << 4) + 16);
                        GameCanvas.world.placeAt(px, py);
                        GameCanvas.world.clampCamera();
                    }
                    game.resetGame();
                    if (GameCanvas.world.visible) {
                        GameCanvas.world.followPath(true);
                    }
                    GameCanvas.reset();
                }
                GameCanvas.tileMap.dirty = false;
                DataLoader.status = GameTextResources.loadingTexts[9];
                // The count is a signed byte, so a negative value reads no type records, the same
                // as 0.
                GameCanvas.monsterTypeCount = input.readByte();
                if (GameCanvas.monsterTypeCount > 0) {
                    game.allocMonsterTypes(GameCanvas.monsterTypeCount);
                    for (int i = 0; i < GameCanvas.monsterTypeCount; ++i) {
                        Monster.ids[i] = input.readShort();
                        Monster.imageIds[i] = input.readByte();
                        // An image id of 0 becomes 1, so every type gets a non-zero image id.
                        Monster.imageIds[i] = Monster.imageIds[i] == 0 ? (byte)1 : Monster.imageIds[i];
                        Monster.names[i] = input.readUTF();
                        Monster.levels[i] = input.readShort();
                        Monster.maxHealths[i] = input.readInt();
                        Monster.types[i] = input.readByte();
                        Monster.sizes[i] = input.readByte();
                        Monster.widths[i] = input.readShort();
                        Monster.heights[i] = input.readShort();
                        Monster.ranks[i] = input.readByte();
                        Monster.flags[i] = input.readByte();
                        GameCanvas.clearHook();
                        // Progress climbs 5 points per type from 10: type index 18 reaches 100,
                        // and later ones are clamped by setProgress, which also resets status.
                        DataLoader.setProgress(10 + i * 5);
                    }
                }
                GameCanvas.monsterCount = input.readByte();
                GameCanvas.clearHook();
                if (GameCanvas.monsterCount > 0) {
                    GameCanvas.allocMonsters();
                    // Each record is a type id followed by a packed int; the type index is found
                    // by a linear search through the ids read above.
                    for (byte slot = 0; slot < GameCanvas.monsterCount; ++slot) {
                        short typeId = input.readShort();
                        int found = 0;
                        byte typeIndex = 0;
                        while (typeIndex < GameCanvas.monsterTypeCount) {
                            if (typeId == Monster.ids[typeIndex]) {
                                // Bits 0-11 hold x, bits 12-23 y and bits 24-31 the direction;
                                // 0x02064080 gives x 128, y 100 and direction 2. The slot number
                                // is passed as the monster's id.
                                int packedPosition = input.readInt();
                                short x = (short)(packedPosition & 4095);
                                Monster.monsters[slot].spawn(slot, typeIndex, x, (short)(packedPosition >> 12 & 4095), (byte)(packedPosition >>> 24));
                                // The contains check keeps a Monster object that is already in the
                                // render list from being added twice.
                                if (!GameCanvas.renderList.contains(Monster.monsters[slot])) {
                                    GameCanvas.renderList.addElement(Monster.monsters[slot]);
                                }
                                found = 1;
                                break;
                            }
                            ++typeIndex;
                        }
                        // An unmatched type id still has its 4-byte position skipped, keeping the
                        // stream aligned for the next record; that slot is not spawned.
                        if (found != 0) continue;
                        input.skipBytes(4);
                    }
                    Monster.startNextAction();
                }
                DataLoader.status = GameTextResources.loadingTexts[10];
                GameCanvas.npcCount = input.readByte();
                GameCanvas.clearHook();
                if (GameCanvas.npcCount > 0) {
                    GameCanvas.allocNpcs();
                    for (int i = 0; i < GameCanvas.npcCount; ++i) {
                        Npc npc = GameCanvas.npcArray[i];
                        // The array index doubles as the NPC's target id in Npc.drawAt.
                        npc.frame = (short)i;
                        npc.effectId = input.readShort();
                        npc.effectName = input.readUTF();
                        // Two bytes of each NPC record are read and discarded.
                        input.readByte();
                        input.readByte();
                        npc.tileIndex = input.readShort();
                        // Guards against division by zero when the map has no columns; the
                        // position is then left unchanged.
                        if (GameCanvas.tileMap.columns > 0) {
                            npc.posX = (short)((npc.tileIndex % GameCanvas.tileMap.columns << 4) + 8);
                            npc.posY = (short)((npc.tileIndex / GameCanvas.tileMap.columns << 4) + 16);
                        }
                        // readByte is signed, so box sizes end up between 20 and 127 pixels.
                        npc.boxWidth = (byte)Math.max(20, input.readByte());
                        npc.boxHeight = (byte)Math.max(20, input.readByte());
                        // The sprite id is the byte plus 5000, e.g. 12 becomes 5012.
                        npc.spriteId = (short)(input.readByte() + 5000);
                        npc.state = input.readByte();
                        npc.transform = input.readByte();
                        npc.active = true;
                        GameCanvas.clearHook();
                        if (GameCanvas.renderList.contains(GameCanvas.npcArray[i])) continue;
                        GameCanvas.renderList.addElement(GameCanvas.npcArray[i]);
                    }
                }
                message = GameCanvas.tileMap.mapName;
                GameCanvas.messenger.sendWorldRequest((byte)1);
                DataLoader.status = GameTextResources.loadingTexts[11];
                // Each object record is 5 bytes (id, tile index, active flag) and is consumed even
                // when no animation exists for it.
                int objectCount = input.readByte();
                for (int i = 0; i < objectCount; ++i) {
                    short objectId = input.readShort();
                    short tileIndex = input.readShort();
                    boolean active = input.readByte() > 0;
                    TileMap tileMap = GameCanvas.tileMap;
                    // Objects use the same 5000 offset as NPC sprites: object 7 loads animation
                    // 5007.
                    int effectId = objectId + 5000;
                    Animation tile = GameCanvas.loadAnimation(effectId);
                    if (tile != null) {
                        SkillEffect skillEffect = new SkillEffect();
                        skillEffect.effectId = effectId;
                        skillEffect.frame = tileIndex;
                        // Objects sit at the top-left pixel of their tile, unlike NPCs, which are
                        // centred on the tile's bottom edge.
                        skillEffect.posX = (short)(tileMap.tileColumn(tileIndex) * tileMap.tileSize);
                        skillEffect.posY = (short)(tileMap.tileRow(tileIndex) * tileMap.tileSize);
                        skillEffect.boxWidth = 16;
                        skillEffect.boxHeight = 32;
                        skillEffect.active = active;
                        tileMap.effectSprites.addElement(skillEffect);
                        // The animation is cached under its id as decimal text, e.g. "5007".
                        tileMap.tileImagesById.put(new StringBuffer().append("").append(effectId).toString(), tile);
                    }
                }
                break;
            }
            case 1: {
                // Only when setting byte 4 equals 2: the minimap PNG for the current map is
                // loaded, and if it is missing packet 4200 with a zero byte is sent instead.
                if (GameSettings.settingBytes[4] == 2) {
                    DataLoader.status = GameTextResources.loadingTexts[7];
                    GameCanvas.backgroundImage = ImageUtil.loadPng(new StringBuffer().append(ResourcePaths.MINIMAP_DIR).append(GameCanvas.currentMapId).toString());
                    if (GameCanvas.backgroundImage == null) {
                        ByteArrayOutputStream out = GameCanvas.messenger.beginPacket(4200);
                        PacketClient.writeByte(out, 0);
                        GameCanvas.messenger.sendPacket(out);
                    }
                }
                DataLoader.status = GameTextResources.loadingTexts[8];
                DataLoader.setProgress(100);
                return;
            }
            default: {
                break;
            }
        }
    }


    /**
     * Performs the step in loadStep on whichever thread calls it; every exception is swallowed,
     * leaving progress and status where the step stopped.
     */
    private static synchronized void runStep() {
        try {
            switch (DataLoader.loadStep) {
                case 0: {
                    loading = true;
                    status = GameTextResources.loadingTexts[4];
                    // Start-up work runs only while no world exists; later runs of step 0 just
                    // restart the music and report 100.
                    if (GameCanvas.world == null) {
                        DataLoader.setProgress(10);
                        if (GameCanvas.instance.autoFightSettings == null) {
                            GameCanvas.instance.autoFightSettings = new AutoFightSettings();
                        }
                        AnimationLoader.loadAnimations();
                        DataLoader.setProgress(20);
                        GameCanvas.noOp();
                        DataLoader.setProgress(30);
                        DataLoader.game.figureSequence = new short[3];
                        DataLoader.game.figureLook = new byte[5];
                        for (int i = 0; i < DataLoader.game.behaviorDuration.length; ++i) {
                            DataLoader.game.behaviorDuration[i] = -125;
                        }
                        DataLoader.game.itemCount = 0;
                        DataLoader.setProgress(40);
                        GameCanvas.world = new MapUnit();
                        GameCanvas.tileMap = new TileMap(16, DataLoader.game);
                        DataLoader.setProgress(50);
                        DataLoader.game.mainMenu = new MainMenu(DataLoader.game);
                        DataLoader.game.pageManager = new PageManager();
                        DataLoader.setProgress(60);
                        DataLoader.game.chatPanel = new ChatPanel(DataLoader.game);
                        DataLoader.setProgress(70);
                        // Lists, hotkeys, resource animations and player data are set up only
                        // while memberNames is null, so a second pass skips them.
                        if (DataLoader.game.memberNames == null) {
                            DataLoader.game.allocLists();
                            DataLoader.game.allocHotkeys();
                            DataLoader.setProgress(80);
                            for (int i = 0; i < ResourceIds.ids.length; ++i) {
                                GameCanvas.loadAnimation(ResourceIds.ids[i]);
                            }
                            DataLoader.setProgress(90);
                            GameSettings.loadTime();
                            if (!GameSettings.loadPlayer()) {
                                DataLoader.game.openText("Xin cha\u0300o, \u0111\u00e2y la\u0300 l\u00e2\u0300n \u0111\u00e2\u0300u ba\u0323n va\u0300o game, ba\u0323n co\u0301 mu\u00f4\u0301n chu\u0301ng t\u00f4i ti\u00ea\u0301n ha\u0300nh ki\u00ea\u0309m tra t\u01b0\u0323 \u0111\u00f4\u0323ng ti\u0300nh tra\u0323ng ma\u0323ng kh\u00f4ng?", (byte)8);
                            }
                        }
                    }
                    GameCanvas.playMusic(true);
                    DataLoader.setProgress(100);
                    break;
                }
                case 1: {
                    // Without ready the step returns at once with progress untouched, so ready and
                    // the stream must be in place before step 1 runs.
                    if (DataLoader.ready) {
                        DataInputStream input = DataLoader.input;
                        loading = true;
                        status = GameTextResources.loadingTexts[5];
                        DataLoader.game.resetState();
                        TileMap board = GameCanvas.tileMap;
                        int viewWidth = GameCanvas.viewWidth;
                        int viewHeight = GameCanvas.viewHeight;
                        // Settings bit 0 clear selects buffered drawing into an off-screen image
                        // larger than the view; fullRedraw records that mode.
                        boolean useBuffer = GameSettings.getBits(0) == 0;
                        board.viewWidth = viewWidth;
                        board.viewHeight = viewHeight;
                        board.fullRedraw = useBuffer;
                        board.regionHeight = 0;
                        board.regionWidth = 0;
                        board.mapImage = null;
                        board.canvasGraphics = null;
                        board.dirty = true;
                        TileMap.viewY = 0;
                        TileMap.viewX = 0;
                        // The old map image was dropped just above, so the collector can reclaim
                        // it before a new buffer is allocated.
                        System.gc();
                        if (useBuffer) {
                            // off-screen buffer rounded up to whole tiles plus one spare tile
                            board.regionWidth = (viewWidth + 2 * board.tileSize - 1) / board.tileSize * board.tileSize + board.tileSize;
                            board.regionHeight = (viewHeight + 2 * board.tileSize - 1) / board.tileSize * board.tileSize + board.tileSize;
                            board.mapImage = Image.createImage(board.regionWidth, board.regionHeight);
                            board.canvasGraphics = board.mapImage.getGraphics();
                            board.dirty = false;
                        }
                        // Header order is fixed: map id, title, scene id, 8 settings bytes, spawn
                        // tile, one skipped byte, loaded flag, entry tile, one ignored byte, map
                        // name.
                        GameCanvas.currentMapId = input.readInt();
                        GameCanvas.backgroundImage = null;
                        GameCanvas.tileMap.titleImage = UiPainter.createTextImage(input.readUTF());
                        GameCanvas.sceneId = input.readByte();
                        long settings = input.readLong();
                        GameSettings.initSettings(settings);
                        GameCanvas.tileMap.spawnTile = input.readShort();
                        GameCanvas.playMusic(false);
                        input.skipBytes(1);
                        GameCanvas.tileMap.loaded = input.readByte() == 1;
                        GameCanvas.tileMap.entryTile = input.readShort();
                        DataLoader.setProgress(20);
                        input.readByte();
                        GameCanvas.tileMap.mapName = input.readUTF();
                        DataLoader.status = GameTextResources.loadingTexts[6];
                        boolean bl = false;
                        // Map 12 reads MAP_DIR/12.bin; when it exists the tiles load and world
                        // data is requested, otherwise the map file itself is requested and
                        // progress stops at 30.
                        byte[] b = MathUtil.readResource(new StringBuffer().append(ResourcePaths.MAP_DIR).append("/").append(GameCanvas.currentMapId).append(".bin").toString());
                        if (b != null) {
                            GameCanvas.tileMap.load(b, ResourcePaths.MAPTILES_DIR);
                            bl = true;
                        } else {
                            GameCanvas.messenger.sendResourceRequest(2, GameCanvas.currentMapId);
                        }
                        if (bl) {
                            GameCanvas.messenger.sendWorldRequest((byte)0);
                        } else {
                            DataLoader.setProgress(30);
                        }
                        DataLoader.ready = false;
                        break;
                    }
                    return;
                }
                case 3: {
                    loading = true;
                    DataLoader.status = GameTextResources.loadingTexts[0];
                    status = GameTextResources.loadingTexts[2];
                    // With the friends view open the bar stops at 99 instead of 100, so
                    // checkTimeout does not close the load; the flag is cleared at the same time.
                    if (GameCanvas.friendsOpen) {
                        DataLoader.setProgress(99);
                        GameCanvas.friendsOpen = false;
                    } else {
                        DataLoader.setProgress(100);
                    }
                    GameCanvas.messenger.sendAccountLogin();
                    DataLoader.status = GameTextResources.loadingTexts[3];
                    break;
                }
                case -1: {
                    // A full bar drops back to 0; progress is written directly, so tick keeps its
                    // value.
                    if (progress <= 99) break;
                    progress = 0;
                    break;
                }
                case 5: {
                    if (progress <= 99) break;
                    progress = 100;
                    break;
                }
                default: {
                    break;
                }
            }
        }
        catch (Exception e) {
        }
    }


    /**
     * tick rises by 2 per call; once it passes progress and has reached 100 it snaps back to
     * progress and the idle counter is armed. Example: progress stuck at 40 takes 30 calls to
     * bring tick from 40 to 100. After arming, each call adds exactly one to idleTicks, in the
     * branch matching messenger.awaitingReply.
     */
    public static void checkTimeout() {
        tick += 2;
        if (idleTicks != 0) {
            // Limits: toTicks(50) when no reply is pending, else 120000 / frameMillis, e.g. 2400
            // calls at 50 ms per frame; either one clears loading and locked and opens a message
            // of type 0 or 1.
            if (!GameCanvas.messenger.awaitingReply && ++idleTicks > GameCanvas.toTicks(50)) {
                loading = false;
                locked = false;
                idleTicks = 0;
                game.openText("Server \u0111ang ba\u0309o tri\u0300 ho\u0103\u0323c ma\u0323ng bi\u0323 ng\u0103\u0301t", (byte)0);
                System.gc();
            } else if (GameCanvas.messenger.awaitingReply && ++idleTicks > 120000 / GameCanvas.frameMillis) {
                loading = false;
                locked = false;
                idleTicks = 0;
                game.openText("Truy\u00ea\u0300n tin co\u0301 v\u00e2\u0300n \u0111\u00ea\u0300, ba\u0323n co\u0301 thoa\u0301t game kh\u00f4ng\uff1f", (byte)1);
                System.gc();
            }
        }
        if (tick > progress && tick >= 100) {
            DataLoader.setProgress(progress);
            if (idleTicks == 0) {
                idleTicks = 1;
            }
        }
        // Reached only when progress is 100, because a lower progress has just pulled tick below
        // 100: the finished load is closed and the idle counter disarmed, so a completed load
        // never times out.
        if (tick >= 100) {
            loading = false;
            locked = false;
            idleTicks = 0;
            System.gc();
        }
    }


    /**
     * Values above 100 become 100 and switch status to text 1; negative values are not clamped.
     * tick is set alongside, so checkTimeout measures a stall from this value.
     */
    public static void setProgress(int progress) {
        if (progress > 100) {
            progress = 100;
            DataLoader.status = GameTextResources.loadingTexts[1];
        }
        DataLoader.progress = (byte)progress;
        DataLoader.tick = (short)progress;
    }

    /**
     * Used by LoadThread to run the current step under runStep's class lock.
     */
    static void advance() {
        DataLoader.runStep();
    }


}
