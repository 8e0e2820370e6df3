/*
 * Decodes one action record from a DataInputStream, reading fields in the exact order the sender
 * wrote them, and updates shared world state. Type 1 actions carry text, range and projectile and
 * hit data, while other types carry a count byte and take their range from the attacker type.
 */
import java.io.DataInputStream;
import java.io.IOException;

final class ActionInfo
{
    byte targetKind;
    int targetId;
    byte actionType;
    /**
     * Stays 40 unless a type 1 record reads it or an attacker type of 1 or 2 sets it.
     */
    short range = 40;
    byte effect;
    short effectValue = -50;
    String text;
    short projectileId;
    byte projectileDelay;
    short hitEffectId;
    byte hitEffectDelay;

    public ActionInfo(DataInputStream is, byte attackerType, int attackerId, byte stepIndex) throws IOException
    {
        this.targetKind = is.readByte();
        this.targetId = is.readInt();
        this.actionType = is.readByte();
        this.effect = is.readByte();
        this.effectValue = is.readShort();
        if (this.actionType == 1)
        {
            this.text = is.readUTF();
            this.range = is.readShort();
            this.projectileId = is.readShort();
            this.projectileDelay = is.readByte();
            this.hitEffectId = is.readShort();
            this.hitEffectDelay = is.readByte();
        }
        else
        {
            byte counter = is.readByte();
            // A count of zero or less shows as 1, so -3 gives "1" and 5 gives "5".
            this.text = new StringBuffer().append("").append((int) counter <= 0 ? 1 : (int) counter).toString();

            if (attackerType == 1)
            {
                this.range = (short) Actor.defaultRanges[stepIndex];
            }
            else if (attackerType == 2)
            {
                this.range = (byte) MathUtil.randomRange(25, 50);
            }
        }

        if (this.targetKind == 1 && this.targetId == GameCanvas.world.effectId)
        {
            this.targetKind = 0;
        }

        if (this.targetKind == 0 && (this.effect == 1 || this.effect == 3 || this.effect == 2))
        {
            // The key is "type,id", such as "2,17", and a repeat overwrites the same entry, so the
            // map works as a set.
            GameCanvas.world.engagedTargets.put(new StringBuffer().append("").append(attackerType).append(",").append(attackerId).toString(), "");
        }

    }
}
