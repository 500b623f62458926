/*
 * Lets the user pan a map to choose a zone and save it as a favourite. onMapReady draws one
 * polygon for each MapPlace in AppState.chatSessions and stores it in polygonsById under the
 * zone's title. Each camera move then passes the camera target to selectNearestZone, which keeps
 * the current selection while the target stays inside it. Otherwise it picks the first zone whose
 * outline contains the target, highlights that polygon, brightens the heart icon and shows the
 * zone's subtitle. Tapping the heart writes the updated favourite list to preferences as a JSON
 * array and closes the fragment.
 */
package app.daldato;

import static java.lang.Math.abs;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.lang.Math.pow;
import static java.lang.Math.sqrt;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;

import com.energyworldlimited.onetaxi.R;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.zalsalix.onedrv.onedrive.MainActivity;

import dialogs.MessageDialog;

import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.HashMap;

import app.fragments.BaseJsonFragment;

import app.common.MapPlace;
import app.common.PrefStore;
import app.common.ResourceUtils;
import config.AppState;

import org.json.JSONArray;

public class FavoriteZoneFragment extends BaseJsonFragment implements OnMapReadyCallback {

    private MainActivity mainActivity;

    private com.google.android.gms.maps.SupportMapFragment mapFragment;
    private GoogleMap map;
    /**
     * Maps a zone title to the Polygon drawn for it in onMapReady. highlightZone and
     * unhighlightZone do nothing for ids with no entry.
     */
    HashMap polygonsById = new HashMap();
    private TextView closeButton;
    private ImageView favoriteIcon;
    private TextView zoneNameView;
    private String zoneName = "";
    /**
     * Id of the favourite being replaced, read from the fragment arguments. It stays unset when
     * the fragment has no arguments.
     */
    private String zoneId;
    private TextView messageView;
    /**
     * zoneSelected and selectedZoneId together describe the zone that contains the camera target;
     * selectedZoneId is "" when no zone is selected.
     */
    private boolean zoneSelected = false;
    private String selectedZoneId = "";
    /**
     * Favourite zone ids in stored order, copied from the "recvStar" argument.
     */
    private ArrayList favoriteZones = new ArrayList();

    /**
     * Planar approximation that scales each degree difference by a fixed metres-per-degree factor,
     * then takes the Euclidean length. The caller passes longitude as x and latitude as y, so a
     * latitude change of 0.01° alone gives 0.01 × 110751.075 ≈ 1107.5 m.
     */
    private double distanceMeters(double x0, double y0, double x1, double y1) { //unit meter
        double yMul = 110751.075273;
        double xMul = 101751.561277;

        double dy = abs(y0 - y1) * yMul;
        double dx = abs(x0 - x1) * xMul;

        return sqrt(pow(dx, 2.0) + pow(dy, 2.0));
    }

    private void selectNearestZone(LatLng latlng) {
        final Double lat = latlng.latitude;
        final Double lng = latlng.longitude;

        synchronized (selectedZoneId) {
            // While the selected zone still contains the point, the method returns early and the
            // highlight stays. If the target has left the zone, the UI is reset. If the selected
            // id is no longer in the list, the code falls through to a fresh search without
            // resetting.
            if (zoneSelected) {     // selected zone  check first
                MapPlace someZone = null;
                for(int i = 0; i < AppState.chatSessions.size(); i++)
                {
                    MapPlace zone = (MapPlace )AppState.chatSessions.get(i);
                    if (zone.title.equals(selectedZoneId )) {
                        someZone = zone;
                        break;
                    }
                }
                if (someZone != null) {
                    zoneSelected = containsPoint(latlng, someZone.items);
                    if (zoneSelected) {
                        return;
                    } else {
                        unhighlightZone(selectedZoneId);
                        selectedZoneId = "";
                        favoriteIcon.setAlpha(0.3f);
                        zoneNameView.setText("");
                    }
                }
            }

            // Zones whose centre lies 5000 m or more from the point are dropped before the polygon
            // test, so they can never be selected, even when their outline covers the point.
            ArrayList zoneNears = new ArrayList();
            for (int i = 0; i < AppState.chatSessions.size(); i++) {
                MapPlace zone = (MapPlace) AppState.chatSessions.get(i);
                LatLng center = zone.location;
                double d = distanceMeters(center.longitude, center.latitude, lng, lat);
                if (d < 5000.0) // meters
                    zoneNears.add(zone);
            }

            // Zones are tested in list order and the first one containing the point wins.
            for (int i = 0; i < zoneNears.size(); i++) {
                MapPlace zone = (MapPlace) zoneNears.get(i);
                if (containsPoint(latlng, zone.items)) {
                    selectedZoneId = zone.title;
                    zoneSelected = true;
                    highlightZone(selectedZoneId);
                    favoriteIcon.setAlpha(0.8f);
                    zoneNameView.setText(zone.subtitle);
                    break;
                }
            }
        }
    }

    private void highlightZone(String zoneId) {
        Polygon polygon = (Polygon )polygonsById.get(zoneId);
        if (polygon == null) {
            return;
        }
        polygon.setFillColor( ResourceUtils.getColor(mainActivity, R.color.ValneTroPolygonSelectFillColor));
    }

    /**
     * Ray casting: counts how many polygon edges a ray from the point toward increasing longitude
     * crosses. The last vertex wraps back to the first through i % count. An empty list gives 0
     * crossings and returns false.
     */
    private boolean containsPoint(LatLng  test,ArrayList points ) {
        int intersectCount = 0;
        double x = test.longitude;
        double y = test.latitude;

        for(int j =0; j < points.size(); j++) {
            int i = j + 1;
            int count = points.size();
            LatLng p1 = (LatLng)points.get(j);
            LatLng p2 = (LatLng)points.get(i % count);

            double x0 = p1.longitude;
            double y0 = p1.latitude;

            double x1 = p2.longitude;
            double y1 = p2.latitude;


            // Horizontal edges are skipped to avoid dividing by zero. Each edge covers the
            // half-open latitude range [min, max), so a vertex shared by two edges is counted
            // once. For the square (0,0),(0,1),(1,1),(1,0), taken as (lng,lat), and the point
            // (0.5,0.5), only the edge at longitude 1 gives x2 = 1 > 0.5, so the count is 1 and
            // the point is inside.
            if ((y0 != y1) && !(y < min(y0, y1)) && !(y >= max(y0, y1))) {
                // Longitude at which the edge crosses the point's latitude, found by linear
                // interpolation.
                double x2 = ((y - y0) * (x1 - x0)) / (y1 - y0) + x0;
                if ( x2 > x ) intersectCount++;
            }
        }
        return ((intersectCount % 2) == 1); // odd = inside, even = outside;
    }

    /**
     * Registered as the camera move listener, so it runs on every camera movement, not only when
     * the camera comes to rest.
     */
    private void onCameraIdle(GoogleMap googleMap) {
        selectNearestZone(googleMap.getCameraPosition().target);
    }

    private void onCloseClick(View view) {
        mainActivity.popFragment();
    }

    /**
     * Does nothing when no zone is selected and refuses a zone that is already a favourite.
     * Otherwise the entry equal to zoneId is replaced at the same position, or the new id is
     * appended when there is none.
     */
    private void onFavoriteClick(View view) {
        JSONArray jarray = new JSONArray();
        if (!zoneSelected) {
            return;
        } else {
            for(int i =0; i < favoriteZones.size();i++){
                if(selectedZoneId.equals(favoriteZones.get(i))){
                    MessageDialog.showWithButton(mainActivity, "設定失敗", "此班點已設為最愛", "確認").show();
                    return;
                }
            }
            boolean isAddReplace = false;
            for(int i =0; i < favoriteZones.size();i++){
                if(zoneId.equals(favoriteZones.get(i))){
                    favoriteZones.remove(i);
                    favoriteZones.add(i, selectedZoneId);
                    isAddReplace = true;
                    break;
                }
            }
            if(!isAddReplace) {
                favoriteZones.add(selectedZoneId);
            }
            for(int i =0; i < favoriteZones.size();i++) {
                jarray.put(favoriteZones.get(i));
            }

        }
        // Stored under "favoriteZone" in dphPrefs. zoneNameView still holds the subtitle of the
        // selected zone when the success text is built.
        PrefStore.putString(mainActivity, PrefStore.dphPrefs,"favoriteZone", jarray.toString());
        mainActivity.popFragment();
        Dialog dialog = MessageDialog.showWithButton(mainActivity, "設定成功", "您最愛的班點已更改為：" + zoneNameView.getText(), "確認");
        mainActivity.queueDialog(dialog);
    }

    private void unhighlightZone(String zoneId) {
        Polygon polygon = (Polygon) polygonsById.get(zoneId);
        if (polygon == null) {
            return;
        }
        polygon.setFillColor(ResourceUtils.getColor(mainActivity, R.color.ValneTroPolygonFillColor));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity)getActivity();

        // Reads "zoneId", which defaults to "", and the "recvStar" favourite list.
        Bundle bundle = getArguments(); //取得Bundle物件
        if(bundle != null) {
            zoneId = bundle.getString("zoneId", "");
            favoriteZones.clear();
            favoriteZones.addAll(bundle.getStringArrayList("recvStar"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_dph_favorite_zone, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // mapFragment is found in onViewCreated, so these forwarders act only once the view
        // exists.
        if(mapFragment != null) {
            mapFragment.onPause();
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mapFragment != null) {
            mapFragment.onResume();
        };

    }

    @Override
    public void onStart() {
        super.onStart();
        if(mapFragment != null) {
            // The map is requested on every start, so onMapReady can run more than once. That is
            // why it clears the map and overwrites the polygonsById entries.
            mapFragment.getMapAsync(this);
            mapFragment.onStart();
        };
    }

    @Override
    public void onStop() {
        super.onStop();
        if(mapFragment != null) {
            mapFragment.onStop();
        };
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mapFragment = (com.google.android.gms.maps.SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView);

        closeButton = view.findViewById(R.id.tv_close);
        closeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_x, 0, 0, 0);
        favoriteIcon = view.findViewById(R.id.iv_favorite);
        zoneNameView = view.findViewById(R.id.tv_zone_name);
        messageView = view.findViewById(R.id.tv_msg);

        // The loop has no break, so the last matching zone sets the name. The name stays "" when
        // zoneId matches no zone.
        for (int j =0; j < AppState.chatSessions.size(); j++) {
            if(((MapPlace) AppState.chatSessions.get(j)).title.equals(zoneId)){
                zoneName = ((MapPlace) AppState.chatSessions.get(j)).subtitle;
            }
        }

        messageView.setText("最愛班點："+zoneName + "\n\n移動地圖到所要班點，點擊愛心設為最愛班點。");

        closeButton.setOnClickListener(view1 -> onCloseClick(view1));
        favoriteIcon.setOnClickListener(view1 -> onFavoriteClick(view1));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // The Maps library throws SecurityException here unless location permission has been
        // granted.
        map.setMyLocationEnabled(true);

        UiSettings settings = map.getUiSettings();
        settings.setTiltGesturesEnabled(false);
        settings.setScrollGesturesEnabled(true);
        settings.setCompassEnabled(false);
        settings.setIndoorLevelPickerEnabled(false);
        settings.setMapToolbarEnabled(false);
        settings.setZoomControlsEnabled(false);
        settings.setZoomGesturesEnabled(true);
        settings.setMyLocationButtonEnabled(false);

        MapStyleOptions mapStyleOption = new MapStyleOptions(ResourceUtils.getStringById(mainActivity, R.string.google_map_style));
        map.setMapStyle(mapStyleOption);

        // Zoom is limited to 11–19. The camera starts at level 13 on the last known position.
        map.setMinZoomPreference(11.0f);
        map.setMaxZoomPreference(19.0f);
        LatLng latLng = new LatLng(AppState.lastLatitude, AppState.lastLongitude);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13.0f));
        map.clear();


        // One polygon per zone, keyed by zone id for later highlighting
        for (int i =0; i < AppState.chatSessions.size(); i++) {
            MapPlace zone = (MapPlace)AppState.chatSessions.get(i);

            PolygonOptions strOptions = new PolygonOptions();
            strOptions.addAll(zone.items);
            strOptions.strokeWidth(4.0f);
            strOptions.fillColor(ResourceUtils.getColor(mainActivity, R.color.ValneTroPolygonFillColor));
            strOptions.strokeColor(ResourceUtils.getColor(mainActivity, R.color.ValneTroPolygonStrokeColor));
            polygonsById.put(zone.title, map.addPolygon(strOptions));
        }

        // Dims the icon, then checks the starting target so that a zone under the initial position
        // is selected before any camera move.
        favoriteIcon.setAlpha(0.3f);
        selectNearestZone(map.getCameraPosition().target);

        map.setOnCameraMoveListener(() -> onCameraIdle(map));
    }


}
