/*
 * The start: runs the real app under Robolectric, its host, the way a user starts it (the
 * Application, then the manifest's launcher activity), and prints what the screen shows.
 * Run it with the README's start command; it is no test and `mvn test` skips it.
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import jp.or.velranor.jisoumaps.tokyo.R;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ShadowLooper.idleMainLooper();
        print(activity);
    }

    static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " of " + activity.getApplication().getClass().getSimpleName());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("title: " + toolbar.getTitle());
        TextView search = activity.findViewById(R.id.searchTextInputEditText);
        if (search != null) {
            System.out.println("search field: \"" + search.getText() + "\"");
        }
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        if (drawer != null) {
            System.out.println("drawer menu:");
            printMenu(drawer.getMenu(), "  ");
        }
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
}
