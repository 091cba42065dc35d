/*
 * Holds three eight-entry integer tables as interface constants.
 */
package unnamed;

public interface LevelTables {
  public final int[] sequence   = {0, 1, 2, 3, 4, 5, 6, 7};
  public final int[] delays     = {15, 25, 20, 20, 20, 20, 35, 30};
  public final int[] thresholds = {1, 5, 7, 10, 12, 14, 17, 20};
}
