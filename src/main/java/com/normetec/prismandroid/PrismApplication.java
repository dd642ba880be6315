/*
 * Runs at application start: it stores itself as the static instance, calls
 * PrismUtils.initialisation and VersionMigrationHelper.checkAndMigrate, then binds
 * LocalisationService with BIND_AUTO_CREATE. The binder arrives asynchronously through the
 * connection, so getServiceLocalisation returns null until onServiceConnected runs and again after
 * a disconnect. Both static getters read the instance set in onCreate, and getServiceLocalisation
 * throws NullPointerException if called before it.
 */
package com.normetec.prismandroid;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.normetec.prismandroid.service.localisation.LocalisationService;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.normetec.prismandroid.vue.util.VersionMigrationHelper;

/**
 * The PRISM application: reads the settings and starts a new session, migrates the storage folders after an upgrade, then keeps the location
 * service bound for the whole run.
 */
public class PrismApplication extends Application {

    private static PrismApplication instance;

    private LocalisationService.LocalisationBinder serviceLocalisation;

    private final ServiceConnection connexion = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds because LocalisationService.onBind returns its LocalisationBinder.
            serviceLocalisation = (LocalisationService.LocalisationBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceLocalisation = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the next calls, so any code they reach that uses getInstance(), such as
        // PrismLogs.log, finds the application.
        instance = this;
        PrismUtils.initialisation(this);
        VersionMigrationHelper.checkAndMigrate(this);
        bindService(new Intent(this, LocalisationService.class), connexion, BIND_AUTO_CREATE);
    }

    public static PrismApplication getInstance() {
        return instance;
    }

    public static LocalisationService.LocalisationBinder getServiceLocalisation() {
        return instance.serviceLocalisation;
    }
}
