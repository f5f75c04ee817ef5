/*
 * Stand-in for the VisioMove renderer (not served by any registry): a list of positions.
 */
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.List;

public class VgPositionVector {

    private final List<VgPosition> mPositions = new ArrayList<>();

    public VgPositionVector() {
    }

    public void add(VgPosition pPosition) {
        mPositions.add(pPosition);
    }

    public long size() {
        return mPositions.size();
    }

    public VgPosition get(int pIndex) {
        return mPositions.get(pIndex);
    }
}
