/*
 * Holds one booking as public fields that callers read and write directly. The constructor sets
 * only the start, the end and the four int values it takes. Every booking field below stays at
 * Java's default (0, false or null) until a caller assigns it.
 */
package com.alamkanak.weekview;

import java.util.Calendar;

/**
 * One booking of a time block: a pre-reservation (definitive false) or a reservation.
 */
public class Reservation {

    public Calendar start;
    public Calendar end;
    public int durationInMinutes;
    public int column;
    public int columnCount;
    public int offsetInMinutes;

    /**
     * None of these is set by the constructor, so a new Reservation has id 0, definitive false and
     * null strings until a caller fills them.
     */
    public int id;
    public boolean definitive;
    public int fk_numSocio;
    public String nome;
    public String dataBloqueioPreReservasMobile;
    public String email;
    public String numeroTelemovel;
    public String hasApp;
    public String obs;
    public String origin;
    public String funcionarioAtribuidor;
    public int confirmadoPorProf;
    public Calendar regist;
    public boolean sendNotification;

    public Reservation(Calendar start, Calendar end, int durationInMinutes, int column, int columnCount, int offsetInMinutes) {

        this.start = start;
        this.end = end;
        this.durationInMinutes = durationInMinutes;
        this.column = column;
        this.columnCount = columnCount;
        this.offsetInMinutes = offsetInMinutes;
    }
}
