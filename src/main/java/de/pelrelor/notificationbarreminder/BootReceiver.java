package de.pelrelor.notificationbarreminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in the manifest for BOOT_COMPLETED and MY_PACKAGE_REPLACED: alarms do not survive a
 * reboot or a replaced app, so the boot routine of ActionService runs again, unless an update of
 * the old app's data is performed, which starts the service itself when it is done.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Update.updateAppIfNecessaryFromManifest(context)) {
            Intent onBoot = new Intent(context, ActionService.class);
            onBoot.setAction(ActionService.ACTION_ON_BOOT);
            context.startService(onBoot);
        }
    }
}
