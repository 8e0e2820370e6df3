import java.io.DataInputStream;
import java.io.IOException;

final class ItemInfo
{
    byte kind;
    int refId;
    byte category;
    short price = 40;
    byte condition;
    short discount = -50;
    String text;
    short extra;
    byte extraType;
    short param;
    byte param2;

    public ItemInfo(DataInputStream is, byte mode, int index, byte stepIndex) throws IOException
    {
        this.kind = is.readByte();
        this.refId = is.readInt();
        this.category = is.readByte();
        this.condition = is.readByte();
        this.discount = is.readShort();
        if (this.category == 1)
        {
            this.text = is.readUTF();
            this.price = is.readShort();
            this.extra = is.readShort();
            this.extraType = is.readByte();
            this.param = is.readShort();
            this.param2 = is.readByte();
        }
        else
        {
            byte counter = is.readByte();
            this.text = new StringBuffer().append("").append((int) counter <= 0 ? 1 : (int) counter).toString();

            if (mode == 1)
            {
                this.price = (short) Actor.defaultSteps[stepIndex];
            }
            else if (mode == 2)
            {
                this.price = (byte) MathUtil.randomRange(25, 50);
            }
        }

        if (this.kind == 1 && this.refId == GameCanvas.world.effectId)
        {
            this.kind = 0;
        }

        if (this.kind == 0 && (this.condition == 1 || this.condition == 3 || this.condition == 2))
        {
            GameCanvas.world.engagedTargets.put(new StringBuffer().append("").append(mode).append(",").append(index).toString(), "");
        }

    }
}
