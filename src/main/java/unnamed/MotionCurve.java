/*
 * Holds three separate animation helpers that share one object but no state. step drives a
 * spring-like value, and advance walks a precomputed easing path from -extent up to start in
 * either direction. tickHold drives a blink timer. Path values are fixed point with 10 fractional
 * bits, so 1024 is one whole unit. precompute must run before advance, isFinished or restart,
 * since they read path.
 */
package unnamed;

public final class MotionCurve {
  private int amplitude;
  public int position;

  private int velocity;
  private int span;
  private int remainingFrames;
  private boolean accelerating;
  private int current;        
  private int target;         
  private int start;
  private int extent;

  private int index;
  private int[] path;         
  public boolean reversed;

  private boolean holding;
  private int holdTicks;      
  private int holdCounter;    
  private int repeatCount;    

  public MotionCurve() { }  

  private void init(int amplitude, int span) {
    this.amplitude = amplitude;
    this.position  = 0;
    this.velocity  = 0;
    this.span      = span; 
    this.remainingFrames = span;
    this.accelerating = span > 0;
  }

  public MotionCurve(int amplitude) {
    init(amplitude, 0);
  }

  public final void setPosition(int position) {
    this.position   = position;
    this.velocity   = 0;
  }

   public final void step() {
     // The pull back toward zero is amplitude*position/2^20. When span > 0, velocity is also
     // scaled by remainingFrames/span, so it reaches zero after span frames. The public
     // constructor passes span 0, so that damping is off.
     int restoring = (amplitude * position) / 1048576;
     velocity -= restoring;
     if (accelerating) {
        velocity = (velocity * remainingFrames) / span;
        if (remainingFrames > 0) remainingFrames--;
     }
     position += velocity;
   }

  private static int approach(int from, int to, int fpSpeed) {
    int diff = to - from;
    // Snapping to the target once within one whole unit makes current equal target exactly, which
    // ends the loops in precompute.
    if (Math.abs(diff) <= 1024) return to;

    int step = from + GameUtil.mulShift10(diff, fpSpeed);

    if (Math.abs(step - to) <= 1024) return to;

    return step;
  }

  private int nextValue() {
    final int APPROACH_SPEED = 256; // 0.25 in Q10
    if (!isAtTarget()) {
      current = approach(current, target, APPROACH_SPEED);
    }
    return current >> 10;
  }

  public final int advance() {
    int value = path[index];
    if (!reversed) {
      if (isFinished()) return value;
      index++;
    } else {
      if (isFinished()) return value;
      index--;
    }
    return value;
  }

  public final boolean isFinished() {
    if (!reversed) {
      if (index >= path.length - 1)
        return true;
    } else {
      if (index <= 0)
        return true;
    }
    return false;
  }

  private boolean isAtTarget() {
    if (current == target) 
      return true;

    return false;
  }

  /**
   * target becomes start<<10 and current becomes -extent<<10. For example, start 20 and extent 100
   * give current -102400 and target 20480.
   */
  private void setRange(int start, int extent) {
    this.start = start;
    this.extent = extent;

    target  = this.start << 10;

    this.start  = -this.extent;
    current = this.start << 10;

    this.start = start;
    this.extent = extent;
  }

  /**
   * The first pass only counts the steps to reach the target, the second fills path with that many
   * values, and the third resets current. The last entry equals start.
   */
  public final void precompute(int start, int extent) {
    setRange(start, extent);

    int steps = 0;
    while (!isAtTarget()) {
      nextValue();
      steps++;
    }

    setRange(start, extent);
    path = new int[steps];
    index = 0;
    reversed = false;

    int i = 0;
    while (!isAtTarget()) {
      path[i++] = nextValue(); 
    }

    setRange(start, extent);
  }

  public final void restart(boolean reversed) {
    if(reversed) {
      index = path.length - 1;
      this.reversed = true;
    } else {
      index = 0;
      this.reversed = false;
    }
  }

  public final void setHold(int ticks, int repeats) {
    holding       = false;
    holdTicks     = ticks;
    holdCounter   = 0;
    // Each repeat needs two toggles, on and off, so the count is doubled. Zero or a negative count
    // is kept as is, and a negative one is never decremented, so it never reaches zero.
    repeatCount   = repeats > 0 ? repeats << 1 : repeats;
  }

  public final void tickHold() {
    // The counter climbs to holdTicks+1 before this branch runs, so the state toggles every
    // holdTicks+2 calls; for example, holdTicks 3 gives a toggle on every fifth call.
    if (holdCounter > holdTicks) {
        if (repeatCount > 0) repeatCount--;
        holdCounter = 0;

        if(holding) {
          holding = false;
        } else {
          holding = true;
        }
    } else {
      holdCounter++;
    }
  }

  public final boolean isRepeatDone() {
      return repeatCount == 0;
  }

  public final boolean isHolding() {
      return !isRepeatDone() && holding;
  }
}
