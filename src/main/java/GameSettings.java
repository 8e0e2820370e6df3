/*
 * Holds the client's settings and saved account data as static state and moves it between memory,
 * device record stores and the messenger. Display and game settings live one byte each in
 * settingBytes: initSettings unpacks them from a packed long, mergeSettings overlays another byte
 * array, and applySettings pushes them to music, volume and minimap, saves CONFIG and can pack
 * them back into a long for sending. A separate short, bitFlags, holds local flags read and
 * written through getBits and setBits, and it is persisted with the connection state in CONFIG.
 * The PLAYER and TIME record stores keep login details and play-time and traffic totals, each as
 * record 1.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

public final class GameSettings implements FontHolder{

    /**
     * One byte per entry of gameSettingNames plus one extra slot; code below indexes up to slot
     * 17, so that array needs at least 17 entries.
     */
    static byte[] settingBytes = new byte[GameTextResources.gameSettingNames.length+1];
    
    /**
     * Packed local flags: offsets 0-2 and from 7 up are single bits, offsets 3-6 are read as
     * two-bit fields; saved as a short in the CONFIG record.
     */
    private static  short bitFlags;
    public static String loginName = "";
    public static String loginPassword = "";
    public static boolean rememberPassword;
    public static byte serverIndex;
    public static String playerTitle = "";
    /**
     * Saved and loaded as a single byte, so only -128..127 survive a save/load cycle; 200 would
     * come back as -56.
     */
    public static int savedRoleId;
    public static byte characterCount;
    public static String lastCharacterName = "";
    public static int sessionBytesSent = 0;
    public static int sessionBytesReceived = 0;
    /**
     * Lifetime traffic totals kept in the TIME record together with totalPlaySeconds.
     */
    public static long totalBytesReceived;
    public static long totalBytesSent;
    public static int totalPlaySeconds;
    public static int playerLevel;
    public static String selectedName = "";
    public static byte[] pendingArgs;

    /**
     * 合并配置
     */
    public static void mergeSettings(byte[] config) {
        /*
            当发现含有用户配置值时,使用用户配置值覆盖默认配置值
         */
        for (int i = 0; i < config.length; i++) {
            // -1 marks an unset entry, so the value already in settingBytes stays; config must not
            // be longer than settingBytes or the write goes out of bounds.
            if (config[i] != -1) {
                settingBytes[i] = config[i];
            }
        }
    }

    public static void reset() {
        System.arraycopy(settingBytes,0,GameConstants.settingPresets[3],0,settingBytes.length);
    }

    /**
     * Unpacks the long two bits per setting from bit 0, with i choosing the bit pair and k the
     * setting. Pair 2 (bits 4-5) is passed over because setting 1 takes three bits, 2-4, and each
     * later setting k sits at bits 2(k+1) and 2(k+1)+1. Example: setting 2 uses bits 6-7, so
     * config 0xC0 gives settingBytes[2]=3.
     */
    public static void initSettings(long config) {
        int len=GameTextResources.gameSettingNames.length+1;
        // Reallocated on every call, so values merged earlier are discarded.
        settingBytes = new byte[len];
        // bit pair 2 is skipped, so the bit index runs ahead of the byte index
        int k=0;
        // Walks len+1 index values, but skipping i=2 leaves exactly len iterations, so k ends at
        // len-1 and stays in bounds.
        for (int i = 0; i < len+1; i++) {
            if(i==2){
                 i++;
            }
            // Only setting 1 gets a third bit worth 4, read from bit 4; here i equals k, so values
            // run 0-7, e.g. bits 2 and 4 set give 1+4=5.
            if(k==1){
                settingBytes[k]=(byte)((config>>i*2)& 1);
                settingBytes[k]=(byte)((config>>(i*2+1))& 1)!=0 ? (byte)(2 +settingBytes[k]) :settingBytes[k];
                settingBytes[k]=(byte)((config>>(i*2+2))& 1)!=0 ? (byte)(4 +settingBytes[k]) :settingBytes[i];
            }else{
                // Other settings take bit 2i as weight 1 and bit 2i+1 as weight 2, giving 0-3.
                settingBytes[k]=(byte)((config>>i*2)& 1);
                settingBytes[k]=(byte)((config>>(i*2+1))& 1)!=0 ? (byte)(2 +settingBytes[k]) :settingBytes[k];
            }
            k++;
        }
        // Overrides the decoded values: slot 3 mirrors the local music flag through toByte (0
        // means on), and slot 17 comes from bitFlags bit 1, so both are local rather than taken
        // from config.
        settingBytes[3]=toByte(GameCanvas.musicEnabled);
        settingBytes[17]=(byte)getBits(1);
        // An all-zero config gets defaults for slots 15, 4 and 9 on top of the zeros decoded
        // above.
        if(config==0){
            settingBytes[15]=2;
            settingBytes[4]=2;
            settingBytes[9]=0;
        }
    }

    public static void applySettings(int flowControl, boolean refresh) {
        int i=settingBytes.length;
        long configValue = 0;
        boolean val;
        // Slot 3 holds 0 for music on; playback is only touched when the flag actually changes.
        val=settingBytes[3]==0;
        if(val!=GameCanvas.musicEnabled){
            GameCanvas.musicEnabled=val;
            GameCanvas.playMusic(false);
        }
        // Slot 17 is written back to bitFlags bit 1 before saveConfig runs, so the stored short
        // includes the new value.
        setBits(1,settingBytes[17]);
        saveConfig(false);

        // Slot 16 is the volume step passed to SoundPlayer.setVolume, where 0, 1 and 2 map to
        // levels 100, 80 and 50.
        if(GameCanvas.soundPlayer!=null)GameCanvas.soundPlayer.setVolume(settingBytes[16]);
        if (refresh) {
            // Inverse of the unpacking in initSettings: setting k is shifted to bit 2j, with pair
            // 2 skipped. Each slot except 1 must stay within 0-3 or its bits spill into the next
            // setting, while slot 1 may use 0-7. Example: slot 1 = 5 adds 5<<2 = 20, setting bits
            // 2 and 4.
            for (int j=0,k=0; j < i+1; j++) {
                if(j==2){
                    j++;
                }
                configValue+= (long)settingBytes[k]<<j*2;
                k++;

            }


            // Value 2 in slot 4 loads the minimap image for the current map as the background, and
            // a message is sent if that image is missing; any other value drops the background.
            if(settingBytes[4]==2){
                if((GameCanvas.backgroundImage= ImageUtil.loadPng(ResourcePaths.MINIMAP_DIR+GameCanvas.currentMapId))==null){

                    GameCanvas.messenger.sendRaw(GameCanvas.messenger,"S:14200");
                }
            }else{
                GameCanvas.backgroundImage = null;
            }

            // flowControl 0 sends with sendSettings; any other value clears GameCanvas.busy first
            // and sends with sendSettingsReport.
            if (flowControl == 0) {
                GameCanvas.messenger.sendSettings(configValue);
            } else {
                
                GameCanvas.busy=false;
                GameCanvas.messenger.sendSettingsReport(configValue);
            }
        }
    }

    /**
     * Offsets below 3 and from 7 up return one bit; offsets 3-6 return two bits with the offset
     * bit as the low one, e.g. bits 3 and 4 set give getBits(3)=3.
     */
    public static int getBits(int offset) {
        if(offset<3)
            return (bitFlags>>offset)&1;
        else if(offset<7)
            return ((bitFlags>>offset)&1)+(((bitFlags>>(offset+1))&1)<<1);
        else
            return (bitFlags>>offset)&1;
    }

    /**
     * Clears the field's bit or bit pair, then adds value at that position; value must fit the
     * width (0-1, or 0-3 for offsets 3-6) or the addition carries into the neighbouring bits.
     */
    public static void setBits(int offset,int value) {

        if(offset>=3&&offset<7){
                bitFlags&=0xffff-(1<<offset)-(1<<(offset+1));
        }else{
                bitFlags&=0xffff-(1<<offset);
        }
        bitFlags+=(value<<offset);
    }
    
    /**
     * Inverted mapping: true becomes 0 and false becomes 1, matching the convention in slot 3
     * where 0 means music on.
     */
    private static byte toByte(boolean b){
        return  (byte)(b ? 0 : 1);
    }

    /**
     * CONFIG record 1 holds the messenger state byte, a traffic byte and the bitFlags short, in
     * the order saveConfig writes them.
     */
    public static void loadConfig() {
        DataInputStream dis = null;
        //读取存储的配置信息
        dis = ResourceUtil.openRecordInputStream("CONFIG", 1);
        // With no stored config, flags 0 and 1 default to 0 (true) and flag 2 to 1 (false).
        if (dis == null) {
            setBits(0,toByte(true));
            setBits(1,toByte(true));
            setBits(2,toByte(false));
            return;
        }
        // A short record stops reading at the failing field; the IOException is swallowed, and
        // fields not yet read keep their current values.
        try {
            //Load State
            if (dis != null) {
                GameCanvas.messenger.setState(dis.readByte());
            }
            // The stored byte is an index turned back into a level by trafficLevelOf; saveConfig
            // writes it with getTrafficIndex.
            GameCanvas.messenger.trafficLevel = (byte)GameCanvas.messenger.trafficLevelOf(dis.readByte());
            bitFlags=dis.readShort();
        } catch (IOException ex) {
        } finally {
            // close the data inputstream
            try {
                dis.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * With applyConnection set, slot 0 decides the connection: 0 starts a handshake, and any other
     * value becomes the messenger state, with negatives clamped to 0. Any failure while writing is
     * silently ignored.
     */
    public static void saveConfig(boolean applyConnection) {
        if(applyConnection){
            if(settingBytes[0]==0){
                GameCanvas.messenger.sendHandshake();
            }else{
                GameCanvas.messenger.setState(settingBytes[0]<=0 ? 0 : settingBytes[0]);
            }
        }
        if (settingBytes == null) {
            settingBytes = new byte[1];
            settingBytes[0] = (byte)GameCanvas.messenger.getState();
        }
        try {
            RecordStore codeStore = RecordStore.openRecordStore("CONFIG", true);
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytesOut);
            //写入状态
            out.writeByte(GameCanvas.messenger.getState());

            out.writeByte(GameCanvas.messenger.getTrafficIndex());
            out.writeShort(bitFlags);
            out.close();
            bytesOut.close();
            byte[] codeData = bytesOut.toByteArray();
            // Record 1 is added on the first save and overwritten after that, so the store keeps a
            // single record.
            if (codeStore.getNumRecords() == 0) {
                codeStore.addRecord(codeData, 0, codeData.length);
            } else {
                codeStore.setRecord(1, codeData, 0, codeData.length);
            }

            if (codeStore != null) {
                codeStore.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns true only when record 1 of PLAYER reads completely and loginName is non-empty; a
     * missing record, short data or an empty name give false. Fields are assigned as they are
     * read, so a failure can leave some of them already overwritten.
     */
    public static boolean loadPlayer() {
        RecordStore recordStore = null;
        try {
            DataInputStream dis = null;
            ByteArrayInputStream bytesIn = null;
            recordStore = RecordStore.openRecordStore("PLAYER", true);
            byte[] playerData = recordStore.getRecord(1);
            bytesIn = new ByteArrayInputStream(playerData);
            dis = new DataInputStream(bytesIn);
            loginName = dis.readUTF();
            if (loginName.equals("") || loginName == null) //新玩家
            {
                return false;
            }
            loginPassword = dis.readUTF();
            rememberPassword = dis.readBoolean();
            serverIndex = dis.readByte();
            playerTitle=dis.readUTF();
            characterCount=dis.readByte();
            lastCharacterName=dis.readUTF();
            // Discards the messenger state byte that savePlayer writes at this position.
            dis.readByte();
            savedRoleId = dis.readByte();
            dis.close();
            bytesIn.close();
        } catch (Exception ex) {
            //playerStore不存在,或者不能读取
            return false;
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception ex) {
            }
        }
        return true;
    }

    /**
     * 读取游戏时间
     */
    public static void loadTime() {
        // Reads the int and two longs in the order saveTime writes them; on any failure the fields
        // keep their current values.
        RecordStore recordStore = null;
        try {
            ByteArrayInputStream bytesIn = null;
            DataInputStream dis = null;
            recordStore = RecordStore.openRecordStore("TIME", true);
            byte[] timeData = recordStore.getRecord(1);
            bytesIn = new ByteArrayInputStream(timeData);
            dis = new DataInputStream(bytesIn);
            totalPlaySeconds = dis.readInt();
            //上次游戏时间
            totalBytesReceived = dis.readLong();
            totalBytesSent = dis.readLong();
            dis.close();
            bytesIn.close();
            //释放资源
        } catch (Exception ex) {
        //playerStore不存在,或者不能读取
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * 写入玩家数据
     */
    public static void savePlayer() {
        // Field order must match the reads in loadPlayer exactly, so a new field has to be added
        // at the same position in both methods.
        try {
            RecordStore recordStore = RecordStore.openRecordStore("PLAYER", true);
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytesOut);
            //写入loginName
            out.writeUTF(loginName);
            out.writeUTF(loginPassword);
            out.writeBoolean(rememberPassword);
            out.writeByte(serverIndex);
            out.writeUTF(playerTitle);
            out.writeByte(characterCount);
            out.writeUTF(lastCharacterName);
            // Written only to keep the layout; loadPlayer reads this byte and throws it away.
            out.writeByte(GameCanvas.messenger.getState());
            out.writeByte(savedRoleId);
            out.close();
            bytesOut.close();
            byte[] playerData = bytesOut.toByteArray();

            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(playerData, 0, playerData.length);
            } else {
                recordStore.setRecord(1, playerData, 0, playerData.length);
            }

            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * 保存游戏时间
     */
    public static void saveTime() {
        // Layout is the int seconds, then the received and sent totals as longs, matching the read
        // order in loadTime.
        try {
            RecordStore recordStore = RecordStore.openRecordStore("TIME", true);
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytesOut);
            out.writeInt(totalPlaySeconds);
            out.writeLong(totalBytesReceived);
            out.writeLong(totalBytesSent);
            out.close();
            bytesOut.close();
            byte[] data = bytesOut.toByteArray();
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(data, 0, data.length);
            } else {
                recordStore.setRecord(1, data, 0, data.length);
            }

            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        } catch (Exception ex) {
        }
    }
}
