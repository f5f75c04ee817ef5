/*
 * Stand-in for the VisioMove renderer (not served by any registry): the instructions that walk a
 * route.
 */
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.List;

public class VgINavigation {

    final List<VgINavigationInstruction> mInstructions = new ArrayList<>();

    VgINavigation() {
    }

    public long getNumInstructions() {
        return mInstructions.size();
    }

    public VgINavigationInstructionConstRefPtr getInstruction(long pIndex) {
        return new VgINavigationInstructionConstRefPtr(mInstructions.get((int) pIndex));
    }
}
