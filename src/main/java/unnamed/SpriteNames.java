/*
 * Holds the sprite names as one constant array, with index markers in comments. A parallel flags
 * array gives each name an int, set in the static block. Each positive flag is a single power of
 * two, and sprites that share a value form a group. Two entries get -1, which has every bit set.
 */
package unnamed;

public final class SpriteNames {
  public static final String[] names = {
    "bar",          /* 0 */
    "blue",
    "bomb",
    "bonus",
    "clock",
    "flame",
    "frame",
    "green",
    "lighting",
    "potion_blue",
    "potion_green",
    "potion_purple",
    "potion_red",
    "potion_yellow",
    "purple",
    "red",          /* 15 */
    "yellow",
    "cursor",
    "diamond_2x",   /* 18 */
    "diamond_3x",
    "diamond_4x",
    "diamond_8x",
    "diamond_11x",
    "meteor",
    "hud_icon_pause",
    "normal_disappear_3",
    "normal_disappear_4",
    "normal_disappear_5",
    "normal_disappear_7",
    "explosion1",
    "explosion2",
    "explosion3",
    "explosion4",
    "explosion5",   /* 33 */
    "explosion6",
    "el1",
    "el2",
    "el3",
    "el4",
    "el5",
    "el6",
    "c11",
    "fleft1",
    "fleft2", 
    "fleft3",
    "fleft4",
    "fleft5",
    "fup1",
    "fup2",    /* 48 */
    "fup3",
    "fup4",
    "fup5",
    "meteor1",
    "meteor2",
    "meteor3",
    "meteor4",
    "meteor5",
    "meteor6",
    "meteor7",
    "font_medium",
    "font_big",
    "font_small",
    "font_small_redone",
    "splash1",
    "splash2",
    "menubg",
    "gametitle",   /* 66 */
    "banner",
    "gold_icon",
    "hud",
    "button_playagain",
    "button_practice",
    "button_add",
    "button_query",
    "button_cup",      /* 74 */
    "back",
    "plus_icon",
    "background_high",
    "bar_high",
    "highscore_star_small",
    "highscore_star_middle",
    "highscore_star",
    "dividerline",     /* 82 */
    "rope",
    "popup",
    "bg_best_score",
    "icon_bigheart",
    "icon_crossedout",
    "icon_mediumheart",
    "icon_goldbar",
    "icon_i",
    "icon_i_small",
    "arrow_down_1",
    "arrow_up_1",
    "icon_xpstar",
    "icon_lock",
    "icon_x",
    "icon_time_10_sell",
    "icon_time_5_sell",
    "star_icon",
    "star_icon_gray",
    "heart_icon", /* 101 */
    "heart_empty",
    "item_field",
    "vertical_dividerline",
    "scroll_arrow_left",
    "scroll_arrow_left_gray",
    "scroll_arrow_right",
    "scroll_arrow_right_gray",
    "tutorial_2_0",
    "tutorial_2_1",
    "tutorial_3_0",
    "tutorial_3_1",
    "tutorial_3_2",
    "tutorial_4_0",
    "tutorial_4_1",
    "tutorial_4_2",
    "icon_star_1",
    "icon_star_2",
    "icon_star_3"  /* 119 */
  };

  /**
   * flags is sized from names, so a name added without an assignment below keeps flag 0.
   */
  public static final int flags[] = new int[names.length];
  static {
    // Indexes 0 to 24 (the gem, potion, diamond, cursor, meteor and pause icon sprites) share 32.
    flags[0] = 32;
    flags[1] = flags[0];
    flags[2] = flags[0];
    flags[3] = flags[0];
    flags[4] = flags[0];
    flags[5] = flags[0];
    flags[6] = flags[0];
    flags[7] = flags[0];
    flags[8] = flags[0];
    flags[9] = flags[0];
    flags[10] = flags[0];
    flags[11] = flags[0];
    flags[12] = flags[0];
    flags[13] = flags[0];
    flags[14] = flags[0];
    flags[15] = flags[0];
    flags[16] = flags[0];
    flags[17] = flags[0];
    flags[18] = flags[0];
    flags[19] = flags[0];
    flags[20] = flags[0];
    flags[21] = flags[0];
    flags[22] = flags[0];
    flags[23] = flags[0];
    flags[24] = flags[0];
    // The four normal_disappear sprites, 25 to 28, share 8192.
    flags[25] = 8192;
    flags[26] = flags[25];
    flags[27] = flags[25];
    flags[28] = flags[25];
    // explosion1 to explosion6, 29 to 34, share 256.
    flags[29] = 256;
    flags[30] = flags[29];
    flags[31] = flags[29];
    flags[32] = flags[29];
    flags[33] = flags[29];
    flags[34] = flags[29];
    // el1 to el6, 35 to 40, share 512.
    flags[35] = 512;
    flags[36] = flags[35];
    flags[37] = flags[35];
    flags[38] = flags[35];
    flags[39] = flags[35];
    flags[40] = flags[35];
    // c11 gets the literal 32, the same value as the first group but not copied from flags[0].
    flags[41] = 32;
    // fleft1 to fleft5 (42 to 46) get 1024, and fup1 to fup5 (47 to 51) get 2048.
    flags[42] = 1024;
    flags[43] = flags[42];
    flags[44] = flags[42];
    flags[45] = flags[42];
    flags[46] = flags[42];
    flags[47] = 2048;
    flags[48] = flags[47];
    flags[49] = flags[47];
    flags[50] = flags[47];
    flags[51] = flags[47];
    // meteor1 to meteor7, 52 to 58, share 4096.
    flags[52] = 4096;
    flags[53] = flags[52];
    flags[54] = flags[52];
    flags[55] = flags[52];
    flags[56] = flags[52];
    flags[57] = flags[52];
    flags[58] = flags[52];
    // The three fonts at 59 to 61 share 64, while font_small_redone at 62 gets -1.
    flags[59] = 64;
    flags[60] = flags[59];
    flags[61] = flags[59];
    flags[62] = -1;
    // splash1, splash2 and gametitle (66) share 2, and menubg alone gets 8.
    flags[63] = 2;
    flags[64] = flags[63];
    flags[65] = 8;
    flags[66] = flags[63];
    // banner and most of the following menu sprites copy 16 from index 67; button_add at 72 gets
    // -1 instead.
    flags[67] = 16;
    flags[68] = flags[67];
    flags[69] = flags[67];
    flags[70] = flags[67];
    flags[71] = flags[67];
    flags[72] = -1;
    flags[73] = flags[67];
    flags[74] = flags[67];
    flags[75] = flags[67];
    flags[76] = flags[67];
    flags[77] = flags[67];
    flags[78] = flags[67];
    // highscore_star_small and highscore_star_middle get 128, while highscore_star at 81 stays in
    // the 16 group.
    flags[79] = 128;
    flags[80] = flags[79];
    flags[81] = flags[67];
    flags[82] = flags[67];
    // rope and popup share 4.
    flags[83] = 4;
    flags[84] = flags[83];
    flags[85] = flags[67];
    flags[86] = flags[67];
    flags[87] = flags[67];
    flags[88] = flags[67];
    // This literal 16 equals flags[67], so the entries from 85 on hold 16 whichever source they
    // copy. Changing flags[67] alone would not change the group copied from flags[89].
    flags[89] = 16;
    flags[90] = flags[89];
    // icon_i_small, arrow_down_1 and arrow_up_1 (91 to 93) share 1.
    flags[91] = 1;
    flags[92] = flags[91];
    flags[93] = flags[91];
    flags[94] = flags[89];
    flags[95] = flags[89];
    flags[96] = flags[89];
    flags[97] = flags[89];
    flags[98] = flags[89];
    flags[99] = flags[89];
    flags[100] = flags[89];
    flags[101] = flags[89];
    flags[102] = flags[89];
    flags[103] = flags[89];
    flags[104] = flags[89];
    flags[105] = flags[89];
    flags[106] = flags[89];
    flags[107] = flags[89];
    flags[108] = flags[89];
    // The eight tutorial images, 109 to 116, take 1, and the three icon_star sprites at the end
    // return to 16.
    flags[109] = flags[91];
    flags[110] = flags[91];
    flags[111] = flags[91];
    flags[112] = flags[91];
    flags[113] = flags[91];
    flags[114] = flags[91];
    flags[115] = flags[91];
    flags[116] = flags[91];
    flags[117] = flags[89];
    flags[118] = flags[89];
    flags[119] = flags[89];
  }
}
