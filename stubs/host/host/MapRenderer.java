/*
 * Stand-in for the Google Maps renderer, which can't run here: the IGoogleMapDelegate behind a
 * real GoogleMap (a java.lang.reflect.Proxy), keeping the state of the calls MapFragment makes:
 * camera, zoom preferences, padding, map type, markers with their info window (shown through the
 * app's InfoWindowAdapter), polylines, tile overlays, UI settings, a Web Mercator projection over
 * the map view, and the app's listeners. Runs and tests drive the map only through those
 * listeners (click, longClick, clickInfoWindow, dragMap). Internal names are play-services-maps
 * 20.1.0's.
 */
package host;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

public class MapRenderer {
    /** The map most recently made ready. */
    public static MapRenderer last;

    public final GoogleMap map;
    public CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    public float minZoom = 2;
    public float maxZoom = 21;
    public int mapType = GoogleMap.MAP_TYPE_NORMAL;
    public int[] padding = new int[4];
    public final List<MarkerState> markers = new ArrayList<>();
    public final List<TileOverlayOptions> tileOverlays = new ArrayList<>();
    public final List<PolylineOptions> polylines = new ArrayList<>();
    public final Map<String, Boolean> uiSettings = new HashMap<>();
    public int tileCacheClears;
    /** The info window view last shown, made by the app's adapter. */
    public View infoWindow;

    private final View view;
    private final Map<String, Object> listeners = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public MapRenderer(View view) {
        this.view = view;
        map = new GoogleMap(proxy(IGoogleMapDelegate.class, this::onMap));
        last = this;
        setCameraUpdateFactory();
    }

    /** A marker: the state behind com.google.android.gms.maps.model.Marker. */
    public class MarkerState {
        public LatLng position;
        public String title;
        public String snippet;
        public Object tag;
        public boolean draggable;
        public boolean infoWindowShown;
        final Object proxy = proxy(com.google.android.gms.internal.maps.zzaj.class, this::onMarker);

        private Object onMarker(String name, Object[] args) {
            switch (name) {
                case "zzj": return position;
                case "zzw": position = (LatLng) args[0]; return null;
                case "zzm": return title;
                case "zzA": title = (String) args[0]; return null;
                case "zzl": return snippet;
                case "zzy": snippet = (String) args[0]; return null;
                case "zzi": return ObjectWrapper.wrap(tag);
                case "zzz": tag = ObjectWrapper.unwrap((com.google.android.gms.dynamic.IObjectWrapper) args[0]); return null;
                case "zzk": return "m" + markers.indexOf(this);
                case "zzF": return draggable;
                case "zzr": draggable = (Boolean) args[0]; return null;
                case "zzH": return infoWindowShown;
                case "zzD": showInfoWindow(this); return null;
                case "zzn": infoWindowShown = false; return null;
                case "zzo": markers.remove(this); infoWindowShown = false; return null;
                case "zzg": return System.identityHashCode(this);
                case "zzE": return args[0] == proxy;
                default: return null;
            }
        }
    }

    // ---- driving the map through the app's listeners ----

    public void click(LatLng latLng) {
        fire("setOnMapClickListener", latLng);
    }

    public void longClick(LatLng latLng) {
        fire("setOnMapLongClickListener", latLng);
    }

    public void clickInfoWindow(MarkerState marker) {
        fire("setOnInfoWindowClickListener", marker.proxy);
    }

    /** A user's drag or pinch of the map to a new target and zoom. */
    public void dragMap(LatLng target, float zoom) {
        fire("setOnCameraMoveStartedListener", GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
        camera = clamp(new CameraPosition(target, zoom, camera.tilt, camera.bearing));
        main.post(() -> fire("setOnCameraIdleListener"));
    }

    /** The single marker on the map, or null. */
    public MarkerState marker() {
        return markers.isEmpty() ? null : markers.get(markers.size() - 1);
    }

    private void fire(String setter, Object... args) {
        Object listener = listeners.get(setter);
        if (listener == null) return;
        call(listener, "zzb", args);
    }

    private static Object call(Object target, String name, Object... args) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Class<?> type : c.getInterfaces()) {
                for (Method method : type.getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    try {
                        return method.invoke(target, args);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e.getCause());
                    }
                }
            }
            }
        }
        throw new IllegalArgumentException(name);
    }

    /**
     * A real map keeps one info window open and closes the previous marker's; here other markers
     * stay infoWindowShown. A real map also falls back to a default title-and-snippet window,
     * whereas here no adapter leaves infoWindow as it was, and two null answers set it to null.
     */
    private void showInfoWindow(MarkerState marker) {
        marker.infoWindowShown = true;
        Object adapter = listeners.get("setInfoWindowAdapter");
        if (adapter == null) return;
        // The adapter's getInfoWindow first, then its getInfoContents.
        Object window = ObjectWrapper.unwrap((com.google.android.gms.dynamic.IObjectWrapper) call(adapter, "zzb", marker.proxy));
        if (window == null) {
            window = ObjectWrapper.unwrap((com.google.android.gms.dynamic.IObjectWrapper) call(adapter, "zzc", marker.proxy));
        }
        infoWindow = (View) window;
    }

    // ---- the delegate ----

    @SuppressWarnings("unchecked")
    private Object onMap(String name, Object[] args) {
        switch (name) {
            case "getCameraPosition": return camera;
            case "moveCamera":
                camera = clamp(((UnaryOperator<CameraPosition>) ObjectWrapper.unwrap((com.google.android.gms.dynamic.IObjectWrapper) args[0])).apply(camera));
                main.post(() -> fire("setOnCameraIdleListener"));
                return null;
            // Unlike a real map, which moves the camera over the animation's length and calls the
            // camera-move listener along the way, this jumps the camera to its end at once; only
            // the move-started, onFinish and idle callbacks follow, the last two on the main
            // looper's next turn.
            case "animateCamera":
            case "animateCameraWithCallback":
            case "animateCameraWithDurationAndCallback":
                fire("setOnCameraMoveStartedListener", GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
                camera = clamp(((UnaryOperator<CameraPosition>) ObjectWrapper.unwrap((com.google.android.gms.dynamic.IObjectWrapper) args[0])).apply(camera));
                Object callback = args[args.length - 1];
                main.post(() -> {
                    if (callback != null && args.length > 1) call(callback, "zzc"); // onFinish
                    fire("setOnCameraIdleListener");
                });
                return null;
            case "setMinZoomPreference": minZoom = (Float) args[0]; camera = clamp(camera); return null;
            case "setMaxZoomPreference": maxZoom = (Float) args[0]; camera = clamp(camera); return null;
            case "getMinZoomLevel": return minZoom;
            case "getMaxZoomLevel": return maxZoom;
            case "setMapType": mapType = (Integer) args[0]; return null;
            case "getMapType": return mapType;
            case "setPadding": padding = new int[]{(Integer) args[0], (Integer) args[1], (Integer) args[2], (Integer) args[3]}; return null;
            case "addMarker":
                // Only position, title, snippet and draggable are taken from the options; icon,
                // anchor, alpha, rotation, visibility and z-index are dropped, where a real map
                // applies them.
                MarkerOptions options = (MarkerOptions) args[0];
                MarkerState marker = new MarkerState();
                marker.position = options.getPosition();
                marker.title = options.getTitle();
                marker.snippet = options.getSnippet();
                marker.draggable = options.isDraggable();
                markers.add(marker);
                return marker.proxy;
            case "addTileOverlay":
                TileOverlayOptions overlay = (TileOverlayOptions) args[0];
                tileOverlays.add(overlay);
                return proxy(com.google.android.gms.internal.maps.zzaw.class, (n, a) -> {
                    if (n.equals("zzh")) tileCacheClears++;        // clearTileCache
                    if (n.equals("zzi")) tileOverlays.remove(overlay); // remove
                    return null;
                });
            case "addPolyline":
                polylines.add((PolylineOptions) args[0]);
                // Every call on the returned polyline is ignored, so its remove() leaves it in
                // polylines, unlike a real Polyline.
                return proxy(com.google.android.gms.internal.maps.zzar.class, (n, a) -> null);
            case "clear":
                markers.clear();
                tileOverlays.clear();
                polylines.clear();
                return null;
            case "getUiSettings":
                return proxy(IUiSettingsDelegate.class, (n, a) -> {
                    if (n.startsWith("set")) {
                        uiSettings.put(n.substring(3), (Boolean) a[0]);
                        return null;
                    }
                    return uiSettings.getOrDefault(n.substring(2), true);
                });
            // The projection ignores tilt and bearing, which a real one takes into account, and
            // answers every method but toScreenLocation as fromScreenLocation, so getVisibleRegion
            // fails here.
            case "getProjection":
                return proxy(IProjectionDelegate.class, (n, a) -> n.equals("toScreenLocation")
                        ? ObjectWrapper.wrap(toScreen((LatLng) a[0]))
                        : fromScreen((Point) ObjectWrapper.unwrap((com.google.android.gms.dynamic.IObjectWrapper) a[0])));
            case "setInfoWindowAdapter":
                listeners.put(name, args[0]);
                return null;
            default:
                if (name.startsWith("setOn") && args != null && args.length == 1) {
                    listeners.put(name, args[0]);
                    if (name.equals("setOnMapLoadedCallback") && args[0] != null) {
                        main.post(() -> fire(name));
                    }
                }
                return null;
        }
    }

    private CameraPosition clamp(CameraPosition c) {
        float zoom = Math.max(minZoom, Math.min(maxZoom, c.zoom));
        return new CameraPosition(c.target, zoom, c.tilt, c.bearing);
    }

    // ---- Web Mercator over the map view's size, the camera target at the padded centre ----

    private double worldSize() {
        return 256 * Math.pow(2, camera.zoom);
    }

    private double[] world(LatLng latLng) {
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        double x = (latLng.longitude + 180) / 360;
        double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        return new double[]{x * worldSize(), y * worldSize()};
    }

    private double[] centre() {
        return new double[]{(view.getWidth() + padding[0] - padding[2]) / 2.0, (view.getHeight() + padding[1] - padding[3]) / 2.0};
    }

    public Point toScreen(LatLng latLng) {
        double[] p = world(latLng);
        double[] t = world(camera.target);
        double[] c = centre();
        return new Point((int) Math.round(p[0] - t[0] + c[0]), (int) Math.round(p[1] - t[1] + c[1]));
    }

    public LatLng fromScreen(Point point) {
        double[] t = world(camera.target);
        double[] c = centre();
        double x = (point.x - c[0] + t[0]) / worldSize();
        double y = (point.y - c[1] + t[1]) / worldSize();
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(lat, x * 360 - 180);
    }

    // ---- camera updates: each wraps how it changes the camera ----

    private static void setCameraUpdateFactory() {
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, (name, a) -> {
            UnaryOperator<CameraPosition> update;
            switch (name) {
                case "newCameraPosition": update = c -> (CameraPosition) a[0]; break;
                case "newLatLng": update = c -> new CameraPosition((LatLng) a[0], c.zoom, c.tilt, c.bearing); break;
                case "newLatLngZoom": update = c -> new CameraPosition((LatLng) a[0], (Float) a[1], c.tilt, c.bearing); break;
                case "zoomTo": update = c -> new CameraPosition(c.target, (Float) a[0], c.tilt, c.bearing); break;
                case "zoomBy": update = c -> new CameraPosition(c.target, c.zoom + (Float) a[0], c.tilt, c.bearing); break;
                case "zoomIn": update = c -> new CameraPosition(c.target, c.zoom + 1, c.tilt, c.bearing); break;
                case "zoomOut": update = c -> new CameraPosition(c.target, c.zoom - 1, c.tilt, c.bearing); break;
                // Other updates, such as newLatLngBounds and scrollBy, leave the camera unchanged
                // here, where a real map moves it.
                default: update = c -> c;
            }
            return ObjectWrapper.wrap(update);
        }));
    }

    interface Handling {
        Object handle(String name, Object[] args);
    }

    static <T> T proxy(Class<T> type, Handling handling) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, method, args) -> {
            if (method.getName().equals("asBinder")) return null;
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals": return p == args[0];
                    case "hashCode": return System.identityHashCode(p);
                    default: return type.getSimpleName() + " stand-in";
                }
            }
            Object result = handling.handle(method.getName(), args);
            // A delegate method that is not handled answers null, false or zero, where a real map
            // does its work.
            if (result == null && method.getReturnType().isPrimitive() && method.getReturnType() != void.class) {
                Class<?> r = method.getReturnType();
                return r == boolean.class ? false : r == float.class ? 0f : r == int.class ? 0 : r == long.class ? 0L : (Object) 0.0;
            }
            return result;
        }));
    }
}
