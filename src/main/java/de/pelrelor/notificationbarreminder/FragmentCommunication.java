package de.pelrelor.notificationbarreminder;

/**
 * Dieses Interface definiert Methoden für die Kommunikation zwischen Fragmenten.
 */

public class FragmentCommunication {
    /**
     * Callback that hands one removed reminder to whoever keeps the list of removed reminders.
     */
    public interface EventInterface {
        // Fügt eine entfernte Erinnerung der Liste der entfernten Erinnerungen hinzu.
        void addToRemovedReminders(Erinnerung removed);
    }


}
