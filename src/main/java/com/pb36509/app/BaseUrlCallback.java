/*
 * Receives the outcome of ApiManager's base-URL fetch for MainActivity. A success writes both site
 * URLs into the activity, updates its domain and cookies, and resets its URL-failover state. The
 * isAutoLoad flag decides whether anything visible follows; without it a success only updates
 * state and an error is dropped.
 */
package com.pb36509.app;

import android.view.View;

/**
 * Takes the site address that ApiManager fetched into the activity.
 */
public class BaseUrlCallback implements ApiManager.ApiResponseListener {

    private final MainActivity activity;
    private final boolean isAutoLoad;

    public BaseUrlCallback(MainActivity activity, boolean isAutoLoad) {
        this.activity = activity;
        this.isAutoLoad = isAutoLoad;
    }

    @Override
    public void onSuccess(String baseUrl) {
        activity.WEBSITE_URL = baseUrl;
        activity.WEBSITE_URL_2 = activity.apiManager.getCachedBaseUrl2();
        activity.extractBaseDomain(baseUrl);
        activity.resyncCookiesToNewDomain(baseUrl);

        // Start again on URL1 with neither URL marked failed
        activity.currentUrlIndex = 1;
        activity.url1Failed = false;
        activity.url2Failed = false;

        if (isAutoLoad) {
            MainActivity.onUrlNotConfigured(activity);
        }
    }

    @Override
    public void onError(String error) {
        if (isAutoLoad) {
            activity.loadingLayout.setVisibility(View.GONE);
            activity.showRefreshUrlPopup(error);
        }
    }
}
