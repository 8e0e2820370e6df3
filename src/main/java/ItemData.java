/**
 * 游戏道具实体数据类
 */
public class ItemData {

    public byte type;
    public  String name;
    public String description;
    /**
     * Empty by default, so items built with the lines constructor still have a non-null command.
     */
    public String command = "";
    public String [] lines;
    public byte kind;
    public byte rarity;

    /**
     * 数量
     */
    public int count;
    public int value;

    /**
     * 是否装备
     */
    public boolean isEquipped;

    public  byte  level;

    public ItemData() {
    }

    /**
     * The int type, kind and rarity are narrowed to byte, which keeps only their low 8 bits.
     */
    public ItemData(int type, String name ,String description, String command, int kind, int rarity, int count,int value) {
        this.type = (byte)type;
        this.description=description;
        this.command = command;
        this.kind=(byte)kind;
        this.rarity = (byte)rarity;
        this.count = count;
        this.value = value;
        this.name = name;

    }

    /**
     * Text-lines variant: type is set to 6 whatever type argument is passed, and command keeps its
     * empty default.
     */
    public ItemData(int type, String name ,String description, String [] lines, int kind, int rarity, int count,int value) {
        this.type =   6;
        this.description=description;
        this.lines=lines;
        this.kind=(byte)kind;
        this.rarity = (byte)rarity;
        this.count = count;
        this.value = value;
        this.name = name;

    }

}
