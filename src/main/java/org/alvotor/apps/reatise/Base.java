/*
 * Prepares process-wide state when the app starts. It creates the cache and download folders on
 * external storage and keeps the application context, a layout inflater and the connectivity
 * service in static fields. It then starts an update check through the textbook API. isOnline
 * reads the stored connectivity service, so it needs onCreate to have run first.
 */
package org.alvotor.apps.reatise;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;

import java.io.File;
import java.util.ArrayList;

import org.alvotor.apps.reatise.api.TextbookApi;

public class Base extends Application {
	private static ConnectivityManager connectivityManager;
	public static final Handler mainHandler = new Handler();
	/**
	 * These paths are computed once, when the class loads, from the external storage root.
	 */
	public static final String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final String appDirPath = externalStoragePath + "/Lumora";
	public static final String cacheDirPath = appDirPath + "/CacheTreatise";
	public static final String downloadDirPath = appDirPath + "/Download";
	public static Context appContext;
	public static LayoutInflater layoutInflater;
	public static ArrayList pendingItems = new ArrayList();

	/**
	 * Returns true when any network whose type name is WIFI or MOBILE is connected; networks of
	 * other types do not count.
	 */
	public static boolean isOnline() {
		boolean wifiOnline = false, mobileOnline = false;
		NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();

		for(NetworkInfo networkInfo : allNetworkInfo) {
			if(networkInfo.getTypeName().equalsIgnoreCase("WIFI")){
				if(networkInfo.isConnected()) wifiOnline = true;
			}

			if(networkInfo.getTypeName().equalsIgnoreCase("MOBILE")){
				if(networkInfo.isConnected()) mobileOnline = true;
			}
		}

		return wifiOnline || mobileOnline;
	}

	private void checkForUpdate() {
		TextbookApi api = new TextbookApi();
		api.updateTextbook(new UpdateCheckCallback(this));
	}

    @Override
    public void onCreate(){
    	super.onCreate();
    	File cacheDir = new File(cacheDirPath);     // cache
        // mkdirs also creates the missing parent app folder; its result is ignored, so a folder
        // that already exists is fine.
        cacheDir.mkdirs();
        cacheDir =  new File(downloadDirPath);      // downloads
        cacheDir.mkdirs();

        appContext = getApplicationContext();
        layoutInflater = (LayoutInflater) Base.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        checkForUpdate();
    }
}
