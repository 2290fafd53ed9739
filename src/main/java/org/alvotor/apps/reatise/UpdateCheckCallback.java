/*
 * Listens to the update request. Loading changes are ignored. A loaded answer is checked against
 * the installed version. Errors and failed connections are only logged, so a failed check shows
 * the user nothing.
 */
package org.alvotor.apps.reatise;

import android.util.Log;
import android.widget.Toast;

import org.alvotor.apps.reatise.api.DataCallback;
import org.json.JSONObject;

/**
 * Compares the server's newest version code with the installed one and says so when a newer
 * version is available.
 */
class UpdateCheckCallback implements DataCallback {

    private final Base base;

    UpdateCheckCallback(Base base) {
        this.base = base;
    }

    @Override
    public void onLoadingChanged(boolean loading, int mode) { }

    @Override
    public void onDataLoaded(String data, int mode) {
        try {
            // The JSONObject constructor throws on text that is not JSON, and getInt throws when
            // the key is missing or not a number; both cases land in the catch.
            int newest = new JSONObject(data).getInt("version_code");
            int installed = base.getPackageManager().getPackageInfo(base.getPackageName(), 0).versionCode;
            // Only a strictly newer code counts: an answer of 5 with 4 installed shows the toast,
            // while 5 with 5 installed says nothing. onDataLoaded runs from onPostExecute on the
            // main thread, so the toast can be shown here.
            if (newest > installed) {
                Toast.makeText(base, base.getString(R.string.update_available), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // The raw answer goes into the log to show what could not be read.
            Log.w("TreatiseLog", "Update check failed (input=" + data + ")", e);
        }
    }

    @Override
    public void onError(String message) {
        Log.w("TreatiseLog", message);
    }

    @Override
    public void onLoadFailed() {
        Log.w("TreatiseLog", "Update check could not reach the server");
    }
}
