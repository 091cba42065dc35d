/*
 * Constant lookups: XP steps to level and bonus percent, and each stage's score target with its XP
 * and gold reward.
 */
package unnamed;

public interface Tables {
  /**
   * Nineteen steps for twenty levels; past them all, index 19 is used.
   */
  public final int[] thresholds    = {2, 5, 10, 15, 20, 30, 40, 50, 65, 80, 100, 120, 140, 165, 190, 220, 250, 285, 320};
  public final int[] levelValues   = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};
  public final int[] infoValues    = {0, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22, 24, 26, 28, 30, 32, 34, 36, 38};
  public final int[] stageTargets  = {10000, 15000, 20000, 25000, 30000, 40000, 50000, 60000, 80000, 100000};
  public final int[] stageXp = {1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
  public final int[] stageGold = {5, 5, 10, 10, 15, 15, 20, 20, 25, 25};
}
