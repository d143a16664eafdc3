package com.syrevan.VyctoryElectroFitness.library.tokenObserver;

public interface TokenObserver {

    // res is 1 when a new access token was stored, any other value when none could be had.
    void onTokenChange(Integer res);
}
