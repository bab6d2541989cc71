/*
 * Stores the signed-in member in a private SharedPreferences file. The member id alone marks the
 * session, the full member JSON is kept beside it, and a last-login date is stored separately.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in member, kept in SharedPreferences.
 */
public final class SessionManager {

    private static final String PREF_NAME = "UserSession";
    private static final String KEY_MEMBER_ID = "member_id";
    private static final String KEY_USER_DATA = "user_data";
    private static final String KEY_LAST_LOGIN_DATE = "last_login_date";

    private final SharedPreferences prefs;

    public SessionManager(Context context) {
        this.prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Keeps the member that the login answered; its member_id is the session.
     */
    public void saveSession(JSONObject userData) {
        // apply writes asynchronously but updates the in-memory values at once; a member without
        // member_id stores an empty string, which isLoggedIn treats as signed out.
        prefs.edit()
                .putString(KEY_MEMBER_ID, userData.optString("member_id", ""))
                .putString(KEY_USER_DATA, userData.toString())
                .apply();
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getMemberId());
    }

    public String getMemberId() {
        return prefs.getString(KEY_MEMBER_ID, null);
    }

    public JSONObject getUserData() throws JSONException {
        String userData = prefs.getString(KEY_USER_DATA, null);
        // Null when nothing was saved; stored text that is not JSON throws JSONException.
        return userData != null ? new JSONObject(userData) : null;
    }

    public String getLastLoginDate() {
        return prefs.getString(KEY_LAST_LOGIN_DATE, null);
    }

    public void setLastLoginDate(String date) {
        prefs.edit().putString(KEY_LAST_LOGIN_DATE, date).apply();
    }

    public void clearSession() {
        // clear removes every key in this file, the last-login date included.
        prefs.edit().clear().apply();
    }
}
