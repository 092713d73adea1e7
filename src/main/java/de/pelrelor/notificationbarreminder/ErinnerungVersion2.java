/*
 * Holds the fields of a reminder in the version-2 layout, with no behaviour of its own. The
 * constructor stores every value as given, and the getters return them unchanged. Unlike
 * Erinnerungszeitpunkt, the alarm type is a string, the time a plain long, the days an int array
 * and the icon an int.
 */
package de.pelrelor.notificationbarreminder;

/**
 * bildet die Felder einer Erinnerung in Version 2 ab
 */
class ErinnerungVersion2 {
    /**
     * Compared against alarmTyp; its value equals its name.
     */
    public static final String ALARMTYP_EINMALIG = "ALARMTYP_EINMALIG";
    private int id;
    private String titel;
    private String text;
    private int notificationIcon;
    private int notificationColor;
    private boolean erinnern;
    /**
     * Free text, not an enum, so any string is accepted.
     */
    private String alarmTyp;
    private long alarmZeit;
    /**
     * Stored by reference and returned by the same reference from getAlarmTage, so callers
     * changing the array change this object.
     */
    private int[] alarmTage;
    private boolean erstAmEtAnzeigen;
    private boolean schonErinnert;
    private boolean useTon;
    private boolean useVibration;
    private boolean useLed;
    private boolean erledigt;

    /**
     * No argument is checked; nulls for titel, text, alarmTyp or alarmTage are kept as they are.
     */
    public ErinnerungVersion2(int id, String titel, String text, int notificationIcon, int notificationColor,
                              boolean erinnern, String alarmTyp, long alarmZeit, int[] alarmTage,
                              boolean erstAmEtAnzeigen, boolean schonErinnert,
                              boolean useTon, boolean useVibration, boolean useLed,
                              boolean erledigt) {
        this.id = id;
        this.titel = titel;
        this.text = text;
        this.notificationIcon = notificationIcon;
        this.notificationColor = notificationColor;
        this.erinnern = erinnern;
        this.alarmTyp = alarmTyp;
        this.alarmZeit = alarmZeit;
        this.alarmTage = alarmTage;
        this.erstAmEtAnzeigen = erstAmEtAnzeigen;
        this.schonErinnert = schonErinnert;
        this.useTon = useTon;
        this.useVibration = useVibration;
        this.useLed = useLed;
        this.erledigt = erledigt;
    }

    // getter

    public int getId() {
        return id;
    }

    public String getTitel() {
        return titel;
    }

    public String getText() {
        return text;
    }

    public int getNotificationIcon() {
        return notificationIcon;
    }

    public int getNotificationColor() {
        return notificationColor;
    }

    public boolean isErinnern() {
        return erinnern;
    }

    public String getAlarmTyp() {
        return alarmTyp;
    }

    public long getAlarmZeit() {
        return alarmZeit;
    }

    public int[] getAlarmTage() {
        return alarmTage;
    }

    public boolean isErstAmEtAnzeigen() {
        return erstAmEtAnzeigen;
    }

    public boolean isSchonErinnert() {
        return schonErinnert;
    }

    public boolean isUseTon() {
        return useTon;
    }

    public boolean isUseVibration() {
        return useVibration;
    }

    public boolean isUseLed() {
        return useLed;
    }

    public boolean isErledigt() {
        return erledigt;
    }
}
