/**
 * Holds one floating number's value, marker type and rise step, plus a random start delay of 0 to
 * 6 frames.
 */
public final class Particle {
    /** 飘字的数值 */
    short value;
		/** 飘字的类型（drawMarker 的 markerType） */
    byte type;
	/** 上升的步数 */
    byte step;
		/** 出现前等待的帧数 */
    byte delay;

	Particle(short value, byte type, byte zero) {
		this.value = value;
		this.type = type;
        this.step = 0;
        this.delay = (byte)MathUtil.randomRange(0, 6);
    }
}
