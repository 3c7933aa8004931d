/*
 * Position is a touch coordinate whose type decides its rest value: (0, 0) for G2_TYPE and (128,
 * 128) for CV2_TYPE. SwipeDataHelper keeps one pad's swipe state as Positions of its own type, and
 * its reset() puts every position back at that rest value and clears the timing and direction
 * flags.
 */
package com.quasavex.hummingbirdsvc;

/**
 * Touch helpers shared by the controller clients.
 */
public class Utils {

    public static class Position {
       public final static int G2_TYPE = 0;
       public final static int CV2_TYPE = 1;
       public int x = 0;
       public int y = 0;
       /**
        * A type other than G2_TYPE or CV2_TYPE makes isZeroValue always false and reset leave x
        * and y unchanged.
        */
       private int type = -1;

       public Position(int x, int y, int type) {
          this.x = x;
          this.y = y;
          this.type = type;
       }

       /**
        * This overloads equals rather than overriding Object.equals, and it compares only x and y,
        * ignoring type; collections and hashCode still use identity.
        */
       public boolean equals(Position p) {
          return p.x == this.x && p.y == this.y;
       }

       public boolean isZeroValue() {
          if (this.type == G2_TYPE) {
             if (this.x == 0 && this.y == 0) {
                return true;
             }
          }

          if (this.type == CV2_TYPE) {
             // For example, a CV2 pad reading (128, 128) is at rest, while (0, 0) on the same pad
             // is not.
             if (this.x == 128 && this.y == 128) {
                return true;
             }
          }

          return false;
       }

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
        * For example, CV2 (140, 120) minus CV2 (128, 128) gives (12, -8). When the types differ
        * the result is null, and callers must check for it.
        */
       public Position sub(Position other) {
          if (this.type == other.type) {
             return new Position(this.x - other.x, this.y - other.y, this.type);
          } else {
             return null;
          }
       }

       @Override
       public String toString() {
          return " " + this.x + " " + this.y;
       }
    }

    /**
     * The state of one touch pad's swipe detection. Its positions start at, and reset to, the
     * rest value of its type (Position.G2_TYPE or Position.CV2_TYPE).
     */
    public static class SwipeDataHelper {
        private final int type;
        public Position touchPosition;
        public Position touchDownPosition;
        public Position touchUpPosition;
        public Position swipeData;
        public long startTime;
        public long endTime;
        public float rtime;
        public boolean touchClock;
        public boolean isHorizontal;
        public boolean isVertical;
        public boolean rockerState;
        public int swipeDirectionState;

        public SwipeDataHelper(int type) {
            this.type = type;
            reset();
        }

        public void reset() {
            // Built at (0, 0) and then moved to the rest value of its type; the down and up
            // positions copy those coordinates into objects of their own, so later changes to
            // touchPosition do not move them.
            touchPosition = new Position(0, 0, type);
            touchPosition.reset();
            touchDownPosition = new Position(touchPosition.x, touchPosition.y, type);
            touchUpPosition = new Position(touchPosition.x, touchPosition.y, type);
            swipeData = new Position(0, 0, type);
            startTime = 0L;
            endTime = 0L;
            rtime = 0.5f;
            touchClock = false;
            isHorizontal = false;
            isVertical = false;
            rockerState = false;
            swipeDirectionState = 0;
        }
    }
}
