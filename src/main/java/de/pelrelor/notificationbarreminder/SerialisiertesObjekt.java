package de.pelrelor.notificationbarreminder;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Die Klasse {@link SerialisiertesObjekt} implementiert eine Hilfsklasse, die benötigt wird, um Objekt vom
 * Typ {@link Benachrichtigung} serialisiert abzuspeichern und deserialisiert wieder zu laden.
 * <p/>
 * Hinweis: Die Klasse wird nur noch bei Updates von alten Apps benötigt, da Objekte vom Typ
 * {@link Benachrichtigung} serialisiert abgespeichert werden.
 *
 * @see Benachrichtigung
 */
class SerialisiertesObjekt {

    /**
     * Eine Variable vom Typ {@link Context}.
     */
    private Context con;

    /**
     * Eine Variable vom Typ {@link Benachrichtigung}. Diese beinhaltet das Objekt, das serialisiert abgespeichert
     * werden soll.
     */
    private Benachrichtigung benachrichtigung;

    /**
     * Eine Variable vom Typ {@link Benachrichtigung}. Diese beinhaltet das Objekt, das deserialisiert gelesen werden
     * soll.
     */
    private Benachrichtigung gelesenesObjekt;

    /**
     * Eine Variable vom Typ {@link File}. Diese beinhaltet das Verzeichnis, in dem das Ojbekt abgespeichert wird.
     */
    private File objektDir;

    /**
     * Eine Variable vom Typ {@link File}. Hier wird die Datei, in das das Objekt abgespeichert wird,
     * festgelegt.
     */
    private File objektFile;

    /**
     * Erstellt ein neues Objekt vom Typ {@link SerialisiertesObjekt}. Der erste Parameter legt den {@link Context}
     * fest, der zweite Parameter legt den Speichernamen fest, unter dem das Objekt abgespeichert ist. Verwenden Sie
     * dieses Objekt, wenn Sie die Methode readObject aufrufen wollen, um ein Objekt zu lesen.
     *
     * @param context       Der Context.
     * @param speicherName  Der Speichername {@link String} der Benachrichtigung.
     */
    public SerialisiertesObjekt(Context context, String speicherName) {
        this.con = context;

        try {
            // The path layout is files dir + "/Notifications/<name>/<name>.ser". For example, the
            // name "a" gives ".../Notifications/a/a.ser". If a NullPointerException is caught
            // here, both fields stay null, so readObject later fails inside its own try and
            // returns false.
            this.objektDir = new File(con.getFilesDir().toString() + "/Notifications/" + speicherName);
            this.objektFile = new File(objektDir.toString() + "/" + speicherName + ".ser");
        } catch (NullPointerException E) {
            System.out.println("NullPointerException: " + E);
        }
    }

    /**
     * Erstellt ein neues Objekt vom Typ {@link SerialisiertesObjekt}. Der erste Parameter legt den {@link Context}
     * fest, der zweite Parameter legt das Objekt fest, das abgespeichert werden soll. Verwenden Sie dieses Objekt,
     * wenn Sie die Methode saveObject aufrufen wollen, um ein Objekt abzuspeichern.
     *
     * @param context        Der Context.
     * @param benachrichtigung Das Objekt, das abgespeichert werden soll.
     */
    public SerialisiertesObjekt(Context context, Benachrichtigung benachrichtigung) {
        con = context;
        this.benachrichtigung = benachrichtigung;

        try {
            // The directory and file names must match the first constructor's layout so a saved
            // object can be read back under its getSpeicherName(). A null benachrichtigung is
            // caught here and leaves both paths null, so saveObject returns false.
            this.objektDir = new File(con.getFilesDir().toString() + "/Notifications/" + benachrichtigung.getSpeicherName());
            this.objektFile = new File(objektDir.toString() + "/" + benachrichtigung.getSpeicherName() + ".ser");
        } catch (NullPointerException E) {
            System.out.println("NullPointerException: " + E);
        }
    }

    /**
     * Diese Methode speichert das Objekt, das in diesem Objekt vorhanden ist, ab.
     * Änderungen an dem Objekt vom Typ {@link Benachrichtigung}, das in diesem Objekt abgespeichert ist,
     * nach dem Aufrufen dieser Methode schlagen sich nicht mehr in der gespeicherten Datei nieder.
     *
     * @return true, wenn das Ojekt erfolgreich abgespeichert wurde, sonst false.
     */
    public boolean saveObject() {
        boolean erfolgreich = false;
        FileOutputStream ausgabe = null;

        try {
            // mkdirs also creates the shared "Notifications" parent on first save. Its result is
            // not checked; if creation fails, the FileOutputStream below throws and the method
            // returns false.
            if (!objektDir.exists()) {
                objektDir.mkdirs();
            }

            ausgabe = new FileOutputStream(objektFile);
            System.out.println("save Object : " + objektFile);

            ObjectOutputStream objektAusgabe = new ObjectOutputStream(ausgabe);

            // Benachrichtigung and every object it references must be Serializable. Otherwise
            // writeObject throws and the method returns false.
            objektAusgabe.writeObject(benachrichtigung);

            objektAusgabe.close();
            // Set only after close() returns, so a failure while flushing on close also counts as
            // an unsuccessful save.
            erfolgreich = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("save: false " + ex);
        } finally {
            // After a failed write the file is still open; after close() this does nothing.
            if (ausgabe != null) {
                try {
                    ausgabe.close();
                } catch (IOException ignored) {
                }
            }
        }
        return erfolgreich;
    }

    /**
     * Diese Methode liest ein abgespeichertes Objekt aus der Datei aus und stellt es dann zur Verfügung.
     * Bitte rufen Sie diese Methode auf, bevor Sie die Methode getBenachrichtigung aufrufen, da sonst null als Rückgabewert
     * zurückgegeben wird.
     *
     * @return boolscher Wert. Wenn das Objekt gelesen werden konnte, wird true zurückgegeben, sonst false.
     */
    public boolean readObject() {
        boolean erfolgreich = false;
        FileInputStream eingabe = null;

        try {
            // A missing file, or a null objektFile left by the constructor, throws here and leads
            // to a false return.
            eingabe = new FileInputStream(objektFile);

            ObjectInputStream objektEingabe = new ObjectInputStream(eingabe);

            // A file holding another type makes the cast throw. In that case gelesenesObjekt keeps
            // its previous value, which is null unless an earlier read succeeded.
            gelesenesObjekt = (Benachrichtigung) objektEingabe.readObject();

            objektEingabe.close();

            erfolgreich = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("read: false " + ex);
        } finally {
            if (eingabe != null) {
                try {
                    eingabe.close();
                } catch (IOException ignored) {
                }
            }
        }
        return erfolgreich;
    }

    /**
     * Diese Methode liefert dem Aufrufer das gelesene Objekt vom Typ {@link Benachrichtigung} zurück. Wenn diese
     * Methode aufgerufen wird, bevor die Methode readObject aufgerufen wird, wird null zurückgegeben.
     *
     * @return Das gelesene Objekt vom Typ {@link Benachrichtigung}.
     */
    public Benachrichtigung getBenachrichtigung() {
        // After a failed readObject this still returns the result of an earlier successful read,
        // if any.
        return gelesenesObjekt;
    }
}
