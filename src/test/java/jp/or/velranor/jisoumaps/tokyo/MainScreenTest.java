/*
 * Starts MainActivity with Robolectric directly, not through AppHarness, and checks the main
 * screen's toolbar, search hint, map fragment, location button and drawer header. The Application
 * comes from the manifest, so the first assertion checks that it is AppController before the
 * activity is built.
 */
package jp.or.velranor.jisoumaps.tokyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.cielyang.android.clearableedittext.ClearableTextInputEditText;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The app starts from its manifest and MainActivity shows its main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** The hint the field draws: TextInputEditText.getHint() answers for its layout instead. */
    static CharSequence shownHint(TextView view) throws ReflectiveOperationException {
        // mHint is a private field of TextView. getDeclaredField throws NoSuchFieldException when
        // the field is absent, which fails the test.
        Field hint = TextView.class.getDeclaredField("mHint");
        hint.setAccessible(true);
        return (CharSequence) hint.get(view);
    }

    @Test
    public void launcherActivityShowsMainScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppController);
        // setup() takes the activity through create, start and resume and makes it visible. Idling
        // the main looper then runs the work those steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.isShown());
        ClearableTextInputEditText search = activity.findViewById(R.id.searchTextInputEditText);
        assertEquals(activity.getString(R.string.search_hint), shownHint(search).toString());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("MAPFRAGMENT"));
        FloatingActionButton location = activity.findViewById(R.id.floatingActionButton);
        assertEquals(View.VISIBLE, location.getVisibility());
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        assertNotNull(drawer.getHeaderView(0).findViewById(R.id.navHeaderInfoButton));
        // The drawer has exactly one header, which holds the info button, and the drawer sits
        // directly inside the drawer layout.
        assertEquals(1, drawer.getHeaderCount());
        assertEquals(drawer.getParent(), activity.findViewById(R.id.drawer_layout));
    }
}
