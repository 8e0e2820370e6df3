public final class Particle {
    /** 粒子在路径上的偏移量 */
    short offset;
		/** 前进的速度 */
    byte speed;
	/** 区分帧 */
    byte phase;
		/** 粒子当前处于帧 */
    byte frame;

	Particle(short offset, byte speed, byte zero) {
		this.offset = offset;
		this.speed = speed;
        this.phase = 0;
        this.frame = (byte)MathUtil.randomRange(0, 6);
    }
}
