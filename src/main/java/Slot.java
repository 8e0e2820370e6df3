/**
 * Holds an id, a delay, a lifetime and three shorts; for id 3030 only, the constructor loads that
 * animation and sets values using MathUtil.randomRange(0, 1).
 */
final class Slot {
   byte delay;
   short id;
   byte lifetime;
   short[] values = new short[3];

   Slot(int id, byte delay, byte lifetime) {
      this.id = (short)id;
      this.delay = delay;
      this.lifetime = lifetime;
      if (this.id == 3030) {
         Animation animation = GameCanvas.loadAnimation(this.id);
         AnimationLoader.setSequence(animation, this.values, (short)MathUtil.randomRange(0, 1));
      }

   }
}
