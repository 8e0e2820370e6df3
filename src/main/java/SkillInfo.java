import java.io.DataInputStream;
import java.io.IOException;

final class SkillInfo{
    int skillId;      //技能Id
    short skillCost;
    byte skillKind;
    String skillName;
    short skillRange;
    byte skillLevel;
    short skillCooldown;
    short skillDuration;
    byte skillTarget;
    byte skillSlot;
    short skillPower;
    short skillMaxLevel;

    public SkillInfo(DataInputStream is) throws IOException {

        this.skillId = is.readInt();
        this.skillKind=is.readByte();
        is.readByte();
        this.skillRange=is.readShort();
        this.skillLevel=is.readByte();
        this.skillCost=is.readShort();
        this.skillDuration=is.readShort();
        this.skillName=is.readUTF();
        this.skillMaxLevel=is.readShort();
        this.skillSlot=is.readByte();
        this.skillPower=is.readShort();
        this.skillTarget=is.readByte();
        skillCooldown=0;
        new StringBuffer().append("收到技能更新:  ").append(skillId).append("-").append(skillCost).append("- ").append(skillMaxLevel).
            append("=").append(skillPower).append("- ").append(skillName).append(",").append(GameCanvas.toTicks((int)skillDuration)).toString();
        GameCanvas.clearHook();

    }

    


}
