package com.wellaren.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;

import forumserver.ForumServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The device's part, for the start command and the tests: runs the app's activities under Robolectric as
 * Android starts them (a stack, results handed back to the starter), waits for the app's background work,
 * reads what the screen shows, and taps and types on it. It holds none of the app's logic.
 */
public final class Device {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<Integer> requestCodes = new ArrayDeque<>();
    private Toast toastBeforeStep;

    /** Starts the forum server stand-in on the port of the settings' forum module. */
    public static ForumServer startForum() throws Exception {
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        return ForumServer.start(URI.create(app.forumManager.getModule(app.forumModuleId).url).getPort(), "stubs/forum-server/forum.json");
    }

    /** Opens the app as its launcher icon does. */
    public Activity launch() {
        return start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.documentaries.movies"));
    }

    public Activity start(Intent intent) {
        open(intent, -1);
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** The request code that the shown activity was started for, or -1. */
    public int requestCode() {
        return requestCodes.peek();
    }

    /** Runs the UI thread until the app's background tasks are done, and starts and finishes the activities it asks for. */
    public void settle() {
        for (int quiet = 0; quiet < 2; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Every start, from an activity or the app, with its request code (-1 without one).
            ShadowActivity.IntentForResult started = top() == null ? null : shadowOf(top()).getNextStartedActivityForResult();
            if (started != null) {
                open(started.intent, started.requestCode);
            } else if (top() != null && top().isFinishing()) {
                close();
            } else if (Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread.getName().equals("AsyncTaskBase"))) {
                sleep();
            } else {
                quiet++;
                continue;
            }
            quiet = 0;
        }
    }

    /** The system's back: the shown activity finishes (the app has no back handling of its own). */
    public void back() {
        toastBeforeStep = ShadowToast.getLatestToast();
        top().finish();
        settle();
    }

    /** Taps a button of the shown dialog, a menu item or a view by its visible text. */
    public void tap(String text) {
        toastBeforeStep = ShadowToast.getLatestToast();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                Button button = dialog.getButton(which);
                if (button != null && text.contentEquals(button.getText())) {
                    button.performClick();
                    settle();
                    return;
                }
            }
        }
        for (MenuItem item : menuItems()) {
            if (text.contentEquals(item.getTitle())) {
                top().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                settle();
                return;
            }
        }
        View view = find(top().findViewById(android.R.id.content), text, false);
        if (view == null) {
            throw new IllegalArgumentException("Nothing on the screen reads " + text);
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    /** Types into the field with this hint; a search box takes the text as a submitted query. */
    public void type(String hint, String text) {
        toastBeforeStep = ShadowToast.getLatestToast();
        for (MenuItem item : menuItems()) {
            if (item.getActionView() instanceof SearchView && hint.contentEquals(((SearchView) item.getActionView()).getQueryHint())) {
                ((SearchView) item.getActionView()).setQuery(text, true);
                settle();
                return;
            }
        }
        EditText field = (EditText) find(top().findViewById(android.R.id.content), hint, true);
        if (field == null) {
            throw new IllegalArgumentException("No field on the screen has the hint " + hint);
        }
        field.setText(text);
        settle();
    }

    /** The visible items of the options menu, built as the action bar builds it. */
    public List<MenuItem> menuItems() {
        Menu menu = new MenuBuilder(top());
        top().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        top().onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                items.add(menu.getItem(i));
            }
        }
        return items;
    }

    /** What the screen shows: the title, the menu, the visible texts, and a dialog or the last step's toast on top. */
    public String screen() {
        if (top() == null) {
            return "(the app is closed)\n";
        }
        List<String> lines = new ArrayList<>();
        lines.add("== " + top().getTitle() + " ==");
        List<String> titles = new ArrayList<>();
        for (MenuItem item : menuItems()) {
            titles.add(item.getTitle().toString());
        }
        lines.add("menu: " + String.join(" | ", titles));
        texts(top().findViewById(android.R.id.content), lines);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            lines.add("dialog: " + shadowOf(dialog).getMessage() + "  [" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText()
                    + "] [" + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
        }
        if (ShadowToast.getLatestToast() != toastBeforeStep) {
            lines.add("toast: " + ShadowToast.getTextOfLatestToast());
        }
        return String.join("\n", lines) + "\n";
    }

    private void open(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            stack.push(Robolectric.buildActivity(type, intent).setup());
            requestCodes.push(requestCode);
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private void close() {
        Activity done = stack.pop().pause().stop().destroy().get();
        int requestCode = requestCodes.pop();
        if (requestCode >= 0) {
            shadowOf(top()).callOnActivityResult(requestCode, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        }
    }

    private static View find(View view, String text, boolean hint) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            return text.contentEquals(hint ? String.valueOf(textView.getHint()) : textView.getText()) ? view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Rows (horizontal layouts) on one line each. */
    private static void texts(View view, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            CharSequence shown = field.getTransformationMethod() == null ? field.getText() : field.getTransformationMethod().getTransformation(field.getText(), field);
            lines.add("[" + field.getHint() + ": " + shown + "]");
        } else if (view instanceof Button) {
            lines.add("(" + ((Button) view).getText() + ")");
        } else if (view instanceof TextView) {
            if (((TextView) view).getText().length() > 0) {
                lines.add(((TextView) view).getText().toString());
            }
        } else if (view instanceof ViewGroup) {
            List<String> inner = new ArrayList<>();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), inner);
            }
            if (view instanceof LinearLayout && ((LinearLayout) view).getOrientation() == LinearLayout.HORIZONTAL && !inner.isEmpty()) {
                lines.add(String.join("  ", inner));
            } else {
                lines.addAll(inner);
            }
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
}
