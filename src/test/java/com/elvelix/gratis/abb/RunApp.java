package com.elvelix.gratis.abb;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/** Starts the app under Robolectric with the stand-in server, searches for the query given as the argument (if any) and prints the screen. */
public class RunApp extends AppTestBase {
    public static void main(String[] args) {
        // the test runs in Robolectric's own class loader: the query goes through a system property
        System.setProperty("abb.query", args.length > 0 ? args[0].trim() : "");
        // runClasses reports failures in the Result instead of throwing them.
        Result result = JUnitCore.runClasses(RunApp.class);
        result.getFailures().forEach((failure) -> System.out.println(failure.getTrace()));
        // A nonzero exit code lets a calling script see a failed run.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void screen() throws Exception {
        System.out.println("stand-in server: " + server.base());
        // This expects main to have set abb.query; an empty value means no search, just the start
        // screen.
        if (!System.getProperty("abb.query").isEmpty()) search(System.getProperty("abb.query"));
        print(activity.getWindow().getDecorView(), "");
    }

    static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Views without an id print no "#name" part.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        System.out.println(indent + view.getClass().getSimpleName() + id + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
        if (view instanceof ViewGroup) {
            for (int n = 0; n < ((ViewGroup) view).getChildCount(); n++) print(((ViewGroup) view).getChildAt(n), indent + "  ");
        }
    }
}
