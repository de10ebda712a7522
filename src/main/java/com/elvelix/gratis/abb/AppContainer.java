/*
 * Holds the process-wide state of the app. onCreate stores the instance in a static field, parses
 * the bundled raw config JSON into Config and builds the download folder path. Other code reads
 * this state through getInstance(), so helpers such as createChannelPage must only run after the
 * application object exists. The nested classes mirror the JSON shape that Gson fills by field
 * name. The class also offers helpers that check whether a package is installed and open its store
 * page.
 */
package com.elvelix.gratis.abb;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.elvelix.gratis.abb.api.ChannelPage;
import com.elvelix.gratis.abb.model.ExtractorSpec;
import com.elvelix.gratis.abb.model.MediaKind;
import com.google.gson.Gson;

import java.io.File;
import java.util.List;
import java.util.Scanner;

public class AppContainer extends Application {
    /**
     * Set in onCreate, and null until the application object has been created.
     */
    private static AppContainer instance;

    public Config config;
    // set only by a purchase; the billing stand-in answers unpaid
    public boolean premium = false;
    public ChannelPage.ResponseData passKeys;
    public String downloadDir;

    public static AppContainer getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The \A delimiter makes Scanner return the whole resource as a single token, so the full
        // JSON text reaches parseConfig. An empty resource would make next() throw.
        config = parseConfig(new Scanner(getResources().openRawResource(R.raw.config), "UTF-8").useDelimiter("\\A").next());
        // Downloads go to a folder named after the app inside the public Music directory. Only the
        // path is built here, and DownloadManager creates the folder when it first saves a file.
        downloadDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), getString(R.string.app_name)).getAbsolutePath();
    }

    public static Config parseConfig(String json) {
        return new Gson().fromJson(json, Config.class);
    }

    public static ChannelPage createChannelPage(MediaKind kind, String id, boolean direct) {
        // Only VIDEO_STREAM asks the API for "mp4"; every other kind, audio included, asks for
        // "mp3".
        return new ChannelPage(getInstance().config.apiUrl, kind == MediaKind.VIDEO_STREAM ? "mp4" : "mp3", id, direct);
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that exception is what turns into false.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openStore(Activity activity, String packageName) {
        try {
            // The market: scheme needs a store app to handle it. Without one, startActivity throws
            // ActivityNotFoundException and the store's web page is opened instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /** The app's config, read from res/raw/config.json; every server address is in it. */
    public static class Config {
        /**
         * SearchAdapter compares this with 1 as one of the conditions for showing the video
         * download button.
         */
        public int mode;
        public AppInfo appInfo;
        public Extractors extractors;
        public Features features;
        public Promo promo;
        public String searchUrl;
        public String channelUrl;
        public String apiUrl;
        public String reportUrl;
    }

    public static class AppInfo {
        public String passme;
        public String packageName;
        public String versionName;
        public String endpoint;
    }

    public static class Extractors {
        public List<ExtractorSpec> audio;
        public List<ExtractorSpec> video;
    }

    public static class Features {
        public boolean downloadDisabled;
        public boolean videoDownloadEnabled;
        public boolean watchVideoEnabled;
        public ExternalPlayer externalPlayer;
    }

    public static class ExternalPlayer {
        public String packageName;
        public String title;
        public String message;
        public String description;
        public String negativeText;
        public String positiveText;
    }

    public static class Promo {
        public String url;
        public String text;
    }
}
