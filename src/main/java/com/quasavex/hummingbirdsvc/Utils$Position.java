package com.quasavex.hummingbirdsvc;

/**
 * Stick position whose rest value depends on the type: G2_TYPE rests at (0,0), CV2_TYPE at
 * (128,128). Any other type has no rest value.
 */
public class Utils$Position {
   public final static int G2_TYPE = 0;
   public final static int CV2_TYPE = 1;
   public int x = 0;
   public int y = 0;
   private int type = -1;

   public Utils$Position(int x, int y, int type) {
      this.x = x;
      this.y = y;
      this.type = type;
   }

   /**
    * Overloads rather than overrides Object.equals, so collections still compare by identity; type
    * is ignored and a null argument throws.
    */
   public boolean equals(Utils$Position p) {
      return (p.x == this.x && p.y == this.y) ? true : false;
   }

   public boolean isZeroValue() {
      if (this.type == G2_TYPE) {
         if (this.x == 0 && this.y == 0) {
            return true;
         }
      }

      if (this.type == CV2_TYPE) {
         if (this.x == 128 && this.y == 128) {
            return true;
         }
      }

      return false;
   }

   /**
    * Only the two known types are touched; any other type keeps its current coordinates.
    */
   public void reset() {
      if (this.type == G2_TYPE) {
         this.x = 0;
         this.y = 0;
         return;
      }

      if (this.type == CV2_TYPE) {
         this.x = 128;
         this.y = 128;
      }
   }

   /**
    * Returns null when the types differ, so callers must check before using the result.
    */
   public Utils$Position sub(Utils$Position other) {
      if (this.type == other.type) {
         return new Utils$Position(this.x - other.x, this.y - other.y, this.type);
      } else {
         return null;
      }
   }

   @Override
   public String toString() {
      return " " + this.x + " " + this.y;
   }
}
