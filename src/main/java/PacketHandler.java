/*
 * Throttles resource requests to the messenger and installs the resources that arrive in reply.
 * Each request type has a countdown slot in requestWaits: a request method sends only when its
 * slot is zero and then sets it to 120, tickRequestWaits lowers every positive slot by one per
 * call, and readResource clears the slot of the type it receives. Received payloads are routed by
 * type into the tile map, the animation caches or AnimationLoader.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class PacketHandler {
    /**
     * Indexed by resource type code; the request methods use slots 3, 5 and 6, and the size of 7
     * covers codes 0-6.
     */
    private static short requestWaits[] = new short[7];
    private static short skillFrame[][][] = {
        {
            {7001, 7101, 1101},
            {7001, 7101, 1201}
        },{
            {7002, 7102, 1101},
            {7002, 7102, 1201}
        },{
            {7003, 7103, 1103},
            {7003, 7103, 1203}
        },{
            {7004, 7104, 1104},
            {7004, 7104, 1204}
        },{
            {7005, 7105, 1105},
            {7006, 7105, 1205}
        },{
            {7007, 7105, 1106},
            {7008, 7105, 1206}
        },{
            {7010, 7106, 1107},
            {7010, 7106, 1207}
        },{
            {7009, 7107, 1108},
            {7009, 7107, 1208}
        },{
            {7011, 7108, 1109},
            {7011, 7108, 1109}
        },{
            {7012, 7105, 1101},
            {7012, 7105, 1201}
        },{
            {7014, 7109, 1101},
            {7014, 7109, 1201}
        }

    };
    private static short skillPostion[][][] = {
        {
            {2, 0, 19, 12},
            {0, 12, 21, 13},
            {0, 25, 22, 19},
            {24, 0, 19, 12},
            {23, 12, 21, 13},
            {23, 25, 23, 19},
            {5, 44, 11, 8}
        },
        {

            {8, 0, 9, 11},
            {17, 0, 8, 11},
            {0, 0, 7, 11},
            {25, 0, 8, 8}

        },
        {

            {0, 0, 30, 33},
            {30, 0, 30, 33},
            {60, 0, 30, 33}

        }

    };

    /**
     * Meant to be called regularly: a slot set to 120 lets the next request of that type through
     * after 120 calls, unless a reply clears it sooner.
     */
    public static void tickRequestWaits() {
        for (int i = 0; i < requestWaits.length; i++) {
            if (requestWaits[i] > 0) {
                requestWaits[i]--;
            }
        }
    }

    public static void requestAnimation(int animationId) {
        if (requestWaits[3] > 0) return;
        GameCanvas.messenger.sendResourceRequest(3, animationId);
        requestWaits[3] = 120;
    }

    public static void requestFrameTable() {
        if (requestWaits[5] > 0) return;
        GameCanvas.messenger.sendResourceRequest(5, 0);
        requestWaits[5] = 120;
    }

    public static void requestImageGroup(int value) {
        if (requestWaits[6] > 0) return;
        GameCanvas.messenger.sendResourceRequest(6, value);
        requestWaits[6] = 120;
    }

    /**
     * Reads a one-byte type, an int key and an unsigned-short length followed by that many bytes,
     * so a payload holds at most 65535 bytes. The payload is consumed before dispatch, even for
     * types that match no case.
     */
    public static void readResource(DataInputStream in) throws IOException {
        byte type = in.readByte();
        int key = in.readInt();
        int size = in.readUnsignedShort();
        byte[] data = new byte[size];
        in.readFully(data);

        switch (type) {
            case 1:
                GameCanvas.tileMap.loadTileSet(key+"", data);
                GameCanvas.tileMap.dirty = false;
                break;
            case 2:
                GameCanvas.tileMap.load(data, ResourcePaths.MAPTILES_DIR);
                GameCanvas.messenger.sendWorldRequest((byte) 0);
                break;
            case 3:
                // Keys 10000-19999 are weapon sprites cached under the key minus 10000, so 10023
                // is cached as "23". Other keys, such as 20023, are parsed as animations and
                // cached under the full key, and a null parse is not stored.
                if ( key / 10000 == 1 ){
                    SpriteAnimation sprite = new SpriteAnimation(data);
                    AnimationLoader.weaponCache.put(key%10000+"", sprite);
                }else {
                    Animation anim = AnimationLoader.parseAnimation(data);
                    if (anim != null) GameCanvas.animationCache.put(key+"", anim);
                }
                break;
            case 5:
                AnimationLoader.loadFrameTable(data);
                break;
            case 6:
                AnimationLoader.loadImageGroup(key, data);
                break;
        }

        // A reply resets the wait for its type so the next request can go out at once; type codes
        // outside the array are left alone.
        if (type >= 0 && type < requestWaits.length) {
            requestWaits[type] = 0;
        }
    }

}
