/*
 * Keeps per-user app state as string entries in one private SharedPreferences file, with a setter
 * and a getter for each key, and starts the login or splash screen based on that state. Every
 * setter writes through the single editor made in the constructor and commits at once, so a later
 * getter in the same process sees the new value. Getters return the stored string, null when the
 * key was never written, or an empty string only when the preference handle is null; getStatus
 * returns an empty string in both of the last two cases. checkLogin and isLoggedIn read a boolean
 * flag under IS_LOGIN, while logoutUser wipes every key in the file and restarts at the splash
 * screen.
 */
package com.evrerex.does.speedearning.Session;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evrerex.does.speedearning.Activity.LoginActivity;
import com.evrerex.does.speedearning.Activity.SplashScreenActivity;

import java.util.HashMap;

public class SessionManager {
    // Shared Preferences
    SharedPreferences pref;
    // Editor for Shared preferences
    SharedPreferences.Editor editor;
    // Context
    Context _context;
    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    // Sharedpref file name
    private static final String PREF_NAME = "liveon";
    // All Shared Preferences Keys
    private static final String IS_LOGIN = "IsLoggedIn";
    //user name
    public static final String KEY_NAME = "name";
    //email id
    public static final String KEY_EMAIL = "email";
    // Mobile Number
    public static final String KEY_MOBILE = "mobile";
    // username
    public static final String KEY_USERNAME = "username";
    // user id
    public static final String USER_ID = "user_id";
    //device id
    public static final String DEVICEID = "deviceid";
    //device id
    public static final String USERDEVICEID = "userdeviceid";
    //  mpin
    public static final String MPIN = "mpin";
    /**
     * Keys for the screen and record values below; each constant is the exact string stored in the
     * file, so renaming a value loses data saved under the old one.
     */
    public static final String LEAD_IDS = "staff_ids";
    public static final String LEAD_IDS_ALL = "staff_ids_all";
    public static final String ACTIVITY_NAME = "activity_name";
    public static final String FROM_DATE = "from_date";
    public static final String TO_DATE = "to_date";
    public static final String EMPNAME = "empname";
    public static final String ACTIVITY = "activity";
    public static final String EMPID = "empid";
    public static final String ENQUIRYID = "enquiryid";
    public static final String CALL_ENQUIRYID = "call_enquiryid";
    public static final String REGFORMNO = "regformno";
    public static final String RECEIPTNO = "receiptno";
    public static final String PDGIVEN = "pdgiven";
    public static final String LSTAGE = "lstageid";
    public static final String REGSTATUS = "regstatus";
    public static final String LOGIN_AS = "login_as";

    /**
     * The key string itself is the literal text false, not a boolean; setStatus and getStatus
     * store and read the status under that name.
     */
    public static final String IS_ONLINE = "false";
    /**
     * Matched exactly as spelled by getDeviceidToken, so any writer must use this same key string.
     */
    public static final String DEVICEID_TOKEN = "devicei_TOKEN";

    // Constructor
    public SessionManager(Context context) {
        // Kept so checkLogin and logoutUser can start activities from whatever context built this
        // manager.
        this._context = context;
        // Only this app can read the file.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor is shared by every setter; since each setter commits straight after its put,
        // no edit is left pending between calls.
        editor = pref.edit();
    }


    /**
     * Setter pattern used by every set method: put then commit, which writes synchronously and
     * blocks the caller until the file is saved; its boolean result is ignored. Passing null
     * removes the key, so the matching getter then returns null.
     */
    public void setLeadIds(String data) {
        editor.putString(LEAD_IDS, data);
        editor.commit();
    }

    public void setLeadIdsAll(String data) {
        editor.putString(LEAD_IDS_ALL, data);
        editor.commit();
    }

    public void setFromDate(String data) {
        editor.putString(FROM_DATE, data);
        editor.commit();
    }

    public void setToDate(String data) {
        editor.putString(TO_DATE, data);
        editor.commit();
    }

    public void setActivityName(String data) {
        editor.putString(ACTIVITY_NAME, data);
        editor.commit();
    }
    /**
     * A new value overwrites the previous one; nothing here validates or trims the string.
     */
    public void setEmpid(String data) {
        editor.putString(EMPID, data);
        editor.commit();
    }

    public void setRegstatus(String data) {
        editor.putString(REGSTATUS, data);
        editor.commit();
    }
    public void setMpin(String data) {
        editor.putString(MPIN, data);
        editor.commit();
    }
    public void setActivity(String data) {
        editor.putString(ACTIVITY, data);
        editor.commit();
    }
    public void setEmpname(String data) {
        editor.putString(EMPNAME, data);
        editor.commit();
    }
    public void setEnquiryid(String data) {
        editor.putString(ENQUIRYID, data);
        editor.commit();
    }
    public void setCallEnquiryid(String data) {
        editor.putString(CALL_ENQUIRYID, data);
        editor.commit();
    }

    public void setRegformno(String data) {
        editor.putString(REGFORMNO, data);
        editor.commit();
    }
    public void setReceiptno(String data) {
        editor.putString(RECEIPTNO, data);
        editor.commit();
    }
    public void setPdgiven(String data) {
        editor.putString(PDGIVEN, data);
        editor.commit();
    }
    public void setLstage(String data) {
        editor.putString(LSTAGE, data);
        editor.commit();
    }

    /**
     * Getter pattern shared by the get methods: both inner branches return data, so a missing key
     * yields null, not an empty string. The empty string is returned only when pref is null, so
     * callers must handle null and empty separately.
     */
    public String getLeadIds() {
        if (pref != null) {

            String data = pref.getString(LEAD_IDS, null);

            if (data != null) {
                return data;
            } else {
                return null;
            }
        } else {
            return "";
        }
    }
    public String getLeadIdsAll() {
        if (pref != null) {

            String data = pref.getString(LEAD_IDS_ALL, null);

            if (data != null) {
                return data;
            } else {
                return null;
            }
        } else {
            return "";
        }
    }

    public String getFromDate() {
        if (pref != null) {

            String data = pref.getString(FROM_DATE, null);

            if (data != null) {
                return data;
            } else {
                return null;
            }
        } else {
            return "";
        }
    }
    public String getToDate() {
        if (pref != null) {

            String data = pref.getString(TO_DATE, null);

            if (data != null) {
                return data;
            } else {
                return null;
            }
        } else {
            return "";
        }
    }
    public String getActivityName() {
        if (pref != null) {

            String data = pref.getString(ACTIVITY_NAME, null);

            if (data != null) {
                return data;
            } else {
                return null;
            }
        } else {
            return "";
        }
    }
    public String getEnquiryid() {
        if (pref != null) {

            String data = pref.getString(ENQUIRYID, null);

            if (data != null) {
                return data;
            } else {
                return null;
            }
        } else {
            return "";
        }
    }

    /**
     * Read-only access to the token key; the result is null until some code stores a value under
     * DEVICEID_TOKEN.
     */
    public String getDeviceidToken() {
        if (pref != null) {

            String data = pref.getString(DEVICEID_TOKEN, null);

            if (data != null) {
                return data;
            } else {
                return null;
            }
        } else {
            return "";
        }
    }

    public String getEmpid() {
        if (pref != null) {

            String data = pref.getString(EMPID, null);

            if (data != null) {
                return data;
            } else {
                return null;
            }
        } else {
            return "";
        }
    }

    public String getCallEnquiryid() {
        if (pref != null) {

            String data = pref.getString(CALL_ENQUIRYID, null);

            if (data != null) {
                return data;
            } else {
                return null;
            }
        } else {
            return "";
        }
    }
    public String getRegstatus() {
        if (pref != null) {

            String data = pref.getString(REGSTATUS, null);

            if (data != null) {
                return data;
            } else {
                return null;
            }
        } else {
            return "";
        }
    }
    /**
     * Returns the value exactly as saved by setMpin, or null if it was never set or was removed by
     * logoutUser.
     */
    public String getMpin() {
        if (pref != null) {

            String data = pref.getString(MPIN, null);

            if (data != null) {
                return data;
            } else {
                return null;
            }
        } else {
            return "";
        }
    }
    public String getActivity() {
        if (pref != null) {

            String data = pref.getString(ACTIVITY, null);

            if (data != null) {
                return data;
            } else {
                return null;
            }
        } else {
            return "";
        }
    }
    public String getEmpname() {
        if (pref != null) {

            String data = pref.getString(EMPNAME, null);

            if (data != null) {
                return data;
            } else {
                return null;
            }
        } else {
            return "";
        }
    }
    public String getRegformno() {
        if (pref != null) {

            String data = pref.getString(REGFORMNO, null);

            if (data != null) {
                return data;
            } else {
                return null;
            }
        } else {
            return "";
        }
    }
    public String getReceiptno() {
        if (pref != null) {

            String data = pref.getString(RECEIPTNO, null);

            if (data != null) {
                return data;
            } else {
                return null;
            }
        } else {
            return "";
        }
    }
    public String getPdgiven() {
        if (pref != null) {

            String data = pref.getString(PDGIVEN, null);

            if (data != null) {
                return data;
            } else {
                return null;
            }
        } else {
            return "";
        }
    }
    public String getLstage() {
        if (pref != null) {

            String data = pref.getString(LSTAGE, null);

            if (data != null) {
                return data;
            } else {
                return null;
            }
        } else {
            return "";
        }
    }

    /**
     * Stores the status text under the IS_ONLINE key; any string is accepted, for example "true"
     * or "false".
     */
    public void setStatus(String data) {
        editor.putString(IS_ONLINE, data);
        editor.commit();
    }

    /**
     * Unlike the other getters, a missing key returns an empty string here, so this method never
     * returns null.
     */
    public String getStatus() {
        if (pref != null) {
            String data = pref.getString(IS_ONLINE, null);

            if (data != null) {
                return data;
            } else {
                return "";
            }
        } else {
            return "";
        }
    }


    /**
     * Check login method will check user login status
     * If false it will redirect user to LoginActivity
     * Else does nothing
     */
    public void checkLogin() {
        // Check login status
        if (!this.isLoggedIn()) {
            // user is not logged in, redirect to LoginActivity
            Intent i = new Intent(_context, LoginActivity.class);
            // If a LoginActivity already sits in the back stack, the activities above it are
            // closed and it is brought to the front.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Needed because _context may be a non-activity context, from which starting an
            // activity requires a new task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _context.startActivity(i);
        }

    }

    /**
     * Get stored session data
     */
    public HashMap<String, String> getUserDetails() {
        // Always holds the same six keys, with null for any that were never stored; the email key
        // is not among them.
        HashMap<String, String> user = new HashMap<String, String>();
        // user name
        user.put(KEY_NAME, pref.getString(KEY_NAME, null));
        // mobile number
        user.put(KEY_MOBILE, pref.getString(KEY_MOBILE, null));
        // user name
        user.put(KEY_USERNAME, pref.getString(KEY_USERNAME, null));
        // user id
        user.put(USER_ID, pref.getString(USER_ID, null));
        // device id
        user.put(DEVICEID, pref.getString(DEVICEID, null));
        // user device id
        user.put(USERDEVICEID, pref.getString(USERDEVICEID, null));

        // return user

        return user;
    }

    /**
     * Clear session details
     */
    @SuppressLint("WrongConstant")
    public void logoutUser() {
        // Clearing all data from Shared Preferences
        editor.clear();
        // Clearing and committing removes every key in the file, IS_LOGIN included, so isLoggedIn
        // returns false afterwards and every getter falls back to its missing-key result.
        editor.commit();
        // After logout redirect user to the splash screen
        Intent i = new Intent(_context, SplashScreenActivity.class);
        // Start in a new task, clearing the existing one
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Starting splash screen
        _context.startActivity(i);

    }


    /**
     * Quick check for login
     **/
    // Get Login State
    public boolean isLoggedIn() {
        // Defaults to false, so a fresh install or a wiped file counts as logged out and
        // checkLogin redirects to LoginActivity.
        return pref.getBoolean(IS_LOGIN, false);
    }

}
