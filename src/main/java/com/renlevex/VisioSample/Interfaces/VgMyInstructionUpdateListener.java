package com.renlevex.VisioSample.Interfaces;

/**
 * Asked by an instruction display to move the navigation to another instruction.
 */
public interface VgMyInstructionUpdateListener {

    /** Moves to the instruction at the index; an index outside the navigation is ignored. */
    void goToInstruction(int pInstructionIndex);
}
