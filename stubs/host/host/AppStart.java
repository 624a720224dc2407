/*
 * The start: starts the backend stand-in and runs the real app under Robolectric, its host, the
 * way a user starts it (the Application, then the manifest's launcher activity), with the Play
 * services stand-ins of robolectric.properties. It lets the config arrive, prints what the
 * screen shows and writes target/screenshot.png. Run it with the README's start command; it is
 * no test and `mvn test` skips it.
 */
package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.or.velranor.jisoumaps.tokyo.AppController;
import jp.or.velranor.jisoumaps.tokyo.R;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @BeforeClass
    public static void startBackend() throws Exception {
        // Before the Application is made: its onCreate fetches the config.
        Backend.start();
    }

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // The config arrives, billing answers, and the drawer follows.
        Idle.until(() -> AppController.getInstance().sections != null && ShadowDialog.getLatestDialog() != null);
        Bitmap screen = Idle.frames(activity, 1000);
        print(activity);
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screenshot.png");
    }

    static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " of " + activity.getApplication().getClass().getSimpleName());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("title: " + toolbar.getTitle());
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        System.out.println("drawer menu:");
        printMenu(drawer.getMenu(), "  ");
        TextView snackbar = findSnackbarText(activity.getWindow().getDecorView());
        System.out.println("snackbar: " + (snackbar == null ? "none" : snackbar.getText()));
        String dialog = dialogMessage();
        System.out.println("dialog: " + (dialog == null ? "none" : dialog));
    }

    /** The message of the dialog on screen, or null. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        return String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    static void printMenu(Menu menu, String indent) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            System.out.println(indent + item.getTitle() + (item.isChecked() ? " (checked)" : ""));
            if (item.hasSubMenu()) {
                printMenu(item.getSubMenu(), indent + "  ");
            }
        }
    }

    public static TextView findSnackbarText(View view) {
        if (view instanceof Snackbar.SnackbarLayout) {
            return view.findViewById(com.google.android.material.R.id.snackbar_text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findSnackbarText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
