package com.syrevan.VyctoryElectroFitness;

/**
 * The calendar screen is not part of this project; the block screen uses only this check of it.
 */
public class VirtualGymCalendarActivity {

    public static boolean isInteger(String text) {

        try {

            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {

            return false;
        }
    }
}
