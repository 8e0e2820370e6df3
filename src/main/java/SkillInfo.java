/*
 * Parses one skill definition from a stream in a fixed field order that differs from the field
 * declaration order, reading and discarding one byte after the kind. The runtime cooldown counter
 * starts at zero, and GameCanvas.clearHook() runs after each parse.
 */
import java.io.DataInputStream;
import java.io.IOException;

final class SkillInfo{
    int skillId;      //技能Id
    short range;
    byte skillKind;
    String steps;
    short manaCost;
    byte castDuration;
    short skillCooldown;
    short cooldownSeconds;
    byte targetEffectDelay;
    byte casterEffectDelay;
    short targetEffectId;
    short casterEffectId;

    public SkillInfo(DataInputStream is) throws IOException {

        this.skillId = is.readInt();
        this.skillKind=is.readByte();
        is.readByte();
        this.manaCost=is.readShort();
        this.castDuration=is.readByte();
        this.range=is.readShort();
        this.cooldownSeconds=is.readShort();
        this.steps=is.readUTF();
        this.casterEffectId=is.readShort();
        this.casterEffectDelay=is.readByte();
        this.targetEffectId=is.readShort();
        this.targetEffectDelay=is.readByte();
        skillCooldown=0;
        GameCanvas.clearHook();

    }

    


}
