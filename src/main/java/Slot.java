final class Slot {
   byte kind;
   short id;
   byte level;
   short[] values = new short[3];

   Slot(int id, byte kind, byte level) {
      this.id = (short)id;
      this.kind = kind;
      this.level = level;
      if (this.id == 3030) {
         Animation animation = GameCanvas.loadAnimation(this.id);
         AnimationLoader.setSequence(animation, this.values, (short)MathUtil.randomRange(0, 1));
      }

   }
}
