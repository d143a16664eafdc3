package com.syrevan.VyctoryElectroFitness.library;

import java.text.Normalizer;

public class StringUtils {

    // "João" becomes "Joao": the accents are split from their letters, then dropped.
    public static String stripAccents(String text) {

        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }
}
