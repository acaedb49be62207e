package com.renravio.call.Tools;

import java.io.UnsupportedEncodingException;

/**
 * Tells Chinese characters apart and gives a name's index letter for the contact list: the upper
 * case first letter of a Latin name, the pinyin initial of a Chinese name (read from the GB2312
 * code of its first character, whose level-1 characters are ordered by pinyin), otherwise "#".
 */
public class CharacterParser {

    private static CharacterParser INSTANCE = new CharacterParser();

    /**
     * The first level-1 GB2312 character of each initial, in code order; the initials I, U and V
     * start no pinyin syllable, so they have no entry. The last entry is the last level-1
     * character, which closes the range of Z.
     */
    private static final String INITIAL_CHARS = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝座";
    private static final String INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    private int[] initialCodes;

    private CharacterParser() {
        initialCodes = new int[INITIAL_CHARS.length()];
        for (int i = 0; i < INITIAL_CHARS.length(); i++) {
            initialCodes[i] = gbCode(INITIAL_CHARS.charAt(i));
        }
    }

    public static CharacterParser getInstance() {
        return INSTANCE;
    }

    public boolean isChinese(char c) {
        return c >= 0x4E00 && c <= 0x9FA5;
    }

    /**
     * "A".."Z" or "#"; for example "john" gives "J", "张三" gives "Z", "123" and "" give "#".
     */
    public String firstLetter(String name) {
        if (name == null || name.trim().length() == 0) {
            return "#";
        }
        char c = name.trim().charAt(0);
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return String.valueOf(Character.toUpperCase(c));
        }
        if (isChinese(c)) {
            int code = gbCode(c);
            // Level-2 characters (after the last entry) are ordered by radical, not by pinyin.
            if (code >= initialCodes[0] && code <= initialCodes[initialCodes.length - 1]) {
                for (int i = INITIALS.length() - 1; i >= 0; i--) {
                    if (code >= initialCodes[i]) {
                        return String.valueOf(INITIALS.charAt(i));
                    }
                }
            }
        }
        return "#";
    }

    /**
     * The two GB2312 bytes of the character as one number, or 0 when it has no GB2312 code.
     */
    private int gbCode(char c) {
        try {
            byte[] bytes = String.valueOf(c).getBytes("GB2312");
            if (bytes.length < 2) {
                return 0;
            }
            return ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
        } catch (UnsupportedEncodingException e) {
            return 0;
        }
    }
}
