/*
 * A subject that registers token observers and sends each of them one renewal result.
 */
package com.syrevan.VyctoryElectroFitness.library.tokenObserver;

public interface Subject {

    void registerObserver(TokenObserver observer);

    void notifyObservers(Integer res);
}
