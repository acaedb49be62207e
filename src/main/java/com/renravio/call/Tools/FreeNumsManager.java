package com.renravio.call.Tools;

import java.util.ArrayList;

/**
 * Hands the numberPool result (a list of number maps) from LoginActivity to
 * SelectFreeNumberActivity.
 */
public class FreeNumsManager {
    private static FreeNumsManager INSTANCE = new FreeNumsManager();
    private ArrayList freeNumbers;

    public static FreeNumsManager sharedInstance() {
        return INSTANCE;
    }

    public ArrayList getFreeNumbers() {
        return freeNumbers;
    }

    public void setFreeNumbers(ArrayList freeNumbers) {
        this.freeNumbers = freeNumbers;
    }
}
