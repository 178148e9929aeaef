/*
 * Process-wide singleton over one private SharedPreferences file, with typed get/set pairs for a
 * first-run flag, error text, token, user info and promise type. getInstance must not be called
 * before BaseApplication has an instance, because it supplies the context.
 */
package com.wc.wisdommaintain.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.wc.wisdommaintain.BaseApplication;

public class SharedPreferencesUtils {
    private static final String SP_FILE_NAME = "wc_investment";

    private SharedPreferences mSharedPreferences;

    private static SharedPreferencesUtils sInstance;

    /**
     * Synchronized so two threads cannot both see null and build separate instances; the first
     * call creates the one instance used for the rest of the process.
     */
    public static synchronized SharedPreferencesUtils getInstance() {
        if (sInstance == null) {
            sInstance = new SharedPreferencesUtils(BaseApplication.getInstance());
        }

        return sInstance;
    }

    private SharedPreferencesUtils() {

    }

    private SharedPreferencesUtils(Context context) {
        mSharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
    }

    public void setFirstRun(boolean isFirstRun) {
        // apply() writes in the background and reports no failure; every setter below uses the
        // same pattern.
        mSharedPreferences.edit().putBoolean("first_run", isFirstRun).apply();
    }

    public boolean isFirstRun() {
        // Defaults to true, so a fresh install with no stored key counts as a first run.
        return mSharedPreferences.getBoolean("first_run", true);
    }

    public void setError(String error) {
        mSharedPreferences.edit().putString("error", error).apply();
    }

    public String getError() {
        return mSharedPreferences.getString("error", "");
    }

    public void setToken(String token) {
        mSharedPreferences.edit().putString("token", token).apply();
    }

    public String getToken() {
        return mSharedPreferences.getString("token", "");
    }

    public void setUserInfo(String userInfo) {
        mSharedPreferences.edit().putString("userInfo", userInfo).apply();
    }

    public String getUserInfo() {
        return mSharedPreferences.getString("userInfo", "");
    }

    public void setPromiseType(String promiseType) {
        mSharedPreferences.edit().putString("promiseType", promiseType).apply();
    }

    public String getPromiseType() {
        return mSharedPreferences.getString("promiseType", "");
    }
}
