/*
 * Builds list results by walking storage folders for files whose extension fits a kind. Downloaded
 * audio and videos come from the top level of the download folder, all audio from the whole public
 * Music tree. Custom titles live in a private preferences file keyed by absolute path, which
 * rename writes, delete clears and listing reads.
 */
package com.elvelix.gratis.abb.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.elvelix.gratis.abb.AppContainer;
import com.elvelix.gratis.abb.model.MediaKind;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The media files on storage; a file's localId is its path, and a rename keeps the file and changes its title. */
public class LocalMediaUtils {
    /**
     * Matched against the lowercased extension, so entries must stay lowercase; SONG.MP3 matches
     * .mp3.
     */
    private static final String[] AUDIO = {".mp3", ".m4a"};
    private static final String[] VIDEO = {".mp4"};

    public static ArrayList<SearchService.SearchResult> getDownloaded(Context context) {
        return list(context, new File(AppContainer.getInstance().downloadDir), false, MediaKind.FILE, AUDIO, new ArrayList<>());
    }

    public static ArrayList<SearchService.SearchResult> getDownloadedVideos(Context context) {
        return list(context, new File(AppContainer.getInstance().downloadDir), false, MediaKind.VIDEO_STREAM, VIDEO, new ArrayList<>());
    }

    public static ArrayList<SearchService.SearchResult> getAll(Context context) {
        // deep is true only here, so subfolders of Music are walked recursively.
        return list(context, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), true, MediaKind.FILE, AUDIO, new ArrayList<>());
    }

    public static void rename(Context context, String name, String localId) {
        titles(context).edit().putString(localId, name).apply();
    }

    public static void delete(Context context, String localId) {
        // The stored title goes with the file, so a later file at the same path shows its own
        // name.
        new File(localId).delete();
        titles(context).edit().remove(localId).apply();
    }

    private static SharedPreferences titles(Context context) {
        return context.getSharedPreferences("titles", Context.MODE_PRIVATE);
    }

    private static ArrayList<SearchService.SearchResult> list(Context context, File dir, boolean deep, MediaKind kind, String[] extensions, ArrayList<SearchService.SearchResult> results) {
        File[] files = dir.listFiles();
        // listFiles gives null for a missing or unreadable folder, which adds nothing.
        if (files == null) return results;
        // Sorting by path keeps the list order the same from run to run.
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                if (deep) list(context, file, true, kind, extensions, results);
            } else if (name.lastIndexOf('.') > 0 && Arrays.asList(extensions).contains(name.substring(name.lastIndexOf('.')).toLowerCase())) {
                SearchService.SearchResult result = new SearchService.SearchResult();
                result.id = file.getAbsolutePath();
                // A renamed file shows its stored title; otherwise the name without extension, so
                // Song A.mp3 reads Song A.
                result.title = titles(context).getString(file.getAbsolutePath(), name.substring(0, name.lastIndexOf('.')));
                result.data = file.getAbsolutePath();
                // id, data and localId all hold the absolute path, which is also the key in the
                // titles preferences.
                result.localId = file.getAbsolutePath();
                result.kind = kind;
                results.add(result);
            }
        }
        return results;
    }
}
