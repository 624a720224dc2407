/*
 * Stand-in for the Google Maps renderer's start: getMapAsync calls back, posted on the main
 * looper, with a real GoogleMap on the MapRenderer stand-in, sized by the fragment's view.
 */
package host;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(SupportMapFragment.class)
public class ShadowSupportMapFragment {
    @RealObject
    private SupportMapFragment fragment;
    private MapRenderer renderer;

    @Implementation
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (renderer == null) {
                renderer = new MapRenderer(fragment.getView());
            }
            callback.onMapReady(renderer.map);
        });
    }
}
