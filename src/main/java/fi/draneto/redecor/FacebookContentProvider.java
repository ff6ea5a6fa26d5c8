/*
 * Looks up install-referrer data for this app from the content provider of an installed Instagram
 * or Facebook app, preferring Instagram. The query URI uses the app's Facebook app id as its last
 * path segment. Only the first row is read, and the values go to the debug log; the method returns
 * nothing and swallows every failure.
 */
package fi.draneto.redecor;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class FacebookContentProvider {
    /**
     * Read from the string resource facebook_app_id, which is appended to the provider URI.
     */
    private String getFacebookAppId(Context context) {
        return context.getString(R.string.facebook_app_id);
    }
    public void getReferralAttributionData(Context context) {
        String facebookAppId = getFacebookAppId(context);
        Cursor cursor = null;
        try {
            String[] projection = { "install_referrer", "is_ct", "actual_timestamp" };
            final Uri uri;
            // first, detect Instagram installed 1st, then Facebook and return result from that provider
            if (context.getPackageManager().resolveContentProvider("com.instagram.contentprovider.InstallReferrerProvider", 0) != null) {
                Log.d("FacebookContentProvider", "getReferralAttributionData: com.instagram.contentprovider.InstallReferrerProvider found");
                uri = Uri.parse("content://com.instagram.contentprovider.InstallReferrerProvider/" + facebookAppId);
            } else if (context.getPackageManager().resolveContentProvider("com.facebook.katana.provider.InstallReferrerProvider", 0) != null) {
                Log.d("FacebookContentProvider", "getReferralAttributionData: com.facebook.katana.provider.InstallReferrerProvider found");
                uri = Uri.parse("content://com.facebook.katana.provider.InstallReferrerProvider/" + facebookAppId);
            } else {
                // With neither provider installed nothing is queried, and the finally block sees a
                // null cursor.
                return;
            }
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            // A null cursor and an empty result both lead to the empty-data log line.
            if (cursor != null && cursor.moveToFirst()) {
                // Column indexes are looked up by name, so the order of projection does not have
                // to match the provider's column order.
                int referrerColumnIndex = cursor.getColumnIndex(projection[0]);
                int timestampColumnIndex = cursor.getColumnIndex(projection[2]);
                int isCTColumnIndex = cursor.getColumnIndex("is_ct");
                final String referrer = cursor.getString(referrerColumnIndex);
                final long actualTimestamp = cursor.getLong(timestampColumnIndex);
                final int isCT = cursor.getInt(isCTColumnIndex);
                Log.d("FacebookContentProvider", "getReferralAttributionData: isCT:" + isCT + "; actualTimestamp: " + actualTimestamp);
            } else {
                Log.d("FacebookContentProvider", "getReferralAttributionData: InstallReferrerProvider returns empty data");
            }
        } catch (Exception e) {
            // Any exception, such as a missing column or a permission failure, is only logged at
            // debug level.
            Log.d("FacebookContentProvider", "getReferralAttributionData: Exception" + e);
        } finally {
            // Runs on every path after the query, so the cursor is closed even when reading a
            // column throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
