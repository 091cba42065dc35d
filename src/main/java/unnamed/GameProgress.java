/*
 * Keeps the player's progress and saves it as one "jewels" record: a 17-entry int table (stage,
 * gold, hearts, heart-timer data and the three top-row item ids), eight unlock flags, the slot
 * values read through getSlots, and the Board high scores and level. init allocates this state,
 * loads it or resets it to defaults, and must run before the value accessors, since getValue reads
 * the table with no null check; release drops it again. A heart countdown adds hearts one at a
 * time while the controller runs. It is stored together with the controller's clock so a later
 * session can resume it. The same state drives a screen of two rows and three columns: buildLayout
 * creates the widgets, refreshButtons and drawScreen show them, and onItemChanged moves items
 * between the rows by spending or refunding gold.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * All state is static. The single instance, created lazily by setInstance, only serves as the
 * listener for the item and corner widgets.
 */
public final class GameProgress extends GameController implements LevelTables, ItemCallback {
   public static Vector ownedItems;
   public static Vector saleItems;
   /**
    * Unlock flags indexed by position in LevelTables.sequence, not by item id. There are eight
    * entries, one for each position that indexToItemId maps.
    */
   private static boolean[] unlocked;
   /**
    * Persisted ints addressed by fixed index: 1 stage, 2 gold, 3 hearts, 8 and 9 the clock reading
    * when the timer started, 10 the reserved hearts at that time, 11 and 12 the countdown minutes
    * and seconds, 13 the timer-active flag, and 14 to 16 the top-row item ids.
    */
   private static int[] values;
   /**
    * Threshold compared against a random value from 0..1000 in rollChance; init sets it to 2.
    */
   private static int luckChance;
   private static GameProgress instance3;
   /**
    * Amounts held back from spending while reserved is true; spendGold, spendHeart and the timer
    * subtract them from the stored totals.
    */
   private static int reservedGold;
   private static int reservedHearts;
   /**
    * Indexed [column][row]: row 0 is the top row of placed items and row 1 is the bottom row of
    * items that can be bought for the current scroll position.
    */
   private static Widget[][] itemButtons;
   /**
    * Small widgets at the top-right corner of each item button; each one's parent is the item
    * button of the same cell.
    */
   private static Widget[][] cornerButtons;
   /**
    * Overlay sprite id per cell. Only row 1 is written: 95 when the cell's level threshold is not
    * met, -1 otherwise.
    */
   private static int[][] overlayIds;
   /**
    * Item id shown in each cell, where 0 or -1 means empty. The row 0 entries mirror values 14 to
    * 16.
    */
   private static int[][] slotIds;
   /**
    * Fixed by init: 90 on the bottom row and 96 on the top row. onItemChanged opens help for 90
    * and returns the item for 96.
    */
   private static int[][] cornerIcons;
   /**
    * First visible position in LevelTables.sequence; scrollBy keeps it between 0 and
    * sequence.length - 3.
    */
   private static int scrollOffset;
   private static boolean reserved;
   /**
    * Set at the end of init and cleared by release; resetSession, applyPendingSlots and
    * saveHeartTimer do nothing while it is false.
    */
   private static boolean ready;
   private static boolean timerRunning;
   private static String timerText;
   private static int minutes;
   private static int seconds;
   /**
    * Last GameController.currentSeconds value seen, so the countdown steps only once per change.
    */
   private static long lastTick;

   /**
    * While enabled, the given gold and hearts are held back from spending. Disabling zeroes both,
    * so later subtractions change nothing.
    */
   public static void setReservation(boolean enabled, int gold, int hearts) {
      reserved = enabled;
      if (enabled) {
         reservedGold = gold;
         reservedHearts = hearts;
      } else {
         reservedGold = 0;
         reservedHearts = 0;
      }

   }

   public static boolean hasReservation() {
      return reserved;
   }

   public static int getReservedGold() {
      return reservedGold;
   }

   public static int getReservedHearts() {
      return reservedHearts;
   }

   /**
    * Drops the stored timer only when a reserved-heart count was stored and the hearts are back at
    * the full count of 4. storeHeartTimer(false) zeroes values 8 to 13 and saves.
    */
   private static void clearHeartTimerIfFull() {
      if (getValue(10) != 0) {
         int stored = getValue(3);
         if (stored == 4) {
            storeHeartTimer(false);
            timerRunning = false;
         }
      }

   }

   /**
    * Adds index to the current value. Unlike setValue it has no null check, so values must be
    * allocated. An out-of-range type is ignored, but save still runs when the flag is set.
    */
   public static final void addValue(int type, int index, boolean showVFX) {
      if (type < values.length && type >= 0) {
         values[type] = index + getValue(type);
      }

      if (showVFX) {
         save();
      }

   }

   /**
    * With the flag false nothing is saved, which lets callers batch several writes and save once
    * on the last one.
    */
   public static final void setValue(int type, int index, boolean showVFX) {
      if (values != null) {
         if (type < values.length && type >= 0) {
            values[type] = index;
         }

         if (showVFX) {
            save();
         }
      }

   }

   public static final int getValue(int index) {
      return values[index];
   }

   /**
    * Clamps the stored stage into the range of Tables.stageTargets and saves the corrected stage
    * before reading. With five targets, a stored 99 becomes 4 and a stored -3 becomes 0.
    */
   public static int getStageTarget() {
      int stage = getValue(1);
      if (stage < 0) {
         stage = 0;
         setValue(1, stage, true);
      }

      if (stage > Tables.stageTargets.length - 1) {
         stage = Tables.stageTargets.length - 1;
         setValue(1, stage, true);
      }

      return Tables.stageTargets[stage];
   }

   /**
    * A stage counts as beaten only when the board score is strictly above its target. At the last
    * stage it returns false and leaves the stage unchanged: with five targets and stage 4, the new
    * stage 5 is out of range.
    */
   public static boolean advanceStageIfBeaten() {
      int lastStage = getStageTarget();
      if (lastStage < Board.getScore()) {
         int newStage = getValue(1) + 1;
         if (newStage < 0) {
            newStage = 0;
         }

         if (newStage > Tables.stageTargets.length - 1) {
            return false;
         }

         setValue(1, newStage, true);
         return true;
      } else {
         return false;
      }
   }

   public static int getStage() {
      return getValue(1);
   }

   /**
    * Values for a fresh profile: stage 0, 75 gold, 4 hearts, no timer, and -1 for all three
    * top-row items. Nothing is saved here; load saves right after calling it.
    */
   private static void resetDefaults() {
      setValue(1, 0, false);
      setValue(2, 75, false);
      setValue(3, 4, false);
      setValue(4, 0, false);
      setValue(5, 1, false);
      setValue(11, 0, false);
      setValue(12, 0, false);
      setValue(8, 0, false);
      setValue(9, 0, false);
      setValue(10, 0, false);
      setValue(14, -1, false);
      setValue(15, -1, false);
      setValue(16, -1, false);
   }

   /**
    * Reads the fields in exactly the order save writes them, so a change to either method must be
    * mirrored in the other. If the record is missing or any read throws, everything is
    * reallocated, reset to defaults and saved, and the record is then reported as not loaded.
    */
   private static boolean load() {
      boolean result = false;

      try {
         DataInputStream is;
         if ((is = GameUtil.loadRecordStream("jewels")) != null) {
            // Record layout: slots, values, unlocked flags, board state, unlocked level.
            int length = getSlots().length;

            for(int i = 0; i < length; ++i) {
               setSlot(i, is.readInt());
            }

            for(int i = 0; i < values.length; ++i) {
               setValue(i, is.readInt(), false);
            }

            for(int i = 0; i < unlocked.length; ++i) {
               unlocked[i] = is.readBoolean();
            }

            for(int i = 0; i < Board.highScores.length; ++i) {
               Board.highScores[i] = is.readInt();
            }

            Board.setLevel(is.readInt());
            result = true;
            is.close();
            GameUtil.closeStore();
         }
      } catch (Exception e) {
      }

      // initValues replaces the array, so any values read before a failure are discarded as well.
      if (!result) {
         allocSlots();
         initValues();
         initUnlocked();
         resetDefaults();
         Board.initScores();
         save();
      }

      return result;
   }

   /**
    * Serialises the whole profile into memory first and writes it as one record. Errors are
    * printed and otherwise ignored.
    */
   public static void save() {
      try {
         ByteArrayOutputStream os = new ByteArrayOutputStream();
         DataOutputStream dos = new DataOutputStream(os);
         int length = getSlots().length;

         for(int i = 0; i < length; ++i) {
            dos.writeInt(getSlot(i));
         }

         for(int i = 0; i < values.length; ++i) {
            dos.writeInt(getValue(i));
         }

         for(int i = 0; i < unlocked.length; ++i) {
            dos.writeBoolean(unlocked[i]);
         }

         for(int i = 0; i < Board.highScores.length; ++i) {
            dos.writeInt(Board.highScores[i]);
         }

         dos.writeInt(Board.getLevel());
         GameUtil.saveRecord("jewels", os);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public static final void resetScroll() {
      scrollOffset = 0;
   }

   private static void initUnlocked() {
      unlocked = new boolean[8];
   }

   /**
    * Seventeen entries, matching the indices used in this class. Adding an index means enlarging
    * the array, which also changes the record layout that load expects.
    */
   private static void initValues() {
      values = new int[17];
   }

   /**
    * Order matters. The tables must exist before load fills them, Board.initScores must run before
    * load writes highScores, and slotIds can only copy values 14 to 16 after load. ready is set
    * last, so the guarded methods stay inactive during setup.
    */
   public static void init() {
      timerRunning = false;
      ready = false;
      timerText = "";
      seconds = 0;
      minutes = 0;
      lastTick = 0L;
      luckChance = 2;
      initUnlocked();
      initValues();
      setReservation(false, 0, 0);
      itemButtons = new Widget[3][2];
      cornerButtons = new Widget[3][2];
      overlayIds = new int[3][2];
      slotIds = new int[3][2];
      cornerIcons = new int[3][2];
      Board.initScores();
      load();
      resetScroll();
      cornerIcons[0][1] = 90;
      cornerIcons[1][1] = 90;
      cornerIcons[2][1] = 90;
      cornerIcons[0][0] = 96;
      cornerIcons[1][0] = 96;
      cornerIcons[2][0] = 96;
      // The top row starts from the persisted item ids; refreshButtons fills the bottom row later.
      slotIds[0][0] = getValue(14);
      slotIds[1][0] = getValue(15);
      slotIds[2][0] = getValue(16);
      Board.loadState();
      // Runs after Board.loadState and drops a leftover stored timer when hearts are already full.
      clearHeartTimerIfFull();
      ready = true;
   }

   /**
    * Clears all unlock flags and the top row, then persists the three empty slots. No gold is
    * refunded.
    */
   public static void resetSession() {
      if (ready) {
         for(int i = 0; i < unlocked.length; ++i) {
            unlocked[i] = false;
         }

         for(int i = 0; i < 3; ++i) {
            slotIds[i][0] = -1;
         }

         applyPendingSlots();
      }

      resetScroll();
   }

   /**
    * Copies the top row into values 14 to 16. Only the third write saves, so the record is written
    * once.
    */
   private static void applyPendingSlots() {
      if (ready) {
         setValue(14, slotIds[0][0], false);
         setValue(15, slotIds[1][0], false);
         setValue(16, slotIds[2][0], true);
      }

   }

   /**
    * After this, getValue and addValue fail until init runs again, while setValue silently ignores
    * writes.
    */
   public static void release() {
      resetScroll();
      unlocked = null;
      values = null;
      instance3 = null;
      itemButtons = null;
      cornerButtons = null;
      overlayIds = null;
      slotIds = null;
      cornerIcons = null;
      ready = false;
      GameScreen.runGarbageCollection();
   }

   /**
    * buildRow registers this shared instance as the widget listener; passing false drops it.
    */
   public static void setInstance(boolean state) {
      if (state) {
         if (instance3 == null) {
            instance3 = new GameProgress();
         }
      } else {
         instance3 = null;
         GameScreen.runGarbageCollection();
      }

   }

   /**
    * Maps a sequence position 0..7 to an item id. itemToSlot reverses this for the same eight ids:
    * position 3 gives 22, and itemToSlot(22) gives 3.
    */
   private static int indexToItemId(int index) {
      switch(index) {
      case 0:
         return 2;
      case 1:
         return 98;
      case 2:
         return 5;
      case 3:
         return 22;
      case 4:
         return 23;
      case 5:
         return 8;
      case 6:
         return 97;
      case 7:
         return 12;
      default:
         return -1;
      }
   }

   /**
    * Returns the position of the value in LevelTables.sequence, or -1 when it is absent.
    */
   private static int itemIndex(int index) {
      for(int i = 0; i < LevelTables.sequence.length; ++i) {
         if (index == LevelTables.sequence[i]) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Returns the first top-row column whose id is 0 or -1, or -1 when all three columns are
    * filled.
    */
   private static int findEmptySlot() {
      for(int i = 0; i < 3; ++i) {
         int id;
         if ((id = slotIds[i][0]) == 0 || id == -1) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Besides the eight ids from indexToItemId, ids 9 to 13 share slot 7 and ids 18 to 22 share
    * slot 3. Any other id yields -1.
    */
   private static int itemToSlot(int itemId) {
      int result = -1;
      switch(itemId) {
      case 2:
         result = 0;
         break;
      case 5:
         result = 2;
         break;
      case 8:
         result = 5;
         break;
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
         result = 7;
         break;
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
         result = 3;
         break;
      case 23:
         result = 4;
         break;
      case 97:
         result = 6;
         break;
      case 98:
         result = 1;
         break;
      default:
         break;
      }

      return result;
   }

   /**
    * Takes a slot value, finds its position in sequence, and charges LevelTables.delays at that
    * position, using error code 24 when gold is short. The sound plays on every attempt for a
    * not-yet-unlocked item, even when the purchase then fails. Returns false for -1 or an already
    * unlocked item.
    */
   private static boolean unlockItem(int item) {
      if (item != -1) {
         int index;
         if (!unlocked[index = itemIndex(item)]) {
            SoundManager.playEffect(6, false);
            if (spendGold(LevelTables.delays[index], true, 24)) {
               unlocked[index] = true;
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Reverses unlockItem: clears the flag and refunds the same delays amount to gold, saving at
    * once. Nothing happens when the item was not unlocked.
    */
   private static void lockItem(int item) {
      if (item != -1) {
         int index;
         if (unlocked[index = itemIndex(item)]) {
            unlocked[index] = false;
            setValue(2, getValue(2) + LevelTables.delays[index], true);
         }
      }

   }

   /**
    * Reads the unlock flags with a bounds check; indexes outside 0..7 return false instead of
    * throwing.
    */
   public static boolean hasPowerUp(int idx) {
      switch(idx) {
      case 0:
         return unlocked[0];
      case 1:
         return unlocked[1];
      case 2:
         return unlocked[2];
      case 3:
         return unlocked[3];
      case 4:
         return unlocked[4];
      case 5:
         return unlocked[5];
      case 6:
         return unlocked[6];
      case 7:
         return unlocked[7];
      default:
         return false;
      }
   }

   /**
    * True when a random value from 0..1000 falls below luckChance, so with the init value of 2 it
    * rarely succeeds.
    */
   private static boolean rollChance() {
      return GameUtil.randomInRange(0, 1000) < luckChance;
   }

   /**
    * An unlocked power-up at the same index makes the result true; otherwise the rare random
    * chance decides. Levels 1, 2 and 6, and any other value, always yield false, even when their
    * power-up is unlocked.
    */
   public static boolean rollFor(int level) {
      boolean result = false;
      switch(level) {
      case 0:
         result = hasPowerUp(0) ? true : rollChance();
         break;
      case 1:
      case 2:
      case 6:
      default:
         break;
      case 3:
         result = hasPowerUp(3) ? true : rollChance();
         break;
      case 4:
         result = hasPowerUp(4) ? true : rollChance();
         break;
      case 5:
         result = hasPowerUp(5) ? true : rollChance();
         break;
      case 7:
         result = hasPowerUp(7) ? true : rollChance();
      }

      return result;
   }

   /**
    * Power-up 6 is checked second, so owning both 1 and 6 gives 70 seconds, not 75.
    */
   public static int getTimeLimit() {
      int base = 60;
      if (hasPowerUp(1)) {
         base = 65;
      }

      if (hasPowerUp(6)) {
         base = 70;
      }

      return base;
   }

   public static int getMinutes() {
      return minutes;
   }

   /**
    * Stores the current countdown and clock again when value 13 marks the timer as active, or
    * zeroes the stored timer otherwise. Both paths save.
    */
   public static void saveHeartTimer() {
      if (ready) {
         boolean newState = getValue(13) == 1;
         storeHeartTimer(newState);
      }

   }

   public static String getTimerText() {
      return timerText;
   }

   /**
    * Activating records the countdown (11, 12), the controller clock (8, 9) and the current
    * reserved hearts (10); deactivating zeroes them. Flag 13 is written last with save, so all six
    * values go out in one record write.
    */
   private static void storeHeartTimer(boolean activate) {
      int index = 13;
      int value = 0;
      if (activate) {
         setValue(11, minutes, false);
         setValue(12, seconds, false);
         setValue(8, GameController.minutes(), false);
         setValue(9, GameController.seconds(), false);
         setValue(10, getReservedHearts(), false);
         value = 1;
      } else {
         setValue(11, 0, false);
         setValue(12, 0, false);
         setValue(8, 0, false);
         setValue(9, 0, false);
         setValue(10, 0, false);
      }

      setValue(index, value, true);
   }

   /**
    * Called repeatedly while the controller runs, counting hearts net of any reservation. When
    * fewer than 4 hearts remain and the timer is idle, it resumes a stored countdown or starts and
    * stores a fresh 10:00 one. While running, it steps once per new second, adds a heart when 0:00
    * passes and rebuilds timerText.
    */
   public static void updateTimer() {
      if (GameController.isRunning()) {
         int hearts = getValue(3);
         if (reserved) {
            hearts -= reservedHearts;
         }

         if (!timerRunning) {
            if (hearts < 4) {
               timerRunning = true;
               if (getValue(13) != 0) {
                  // Restore the countdown that was stored when the timer last started.
                  int minuteDiff = Math.abs(GameController.minutes() - getValue(8));
                  int secondDiff = Math.abs(GameController.seconds() - getValue(9));

                  // One heart per pass while i stays above 10. Example: countdown 7:30 stored at
                  // clock 20:15, now 45:40, gives minuteDiff 25 and secondDiff 25. The loop runs
                  // at 25 and 15 and adds two hearts. Then minutes = 7 - 25 = -18 and seconds = 30
                  // - 25 = 5, so the negative minutes add a third heart and clear the stored
                  // timer.
                  for(int i = minuteDiff; i > 10; i -= 10) {
                     addHeart(false);
                  }

                  minutes = getValue(11) - minuteDiff;
                  seconds = getValue(12) - secondDiff;
                  // A negative second difference borrows a minute. Stored 10:05 with a difference
                  // of 0:20 gives 10 minutes and -15 seconds, which becomes 9:45.
                  if (seconds < 0) {
                     seconds += 60;
                     --minutes;
                  }

                  if (seconds > 59) {
                     seconds = 59;
                  }

                  if (minutes < 0) {
                     addHeart(true);
                  }

                  if (minutes > 10) {
                     minutes = 10;
                  }

                  if (seconds > 59) {
                     seconds = 59;
                  }

                  // Returns without stepping the countdown on this call.
                  return;
               }

               // A fresh countdown lasts 10 minutes per heart.
               minutes = 10;
               seconds = 0;
               storeHeartTimer(true);
            }
         } else {
            // Reaching 4 hearts stops the timer, but this call still steps and formats the
            // countdown.
            if (hearts == 4) {
               timerRunning = false;
            }

            int now;
            // Compares whole seconds, so repeated calls within the same second leave the countdown
            // unchanged.
            if ((now = GameController.currentSeconds()) != lastTick) {
               lastTick = now;
               if (seconds == 0) {
                  seconds = 59;
                  if (minutes > 0) {
                     --minutes;
                  } else {
                     addHeart(true);
                  }
               } else {
                  --seconds;
               }
            }

            String text = "";
            // Pads seconds to two digits, so 3 minutes and 7 seconds shows as 3:07.
            text = text + (seconds < 10 ? "0" + seconds : seconds + "");
            timerText = minutes + ":" + text;
         }
      }

   }

   /**
    * Adds one heart to the net count and puts the reservation back on top. A result above 4 is
    * capped at 4 and the reservation ends: stored 4 with 2 reserved gives net 2, then 3, then 5,
    * so 4 is stored. The timer always stops. With reset true the stored timer is also cleared and
    * saved; otherwise nothing is saved here.
    */
   private static void addHeart(boolean reset) {
      timerRunning = false;
      int hearts = getValue(3);
      if (reserved) {
         hearts -= reservedHearts;
      }

      if (hearts < 4) {
         ++hearts;
         if (reserved) {
            hearts += reservedHearts;
         }
      }

      if (hearts > 4) {
         hearts = 4;
         setReservation(false, 0, 0);
      }

      setValue(3, hearts, false);
      if (reset) {
         storeHeartTimer(false);
      }

   }

   /**
    * The amount is affordable when stored gold minus the amount stays at or above the reserved
    * gold. On failure the error code becomes the menu's pending command and the controller moves
    * to state 12. With showVFX false it only checks and deducts nothing. Example: 75 gold, 20
    * reserved and an amount of 60 gives -5, so it fails.
    */
   public static boolean spendGold(int amount, boolean showVFX, int errorCode) {
      boolean ok = false;
      int existAmount = getValue(2);
      int reservedAmount = 0;
      if (reserved) {
         reservedAmount = getReservedGold();
      }

      if (existAmount - amount - reservedAmount < 0) {
         MainMenu.setPendingCommand(errorCode);
         GameController.setState(12);
      } else {
         ok = true;
         if (showVFX) {
            setValue(2, existAmount - amount, true);
         }
      }

      return ok;
   }

   /**
    * Same check for one heart, using command 14 and state 11 on failure. The sound plays whenever
    * a heart is affordable, even when showVFX is false and nothing is deducted.
    */
   public static boolean spendHeart(boolean showVFX) {
      boolean ok = false;
      int hearts = getValue(3);
      int reservedAmount = 0;
      if (reserved) {
         reservedAmount = getReservedHearts();
      }

      if (hearts - 1 - reservedAmount < 0) {
         MainMenu.setPendingCommand(14);
         GameController.setState(11);
      } else {
         SoundManager.playEffect(4, false);
         ok = true;
         if (showVFX) {
            setValue(3, hearts - 1, true);
         }
      }

      return ok;
   }

   /**
    * Sets hearts to the full 4 and ends both the reservation and the timer; the save comes from
    * storeHeartTimer.
    */
   private static void refillHearts() {
      setReservation(false, 0, 0);
      timerRunning = false;
      setValue(3, 4, false);
      storeHeartTimer(false);
   }

   /**
    * Dispatches widget and dialog event ids. Id 3 forwards to 16, which prices a refill at 5 gold
    * per missing heart: 1 heart left costs 15, full hearts cost 0. Ids 20 and 21 scroll the bottom
    * row, 19 enters a level and 24 switches to state 14. Id 32 shows a message when net hearts are
    * full and otherwise switches to state 23.
    */
   public static void onEvent(int id) {
      int amount = 0;
      switch(id) {
      case 3:
         onEvent(16);
         break;
      case 16:
         amount = 5 * (4 - getValue(3));
         if (!spendGold(amount, true, 14)) {
            MainMenu.setPendingCommand(14);
            GameController.setState(12);
         } else {
            GameController.onItemActivated(null, 14);
            refillHearts();
         }
         break;
      case 19:
         GameController.enterLevel();
         break;
      case 20:
      case 21:
         scrollBy(id);
         break;
      case 23:
         // Cancels the reservation, then drops a leftover timer when hearts are full.
         setReservation(false, 0, 0);
         clearHeartTimerIfFull();
         GameController.onItemActivated(null, 14);
         break;
      case 24:
         GameController.setState(14);
         break;
      case 32:
         int health = getValue(3);
         if (reserved) {
            health -= getReservedHearts();
         }

         if (health == 4) {
            GameStage.show(0, -1, ResourceCache.getString(73), ResourceCache.getString(72));
         } else {
            GameController.setState(23);
         }
      }

   }

   /**
    * Creates the widgets for the item screen: the scroll arrows (ids 20 and 21), both item rows
    * with their corner buttons, and the back button (id 19), then links focus. It dereferences
    * itemButtons and cornerButtons, so init must have run, and both rows must be built before the
    * neighbour loop.
    */
   public static void buildLayout() {
      Widget header = MainMenu.addTitleItem(23);
      MainMenu.resetList(4);
      MainMenu.resetList(5);
      int baseY = GameUtil.percentOf(67, GameScreen.getScreenHeight());
      int leftX = GameUtil.percentOf(3, GameScreen.getScreenWidth());
      Widget topLeft;
      MainMenu.addWidget(topLeft = new Widget(leftX, baseY, 105, -1, -1, 20), 5);
      topLeft.touchMargin = ResourceCache.getWidth(107) >> 4;
      int innerX;
      // Column pitch and start. With a 240 px screen and a 40 px frame, innerX = (240 - 40 - 20) /
      // 3 = 60. The shift binds last, so the whole sum 60 - 40 + 20 is halved, giving spacing 20
      // and rowStart 40. Frames sit at x 40, 100 and 160.
      int spacing = (innerX = (GameScreen.getScreenWidth() - ResourceCache.getWidth(103) - (ResourceCache.getWidth(103) >> 1)) / 3)- ResourceCache.getWidth(103)+ (ResourceCache.getWidth(103) >> 1) >> 1;
      int rowStart = spacing + (ResourceCache.getWidth(103) >> 1);
      int rowY = 42;
      if (GameScreen.isLandscape()) {
         rowY -= 3;
      }

      buildRow(GameUtil.percentOf(rowY, GameScreen.getScreenHeight()), innerX, rowStart, 0, 4);
      rowY = 65;
      if (GameScreen.isLandscape()) {
         rowY -= 2;
      }

      int lowerY;
      buildRow(lowerY = GameUtil.percentOf(rowY, GameScreen.getScreenHeight()), innerX, rowStart, 1, 5);
      int rightX = GameScreen.getScreenWidth() - leftX - ResourceCache.getWidth(107);
      Widget topRight;
      MainMenu.addWidget(topRight = new Widget(rightX, lowerY, 107, -1, -1, 21), 5);
      topRight.touchMargin = ResourceCache.getWidth(107) >> 4;
      int actionY = GameUtil.percentOf(85, GameScreen.getScreenHeight());
      BitmapFont font = BitmapFont.get(0);
      Widget backButton;
      MainMenu.addWidget(backButton = new Widget(-2, actionY, 70, -1, -1, 19, font, 11), 1);

      // Vertical focus chain for each column: header, top item, bottom item, back button, with the
      // same chain for the corner buttons.
      for(int i = 0; i < 3; ++i) {
         itemButtons[i][0].upNeighbor = header;
         itemButtons[i][1].downNeighbor = backButton;
         itemButtons[i][0].downNeighbor = itemButtons[i][1];
         cornerButtons[i][1].upNeighbor = cornerButtons[i][0];
         cornerButtons[i][0].upNeighbor = header;
         cornerButtons[i][0].downNeighbor = cornerButtons[i][1];
         cornerButtons[i][1].downNeighbor = backButton;
      }

      header.downNeighbor = itemButtons[0][0];
      // refreshButtons fills the bottom row before the focus lists are linked.
      refreshButtons();
      focusFirst();
      FocusNavigator.linkNeighbors(MainMenu.getList(4));
      FocusNavigator.linkNeighbors(MainMenu.getList(5));
   }

   private static void focusFirst() {
      FocusNavigator.select(MainMenu.getList(1), 24);
   }

   /**
    * Places three cells starting at startX, innerX apart. The item image is centred in the frame
    * using sprite 2's size, and the corner widget sits around the frame's right edge. setInstance
    * runs first so the listener is never null. Action codes 555 and 666 let onItemChanged tell
    * item taps from corner taps, and setAction passes the row and column along.
    */
   private static void buildRow(int y, int innerX, int startX, int row, int type) {
      setInstance(true);

      for(int i = 0; i < 3; ++i) {
         int x = innerX * i + startX;
         int imgId = slotIds[i][row];
         int imgX = x + (ResourceCache.getWidth(103) - ResourceCache.getWidth(2) >> 1);
         int imgY = y + (ResourceCache.getHeight(103) - ResourceCache.getHeight(2) >> 1);
         itemButtons[i][row] = new Widget(imgX, imgY, imgId, -1, -1);
         itemButtons[i][row].listener = instance3;
         itemButtons[i][row].setAction(row, i, 555);
         MainMenu.addWidget(itemButtons[i][row], type);
         int slotId = cornerIcons[i][row];
         x += ResourceCache.getWidth(103);
         imgX = x - (ResourceCache.getWidth(slotId) >> 1) - (ResourceCache.getWidth(slotId) >> 3);
         imgY = y - (ResourceCache.getHeight(slotId) >> 1) + (ResourceCache.getHeight(slotId) >> 2);
         boolean visible = true;
         // The top row's return icon (96) is hidden in landscape.
         if (slotId == 96) {
            visible = !GameScreen.isLandscape();
         }

         cornerButtons[i][row] = new Widget(imgX, imgY, slotId, -1, -1);
         MainMenu.addWidget(cornerButtons[i][row], type);
         cornerButtons[i][row].visible = visible;
         cornerButtons[i][row].touchMargin = ResourceCache.getWidth(slotId) >> 2;
         cornerButtons[i][row].listener = instance3;
         cornerButtons[i][row].setAction(row, i, 666);
         // onItemChanged reads this parent to find the item behind a corner tap.
         cornerButtons[i][row].parent = itemButtons[i][row];
      }

   }

   /**
    * Parameter x carries the row's vertical position, y the column pitch, regionX the first
    * column's x and regionY the row index. Only row 1 gets a label and a price or icon under each
    * frame. A separator sprite is drawn in each of the two gaps.
    */
   private static void drawRow(Graphics g, int x, int y, int regionX, int regionY) {
      for(int i = 0; i < 3; ++i) {
         int drawX = y * i + regionX;
         GameScreen.drawSprite(g, 103, drawX, x, 0);
         int itemType = indexToItemId(i + scrollOffset);
         if (regionY == 1) {
            drawLabel(g, itemType, drawX, x);
            int textY;
            if ((textY = overlayIds[i][regionY]) != 0 && textY != -1) {
               BitmapFont font = BitmapFont.get(2);
               // A level-locked cell shows its position's level threshold instead of the reward
               // icon.
               String priceText = ResourceCache.getString(94) + " " + LevelTables.thresholds[i + scrollOffset];
               textY = ResourceCache.getHeight(68) - font.getLineHeight() >> 1;
               font.drawString(g, priceText, drawX, x + ResourceCache.getHeight(103) + textY);
            } else {
               drawIcon(g, itemType, drawX, x + ResourceCache.getHeight(103));
            }
         }

         int gapStart = drawX + ResourceCache.getWidth(103);
         // Centres the separator between this frame's right edge and the next frame's left edge.
         // With x 40, pitch 60, a 40 px frame and a 10 px separator, the gap runs from 80 to 100,
         // so the separator lands at 80 + (100 - 80 - 10) / 2 = 85.
         int gapX = gapStart + (y * (i + 1) + regionX - gapStart - ResourceCache.getWidth(104) >> 1);
         if (i < 2) {
            GameScreen.drawSprite(g, 104, gapX, x, 0);
         }
      }

   }

   /**
    * Prints above the frame the slot number plus one that itemToSlot gives for the item, so 98
    * maps to slot 1 and shows 2. Nothing is drawn in landscape or on small screens, and unknown
    * kinds print an empty string.
    */
   private static void drawLabel(Graphics g, int kind, int x, int y) {
      if (!GameScreen.isLandscape()) {
         if (!GameScreen.isSmallScreen()) {
            BitmapFont font = BitmapFont.get(2);
            String text = "";
            switch(kind) {
            case 2:
               text = "1";
               break;
            case 5:
               text = "3";
               break;
            case 8:
               text = "6";
               break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
               text = "8";
               break;
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
               text = "4";
               break;
            case 23:
               text = "5";
               break;
            case 97:
               text = "7";
               break;
            case 98:
               text = "2";
            }

            font.drawString(g, text, x + (ResourceCache.getWidth(103) - font.getStringWidth(text) >> 1), y - font.getLineHeight());
         }
      }
   }

   /**
    * Builds a two-part row of sprite 68 followed by a multiplier text, paints it at the given
    * point, then clears it. The text depends on the item id, from x15 for id 2 up to x35 for id
    * 97.
    */
   private static void drawIcon(Graphics g, int kind, int startX, int startY) {
      ItemRow row = new ItemRow();
      Drawable[] items = new Drawable[2];
      switch(kind) {
      case 2:
         items[0] = new ImageSprite(68);
         items[1] = new TextLabel("x15");
         break;
      case 5:
         items[0] = new ImageSprite(68);
         items[1] = new TextLabel("x20");
         break;
      case 8:
         items[0] = new ImageSprite(68);
         items[1] = new TextLabel("x20");
         break;
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
         items[0] = new ImageSprite(68);
         items[1] = new TextLabel("x30");
         break;
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
         items[0] = new ImageSprite(68);
         items[1] = new TextLabel("x20");
         break;
      case 23:
         items[0] = new ImageSprite(68);
         items[1] = new TextLabel("x20");
         break;
      case 97:
         items[0] = new ImageSprite(68);
         items[1] = new TextLabel("x35");
         break;
      case 98:
         items[0] = new ImageSprite(68);
         items[1] = new TextLabel("x25");
      }

      ItemRow.addAllItems(row, items);
      row.paintRow(g, startX, startY);
      ItemRow.clearItems(items);
   }

   /**
    * Parameters follow drawRow's pattern: startX is the row's y and startY is the pitch. Overlays
    * are centred inside each frame and drawn only where the id is neither 0 nor -1.
    */
   private static void drawOverlays(Graphics g, int startX, int startY, int regionX, int regionY) {
      for(int i = 0; i < 3; ++i) {
         int overlayId;
         if ((overlayId = overlayIds[i][regionY]) != 0 && overlayId != -1) {
            int drawX;
            GameScreen.drawSprite(g, overlayId, (drawX = startY * i + regionX) + (ResourceCache.getWidth(103) - ResourceCache.getWidth(overlayId) >> 1), startX + (ResourceCache.getHeight(103) - ResourceCache.getHeight(overlayId) >> 1), 0);
         }
      }

   }

   /**
    * Screen 1 paints the text blocks, the dividers and both rows. Screen 2 paints only the lock
    * overlays. Any other id draws nothing.
    */
   public static void drawScreen(Graphics g, int screenId) {
      int innerX;
      // Same column arithmetic as buildLayout, recomputed on each draw from the current screen
      // size.
      int spacing = (innerX = (GameScreen.getScreenWidth() - ResourceCache.getWidth(103) - (ResourceCache.getWidth(103) >> 1)) / 3)- ResourceCache.getWidth(103)+ (ResourceCache.getWidth(103) >> 1) >> 1;
      int rowStart = spacing + (ResourceCache.getWidth(103) >> 1);
      switch(screenId) {
      case 1: {
         String infoText = ResourceCache.getString(42);
         BitmapFont font = BitmapFont.get(2);
         int screenWidth = GameUtil.percentOf(GameScreen.isSmallScreen() ? 98 : 90, GameScreen.getScreenWidth());
         int screenHeight = 23;
         if (GameScreen.isLargeScreen()) {
            screenHeight = 28;
         }

         // The returned value becomes the y of the next line; the divider's height is added on
         // larger screens.
         screenHeight = MainMenu.drawTextBlock(g, font, screenWidth, GameUtil.percentOf(screenHeight, GameScreen.getScreenHeight()), infoText);
         if (!GameScreen.isSmallScreen()) {
            screenHeight += MainMenu.drawDivider(g, screenHeight);
         }

         infoText = ResourceCache.getString(43);
         font.drawString(g, infoText, GameScreen.getScreenWidth() - font.getStringWidth(infoText) >> 1, screenHeight);
         int rowY = 42;
         drawRow(g, GameUtil.percentOf(rowY, GameScreen.getScreenHeight()), innerX, rowStart, 0);
         rowY = 55;
         MainMenu.drawDivider(g, GameUtil.percentOf(rowY, GameScreen.getScreenHeight()));
         infoText = ResourceCache.getString(44);
         rowY = 56;
         if (GameScreen.isLandscape()) {
            rowY -= 2;
         }

         font.drawString(g, infoText, GameScreen.getScreenWidth() - font.getStringWidth(infoText) >> 1, GameUtil.percentOf(rowY, GameScreen.getScreenHeight()));
         rowY = 65;
         if (GameScreen.isLandscape()) {
            rowY -= 3;
         }

         drawRow(g, GameUtil.percentOf(rowY, GameScreen.getScreenHeight()), innerX, rowStart, 1);
         break;
      }
      case 2: {
         int rowY = 42;
         if (GameScreen.isLandscape()) {
            rowY -= 3;
         }

         drawOverlays(g, GameUtil.percentOf(rowY, GameScreen.getScreenHeight()), innerX, rowStart, 0);
         rowY = 65;
         if (GameScreen.isLandscape()) {
            rowY -= 3;
         }

         drawOverlays(g, GameUtil.percentOf(rowY, GameScreen.getScreenHeight()), innerX, rowStart, 1);
         break;
      }
      default:
         break;
      }

   }

   /**
    * Event 20 moves back and 21 moves forward, one position at a time, keeping all three visible
    * entries inside LevelTables.sequence. The buttons are refreshed even when the offset did not
    * change.
    */
   private static final void scrollBy(int event) {
      switch(event) {
      case 20:
         if (scrollOffset > 0) {
            --scrollOffset;
         }
         break;
      case 21:
         if (scrollOffset < LevelTables.sequence.length - 3) {
            ++scrollOffset;
         }
      }

      refreshButtons();
   }

   /**
    * Acts only in state 14 and routes vertical focus around empty cells. A highlighted bottom
    * button's up neighbour becomes the first top button that has an image, and a highlighted top
    * button's down neighbour becomes the first bottom button with one. Columns visited before that
    * point back at their own cell. The back button's up neighbour is the middle bottom button when
    * active, else the first active one, else the last bottom button.
    */
   public static void notifyLevel() {
      if (GameController.getState() == 14) {
         int i = 0;

         boolean found;
         int topRow;
         for(found = false; i < 3; ++i) {
            Widget w;
            if ((w = itemButtons[i][1]).highlighted) {
               for(topRow = 0; topRow < 3; ++topRow) {
                  if ((w = itemButtons[topRow][0]).getImageId(0) != -1) {
                     itemButtons[i][1].upNeighbor = w;
                     found = true;
                     break;
                  }
               }

               if (found) {
                  break;
               }
            } else {
               itemButtons[i][1].upNeighbor = itemButtons[i][0];
            }
         }

         i = 0;

         for(found = false; i < 3; ++i) {
            Widget w;
            if ((w = itemButtons[i][0]).highlighted) {
               for(topRow = 0; topRow < 3; ++topRow) {
                  if ((w = itemButtons[topRow][1]).getImageId(0) != -1) {
                     itemButtons[i][0].downNeighbor = w;
                     found = true;
                     break;
                  }
               }

               if (found) {
                  break;
               }
            } else {
               itemButtons[i][0].downNeighbor = itemButtons[i][1];
            }
         }

         Widget w;
         if (!(w = itemButtons[1][1]).active) {
            for(i = 0; i < 3; ++i) {
               if ((w = itemButtons[i][1]).active) {
                  break;
               }
            }
         }

         Widget back;
         if ((back = FocusNavigator.findById(MainMenu.getList(1), 19)) != null) {
            back.upNeighbor = w;
         }

      }
   }

   /**
    * For each visible column, shows the item at that sequence position unless it is already
    * unlocked. The cell gets overlay 95 and is disabled when Board's level is below the position's
    * threshold. At either end of the scroll range, the arrow there switches to its disabled sprite
    * and state.
    */
   private static final void refreshButtons() {
      int unlockedLevel = Board.getLevel();

      for(int i = 0; i < 3; ++i) {
         int itemId;
         // unlocked is indexed by sequence position, the same index that unlockItem and lockItem
         // compute with itemIndex.
         if (unlocked[itemId = i + scrollOffset]) {
            itemId = -1;
         } else {
            itemId = indexToItemId(LevelTables.sequence[itemId]);
         }

         slotIds[i][1] = itemId;
         itemButtons[i][1].setImages(itemId, -1, -1);
         Widget slot;
         if (unlockedLevel < LevelTables.thresholds[itemId = i + scrollOffset]) {
            overlayIds[i][1] = 95;
            slot = itemButtons[i][1];
            itemId = 0;
         } else {
            overlayIds[i][1] = -1;
            slot = itemButtons[i][1];
            itemId = 1;
         }

         slot.setActive(itemId != 0);
      }

      Widget moreBtn;
      if ((moreBtn = FocusNavigator.findById(MainMenu.getList(5), 20)) != null) {
         int itemId = 0;
         if (scrollOffset == 0) {
            itemId = 106;
            moreBtn.setActive(false);
         } else {
            itemId = 105;
            moreBtn.setActive(true);
         }

         moreBtn.setImages(itemId, -1, -1);
      }

      if ((moreBtn = FocusNavigator.findById(MainMenu.getList(5), 21)) != null) {
         int itemId = 0;
         if (scrollOffset == LevelTables.sequence.length - 3) {
            itemId = 108;
            moreBtn.setActive(false);
         } else {
            itemId = 107;
            moreBtn.setActive(true);
         }

         moreBtn.setImages(itemId, -1, -1);
      }

   }

   /**
    * Opens a help dialog with title and body strings chosen per item id. It does nothing while a
    * stage dialog is open or for an unknown id.
    */
   private static void triggerHelp(int itemId, Widget widget) {
      if (!GameStage.isOpen()) {
         int title = -1;
         int body = -1;
         switch(itemId) {
         case 2:
            title = 23;
            body = 22;
            break;
         case 5:
            title = 67;
            body = 66;
            break;
         case 8:
            title = 58;
            body = 57;
            break;
         case 9:
         case 10:
         case 11:
         case 12:
         case 13:
            title = 56;
            body = 55;
            break;
         case 18:
         case 19:
         case 20:
         case 21:
         case 22:
            title = 65;
            body = 64;
            break;
         case 23:
            title = 69;
            body = 68;
            break;
         case 97:
            title = 63;
            body = 62;
            break;
         case 98:
            title = 61;
            body = 60;
         }

         if (itemId != -1 && title != -1 && body != -1) {
            GameStage.openWithCallback(0, itemId, ResourceCache.getString(title), ResourceCache.getString(body), widget);
         }
      }

   }

   /**
    * Handles only selections. Code 555 is an item button: a locked cell shows help, a top-row tap
    * returns the item, and a bottom-row tap places it. Code 666 is a corner button: icon 90 shows
    * help for its cell, and icon 96 returns the top-row item.
    */
   public final void onItemChanged(Widget source, int column, int row, int code, boolean selected) {
      if (selected) {
         int itemId = 0;
         int slotId = 0;
         switch(code) {
         case 555:
            if ((itemId = source.getImageId(0)) != 0 && itemId != -1) {
               if (overlayIds[column][row] != 0 && overlayIds[column][row] != -1) {
                  triggerHelp(itemId, source);
                  return;
               } else {
                  switch(row) {
                  case 0:
                     returnItem(itemId, column);
                     return;
                  case 1:
                     int slot,
                     targetIndex;
                     // The order of the checks matters: the slot mapping and a free top column are
                     // tested before unlockItem, so gold is charged only when the item can be
                     // placed. On success the id moves to the free column, the top row is
                     // persisted and the bottom cell is emptied.
                     if ((targetIndex = itemToSlot(itemId)) != -1 && (slot = findEmptySlot()) != -1 && unlockItem(targetIndex)) {
                        slotIds[slot][0] = itemId;
                        itemButtons[slot][0].setImages(slotIds[slot][0], -1, -1);
                        applyPendingSlots();
                        slotIds[column][1] = -1;
                        itemButtons[column][1].setImages(slotIds[column][1], -1, -1);
                        focusFirst();
                     }
                  }
               }
            }
            break;
         case 666:
            Widget vfx;
            if ((vfx = source.parent) != null) {
               switch(source.getImageId(0)) {
               case 90:
                  // An empty bottom cell falls back to the top-row item of the same column.
                  if ((itemId = vfx.getImageId(0)) == -1) {
                     itemId = itemButtons[column][0].getImageId(0);
                  }

                  triggerHelp(itemId, source);
                  break;
               case 96:
                  slotId = itemButtons[column][0].getImageId(0);
                  returnItem(slotId, column);
                  return;
               default:
                  return;
               }
            }
         }

      }
   }

   /**
    * Empties the top-row cell, puts the item back in the bottom row when its sequence position is
    * visible, refunds its price through lockItem and persists the top row. With scrollOffset 2,
    * position 3 goes to bottom column 1, while position 0 stays hidden until scrolled back. Ids 0
    * and -1 are ignored.
    */
   private static void returnItem(int itemId, int column) {
      if (itemId != 0 && itemId != -1) {
         slotIds[column][0] = -1;
         itemButtons[column][0].setImages(slotIds[column][0], -1, -1);
         int visibleIndex;
         if ((visibleIndex = itemIndex(itemToSlot(itemId)) - scrollOffset) >= 0 && visibleIndex < 3) {
            slotIds[visibleIndex][1] = itemId;
            itemButtons[visibleIndex][1].setImages(slotIds[visibleIndex][1], -1, -1);
         }

         int slot;
         if ((slot = itemToSlot(itemId)) != -1) {
            lockItem(slot);
         }

         applyPendingSlots();
         focusFirst();
      }
   }
}
