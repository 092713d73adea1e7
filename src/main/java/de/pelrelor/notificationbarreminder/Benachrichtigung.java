/*
 * Serializable holder for one notification's id, storage name, title, text, alarm flags and alarm
 * time, read through getters. The context and open handler are transient, so they are not written
 * out and have to be supplied again, the context through setContext, after reading back.
 */
package de.pelrelor.notificationbarreminder;

import android.content.Context;

import java.io.Serializable;
import java.util.Calendar;

/**
 * This Class is for creating a Benachrichtigung, which
 * is shown to the UI.
 */
public class Benachrichtigung implements Serializable
{

    /**
     * A fixed serialVersionUID keeps the serialized form accepted across recompiles.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String speicherName;
    private String titel, text;
    private boolean erinnern, erstAmEtAnzeigen = false, erinnernDurchTon, onGoing, schonErinnert = false,
            erinnernDurchVibration, erinnernDurchLed;

    /**
     * Defaults to the moment of creation.
     */
    private Calendar alarmZeit = Calendar.getInstance();
    private boolean vonAnedernActivityAufgerufen = false;
    private boolean wiederholteErinnerung = false;
    private int progressIntervall = 999;
    private String erinnerungstyp;
    private boolean stummschalten = false;
    private transient Context con;
    private transient NotificationOpenHandler openHandler;

    public String getTitel() {
        return titel;
    }
    public String getText() {
        return text;
    }
    public int getId() {
        return id;
    }
    public String getSpeicherName() {
        return speicherName;
    }
    public boolean getErinnern() {
        return erinnern;
    }
    public boolean getErinnernDurchTon() {
        return erinnernDurchTon;
    }
    public boolean getErinnernDurchVibration() {
        return erinnernDurchVibration;
    }
    public boolean getErinnernDurchLed() {
        return erinnernDurchLed;
    }
    public Calendar getAlarmZeit() {
        return alarmZeit;
    }
    public boolean getErstAmEtAnzeigen() {
        return erstAmEtAnzeigen;
    }
    public boolean getSchonErinnert() {
        return schonErinnert;
    }
    public void setContext(Context con) {
        this.con = con;
    }
}
