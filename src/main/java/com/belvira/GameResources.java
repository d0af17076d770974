package com.belvira;

/**
 * Resource tables and texts shared by the game classes: the sound ids, the texture slots of the
 * surface view and the stage and unit descriptions shown in the text views.
 */
public interface GameResources
{
    /** R.raw ids of the sound effects; the index is the sound id passed to playSound. */
    int[] SOUND_FILES =
    {
        R.raw.s00, R.raw.s01, R.raw.s02, R.raw.s03, R.raw.s04, R.raw.s05, R.raw.s06, R.raw.s07,
        R.raw.s08, R.raw.s09, R.raw.s10, R.raw.s11, R.raw.s12, R.raw.s13, R.raw.s14, R.raw.s15,
        R.raw.s16, R.raw.s17, R.raw.s18, R.raw.s19, R.raw.s20, R.raw.s21, R.raw.s22, R.raw.s23,
        R.raw.s24, R.raw.s25, R.raw.s26, R.raw.s27, R.raw.s28, R.raw.s29, R.raw.s30, R.raw.s31,
        R.raw.s32, R.raw.s33, R.raw.s34, R.raw.s35, R.raw.s36, R.raw.s37, R.raw.s38, R.raw.s39,
        R.raw.s40, R.raw.s41, R.raw.s42, R.raw.s43, R.raw.s44, R.raw.s45, R.raw.s46, R.raw.s47,
        R.raw.s48, R.raw.s49, R.raw.s50, R.raw.s51, R.raw.s52, R.raw.s53, R.raw.s54, R.raw.s55,
        R.raw.s56, R.raw.s57, R.raw.s58
    };

    /** R.drawable ids of the texture slots 0..16; slots 2 and 3 are replaced by mask and dawn. */
    int[] TEXTURE_IDS =
    {
        R.drawable.splash, // 0
        R.drawable.ui_menu, // 1
        R.drawable.mask, // 2
        R.drawable.dawn, // 3
        R.drawable.sp_effect, // 4
        R.drawable.sk_effect, // 5
        R.drawable.ui_playing, // 6
        R.drawable.ui_main, // 7
        R.drawable.ui_level, // 8
        R.drawable.font_effect, // 9
        R.drawable.ui_stage, // 10
        R.drawable.ui_tips, // 11
        R.drawable.ui_setting, // 12
        R.drawable.ui_about, // 13
        R.drawable.castle, // 14
        R.drawable.units, // 15
        R.drawable.units // 16
    };

    /** Stage descriptions for the stage select screen, one per level. */
    String[] stageInfos =
    {
        "Stage 1 - Battle. Destroy the enemy castle before it destroys yours. Hold a unit button to send soldiers.",
        "Stage 2 - Battle. Destroy the enemy castle before it destroys yours. Hold a unit button to send soldiers.",
        "Stage 3 - Battle. Destroy the enemy castle before it destroys yours. Hold a unit button to send soldiers.",
        "Stage 4 - Battle. Destroy the enemy castle before it destroys yours. Hold a unit button to send soldiers.",
        "Stage 5 - Timed battle. Entry fee 200 funds. Your soldiers march each round; reach the far edge first.",
        "Stage 6 - Battle. Destroy the enemy castle before it destroys yours. Hold a unit button to send soldiers.",
        "Stage 7 - Battle. Destroy the enemy castle before it destroys yours. Hold a unit button to send soldiers.",
        "Stage 8 - Battle. Destroy the enemy castle before it destroys yours. Hold a unit button to send soldiers.",
        "Stage 9 - Battle. Destroy the enemy castle before it destroys yours. Hold a unit button to send soldiers.",
        "Stage 10 - Boss stage. Needs 500 funds. Defeat the boss; losing costs 10% of your funds.",
        "Stage 11 - Battle. Destroy the enemy castle before it destroys yours. Hold a unit button to send soldiers.",
        "Stage 12 - Battle. Destroy the enemy castle before it destroys yours. Hold a unit button to send soldiers.",
        "Stage 13 - Timed battle. Entry fee 300 funds. Your soldiers march each round; reach the far edge first.",
        "Stage 14 - Battle. Destroy the enemy castle before it destroys yours. Hold a unit button to send soldiers.",
        "Stage 15 - Battle. Destroy the enemy castle before it destroys yours. Hold a unit button to send soldiers.",
        "Stage 16 - Battle. Destroy the enemy castle before it destroys yours. Hold a unit button to send soldiers.",
        "Stage 17 - Battle. Destroy the enemy castle before it destroys yours. Hold a unit button to send soldiers.",
        "Stage 18 - Battle. Destroy the enemy castle before it destroys yours. Hold a unit button to send soldiers.",
        "Stage 19 - Battle. Destroy the enemy castle before it destroys yours. Hold a unit button to send soldiers.",
        "Stage 20 - Final boss. Needs 1000 funds. Defeat it to see the ending.",
        "Epilogue."
    };

    /** Unit names for the upgrade screen, one per unit type; 16 is the locked slot. */
    String[] soldierJobs =
    {
        "Recruit",
        "Swordsman",
        "Pikeman",
        "Axeman",
        "Hammerer",
        "Shieldbearer",
        "Lancer",
        "Rider",
        "Berserker",
        "Giant",
        "Champion",
        "Archer",
        "Crossbowman",
        "Fire mage",
        "Frost mage",
        "Storm mage",
        "Locked"
    };

    /** Unit descriptions for the upgrade screen, one per unit type; 16 is the locked slot. */
    String[] soldierInfos =
    {
        "Melee. Cheap and weak. Enemy only.",
        "Melee. Balanced and cheap.",
        "Melee with a little reach. Enemy only.",
        "Melee. Hits a little harder.",
        "Heavy melee. Slow; its prepared blow hits an area.",
        "Melee with a thick shield. Enemy only.",
        "Melee with reach.",
        "Fast melee.",
        "Strong melee without armour.",
        "Huge melee brute. Enemy only.",
        "Strong all-round melee.",
        "Ranged. Fires rapid volleys.",
        "Ranged. Slow, heavy bolts.",
        "Ranged magic. May cast a fire burst.",
        "Ranged magic. May cast a frost burst.",
        "Ranged magic. May cast a storm burst.",
        "Not available yet."
    };
}
