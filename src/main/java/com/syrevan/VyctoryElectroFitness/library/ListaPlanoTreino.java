package com.syrevan.VyctoryElectroFitness.library;

/**
 * The app's one training-plan list; ending the session drops it.
 */
public class ListaPlanoTreino {

    private static ListaPlanoTreino singletonInstance;

    public static synchronized ListaPlanoTreino getSingletonInstance() {

        if (singletonInstance == null) {

            singletonInstance = new ListaPlanoTreino();
        }

        return singletonInstance;
    }

    public synchronized void removeSingletonInstance() {

        singletonInstance = null;
    }
}
