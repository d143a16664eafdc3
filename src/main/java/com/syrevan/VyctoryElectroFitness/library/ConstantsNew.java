package com.syrevan.VyctoryElectroFitness.library;

public class ConstantsNew {

    // Results of the block details screen for the calendar that opened it.
    public static final int OPEN_BLOCK_DETAILS_NO_RELOAD = 1;
    public static final int OPEN_BLOCK_DETAILS_RELOAD = 2;
}
