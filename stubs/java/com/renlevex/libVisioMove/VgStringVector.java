/*
 * Stand-in for the VisioMove renderer (not served by any registry): a list of strings (place ids).
 */
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.List;

public class VgStringVector {

    private final List<String> mStrings = new ArrayList<>();

    public VgStringVector() {
    }

    public void add(String pValue) {
        mStrings.add(pValue);
    }

    public String get(int pIndex) {
        return mStrings.get(pIndex);
    }

    public long size() {
        return mStrings.size();
    }

    public boolean isEmpty() {
        return mStrings.isEmpty();
    }

    public void clear() {
        mStrings.clear();
    }
}
