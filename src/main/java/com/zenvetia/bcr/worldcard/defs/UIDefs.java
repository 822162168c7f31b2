/*
 * Constant tables for the card holder's index bar: one table per sort language, each being the
 * local script followed by A to Z and "#", and an interval array that picks which entries get a
 * label, so long tables fit the bar. Two index-aligned kana arrays follow.
 */
package com.zenvetia.bcr.worldcard.defs;

/**
 * Index bar tables of the card holder. Each INDEX_BAR_TABLE_* lists every section title the
 * sort language can give, in the order of its comparator ("#" last); each
 * INDEX_BAR_TABLE_INTERVALS_* lists the positions in that table that the bar shows as labels.
 * JAPAN_KATAKANA and JAPAN_HIRAGANA are index-aligned.
 */
public class UIDefs {
    public static final String[] INDEX_BAR_TABLE_KOREAN = { "ㄱ", "ㄲ", "ㄴ", "ㄷ", "ㄸ", "ㄹ", "ㅁ", "ㅂ", "ㅃ", "ㅅ", "ㅆ", "ㅇ", "ㅈ", "ㅉ", "ㅊ", "ㅋ", "ㅌ", "ㅍ", "ㅎ", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
    /**
     * The labels skip the doubled consonants (1, 4, 8, 10, 13), then show every fourth Latin
     * letter: 19 is A, 23 is E, up to 43 (Y) and 45 ("#").
     */
    public static final int[] INDEX_BAR_TABLE_INTERVALS_KOREAN = { 0, 2, 3, 5, 6, 7, 9, 11, 12, 14, 15, 16, 17, 18, 19, 23, 27, 31, 35, 39, 43, 45 };

    public static final String[] INDEX_BAR_TABLE_JAPANESE = { "あ", "い", "う", "え", "お", "か", "き", "く", "け", "こ", "さ", "し", "す", "せ", "そ", "た", "ち", "つ", "て", "と", "な", "に", "ぬ", "ね", "の", "は", "ひ", "ふ", "へ", "ほ", "ま", "み", "む", "め", "も", "や", "ゆ", "よ", "ら", "り", "る", "れ", "ろ", "わ", "を", "ん", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
    /**
     * Marks the head of each kana row (0 あ, 5 か … 35 や, 38 ら, 43 わ), then 46 (A), every fourth
     * letter up to 70 (Y), and 72 ("#").
     */
    public static final int[] INDEX_BAR_TABLE_INTERVALS_JAPANESE = { 0, 5, 10, 15, 20, 25, 30, 35, 38, 43, 46, 50, 54, 58, 62, 66, 70, 72 };

    public static final String[] INDEX_BAR_TABLE_ZHUYIN = { "ㄅ", "ㄆ", "ㄇ", "ㄈ", "ㄉ", "ㄊ", "ㄋ", "ㄌ", "ㄍ", "ㄎ", "ㄏ", "ㄐ", "ㄑ", "ㄒ", "ㄓ", "ㄔ", "ㄕ", "ㄖ", "ㄗ", "ㄘ", "ㄙ", "ㄚ", "ㄛ", "ㄜ", "ㄝ", "ㄞ", "ㄟ", "ㄠ", "ㄡ", "ㄢ", "ㄣ", "ㄤ", "ㄥ", "ㄦ", "ㄧ", "ㄨ", "ㄩ", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
    /**
     * Labels every third of the 37 Zhuyin symbols (0 to 36), then 37 (A), every fifth letter up to
     * 62 (Z), and 63 ("#").
     */
    public static final int[] INDEX_BAR_TABLE_INTERVALS_ZHUYIN = { 0, 3, 6, 9, 12, 15, 18, 21, 24, 27, 30, 33, 36, 37, 42, 47, 52, 57, 62, 63 };

    public static final String[] INDEX_BAR_TABLE_ENGLISH = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
    /**
     * Every entry is labelled, from 0 (A) to 26 ("#").
     */
    public static final int[] INDEX_BAR_TABLE_INTERVALS_ENGLISH = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26 };

    /* Stroke counts 1 to 48, as the card holder adapter writes them */
    public static final String[] INDEX_BAR_TABLE_STROKE = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31", "32", "33", "34", "35", "36", "37", "38", "39", "40", "41", "42", "43", "44", "45", "46", "47", "48", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
    /**
     * Labels stroke counts 1, 5, 10 and so on up to 30 (index 29). Counts 31 to 48 get no label.
     * Then come 48 (A), every fifth letter up to 73 (Z), and 74 ("#").
     */
    public static final int[] INDEX_BAR_TABLE_INTERVALS_STROKE = { 0, 4, 9, 14, 19, 24, 29, 48, 53, 58, 63, 68, 73, 74 };

    /**
     * Each katakana character sits at the same index as its hiragana form in JAPAN_HIRAGANA, so
     * one array's index reads the matching character from the other; the two strings must keep
     * equal length and order.
     */
    public static final char[] JAPAN_KATAKANA = "ァアィイゥウェエォオカガキギクグケゲコゴサザシジスズセゼソゾタダチヂッツヅテデトドナニヌネノハバパヒビピフブプヘベペホボポマミムメモャヤュユョヨラリルレロヮワヰヱヲン".toCharArray();
    public static final char[] JAPAN_HIRAGANA = "ぁあぃいぅうぇえぉおかがきぎくぐけげこごさざしじすずせぜそぞただちぢっつづてでとどなにぬねのはばぱひびぴふぶぷへべぺほぼぽまみむめもゃやゅゆょよらりるれろゎわゐゑをん".toCharArray();
}
