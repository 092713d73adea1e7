/*
 * Builds an Android notification from its settings and posts or cancels it under its id through
 * NotificationManager. The constructor takes the id, texts, icon name and colour, clears the
 * intents and actions, and reads the default priority from the user settings. Setters can then add
 * intents, action buttons and alarm options before zeigeBenachrichtigung posts it. Sound,
 * vibration, LED and the raise to maximum priority apply only when that call passes playAlarm
 * true. Posting and cancelling both use the current id, so posting again under the same id
 * replaces the earlier notification.
 */
package de.pelrelor.notificationbarreminder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Builds and shows a notification with optional action buttons, sound,
 * vibration and LED.
 */
public class BenachrichtigungNeu
{
	private NotificationManager notificationManager;
    /**
     * Marker for "not set": visibility starts at this value and is passed to the builder only
     * after setVisibility changed it.
     */
    public static final int INT_NULL = -999;

    @SuppressWarnings("unused")
    private static final String LOG_TAG = BenachrichtigungNeu.class.getSimpleName();

    /**
     * Serves as the notification id for notify and cancel and, from Android N on, as the group
     * key.
     */
    private int id;
    private String titel, text, notificationIcon;
    private int notificationColor;
    private boolean onGoing;
    private PendingIntent contentIntent, deleteIntent;
    /**
     * Parallel arrays: index i of the pending intents, texts and icon ids makes up one action
     * button.
     */
    private PendingIntent[] actionsPendingIntents;
    private String[] actionsButtonTexte;
    private int[] actionsIconPathes;
    private boolean useTon, useVibration, useLed;
    private int visibility, priority;

    public BenachrichtigungNeu(Context con, int id, String titel, String text, boolean onGoing,
                               String notificationIcon, int notificationColor)
    {
        notificationManager = (NotificationManager) con
                .getSystemService(Context.NOTIFICATION_SERVICE);
        this.id = id;
        this.titel = titel;
        this.text = text;
        this.onGoing = onGoing;
        this.notificationIcon = notificationIcon;
        this.notificationColor = notificationColor;

        contentIntent = null;
        deleteIntent = null;
        actionsPendingIntents = null;
        actionsButtonTexte = null;
        actionsIconPathes = null;
        useTon = false;
        useVibration = false;
        useLed = false;
        visibility = INT_NULL;
        // Priority defaults to the user setting. For alarms it may be raised to MAX in
        // zeigeBenachrichtigung.
        priority = SharedPref.getDefaultNotificationPriority(con);
    }

    public void zeigeBenachrichtigung(Context con, boolean playAlarm, String titel, String text,
                                      NotificationCompat.Style style)
    {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(con);
        // The small icon is looked up by drawable name in this package, the same way the edit
        // screen shows it.
        builder.setContentTitle(titel).setContentText(text).setColor(notificationColor).setOngoing
                (onGoing).setPriority(priority)
                .setSmallIcon(con.getResources().getIdentifier(notificationIcon,
                        "drawable", "de.pelrelor.notificationbarreminder"))
                // intents for a tap on and a dismissal of the notification
                .setContentIntent(contentIntent).setDeleteIntent(deleteIntent);
        // Without a given style, BigTextStyle with the same text is used so long text can be
        // expanded.
        if(style == null) builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        else builder.setStyle(style);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            // From Android N on, each notification is its own group summary, grouped under its id
            // as a string.
            builder.setGroupSummary(true).setGroup(String.valueOf(id));
        }
        if(visibility != BenachrichtigungNeu.INT_NULL) builder.setVisibility(visibility);
        if(actionsPendingIntents != null)
        {
            for(int i=0;i<actionsPendingIntents.length;++i)
            {
                // The text and icon arrays are read at the same index as the pending intents, so
                // both need at least as many entries.
                builder.addAction(actionsIconPathes[i], actionsButtonTexte[i], actionsPendingIntents[i]);
            }
        }
        if(playAlarm)
        {
            // Overrides the priority set above, but only for alarms and only when that setting is
            // on.
            if(SharedPref.getUseMaxPriorityForAlarms(con))
                builder.setPriority(NotificationCompat.PRIORITY_MAX);
            // The sound is parsed as a Uri from the string stored in the settings.
            if(useTon) builder.setSound(Uri.parse(SharedPref.getAlarmSound(con)));
            if(useVibration) builder.setDefaults(Notification.DEFAULT_VIBRATE);
        }
        // The LED fields live on the built Notification rather than the builder, so they are set
        // after build.
        Notification n = builder.build();
        if(playAlarm)
        {
            if(useLed)
            {
                n.flags |= Notification.FLAG_SHOW_LIGHTS;
                n.ledARGB = SharedPref.getLedColor(con);
                n.ledOnMS = 1500;//1.5 sec ON
                n.ledOffMS = 1500;//1.5 sec OFF
            }
        }
        // Posting under an id already in use replaces that notification.
        notificationManager.notify(id, n);
    }

    public void zeigeBenachrichtigung(Context con, boolean playAlarm, NotificationCompat.Style style)
    {
        // Uses the stored title and text.
        zeigeBenachrichtigung(con, playAlarm, titel, text, style);
    }

    public void loescheBenachrichtigung()
    {
        // Cancels by the current id, so after setId it targets the new id rather than the one used
        // when posting.
        notificationManager.cancel(id);
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setTitel(String titel)
    {
        this.titel = titel;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public void setOnGoing(boolean onGoing)
    {
        this.onGoing = onGoing;
    }

    public void setContentIntent(PendingIntent contentIntent)
    {
        this.contentIntent = contentIntent;
    }

    public void setDeleteIntent(PendingIntent deleteIntent)
    {
        this.deleteIntent = deleteIntent;
    }

    public void setActionsPendingIntents(PendingIntent[] actionsPendingIntents)
    {
        this.actionsPendingIntents = actionsPendingIntents;
    }

    public void setActionsButtonTexte(String[] actionsButtonTexte)
    {
        this.actionsButtonTexte = actionsButtonTexte;
    }

    public void setActionsIconPathes(int[] actionsIconPathes)
    {
        this.actionsIconPathes = actionsIconPathes;
    }

    public void setUseTon(boolean useTon)
    {
        this.useTon = useTon;
    }

    public void setUseVibration(boolean useVibration)
    {
        this.useVibration = useVibration;
    }

    public void setUseLed(boolean useLed)
    {
        this.useLed = useLed;
    }

    public void setVisibility(int visibility)
    {
        this.visibility = visibility;
    }

    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    public int getId()
    {
        return id;
    }

    public String getTitel()
    {
        return titel;
    }

    public String getText()
    {
        return text;
    }

    public boolean isOnGoing()
    {
        return onGoing;
    }

    public PendingIntent getContentIntent()
    {
        return contentIntent;
    }

    public PendingIntent getDeleteIntent()
    {
        return deleteIntent;
    }

    public PendingIntent[] getActionsPendingIntents()
    {
        return actionsPendingIntents;
    }

    public String[] getActionsButtonTexte()
    {
        return actionsButtonTexte;
    }

    public int[] getActionsIconPathes()
    {
        return actionsIconPathes;
    }

    public boolean getUseTon()
    {
        return useTon;
    }

    public boolean getUseVibration()
    {
        return useVibration;
    }

    public boolean getUseLed()
    {
        return useLed;
    }

    public int getVisibility()
    {
        return visibility;
    }

    public String getNotificationIcon()
    {
        return notificationIcon;
    }

    public int getNotificationColor() {
        return notificationColor;
    }
}
