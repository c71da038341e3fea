/*
 * Shows an AMap map that draws the user's current area as a solid outline with a half-transparent
 * dark mask over everything north and south of it, draws dotted outlines of nearby areas, and
 * opens a popup card for the area the user taps. When the activity is created it either redraws
 * the cached current area, if the last confirmed location is close enough to the latest fix, or
 * builds a GET request for the current area; each finished camera move can then refresh the nearby
 * areas around the new center. Drawn shapes are stored on their HDArea objects and in listAround,
 * so a later refresh can remove them and taps can hit-test them. The fragment is also the map's
 * location source, forwarding fixes from EventBus LocationChange events, and handles
 * ChangeMapCenter and ChangeCurrentArea events by animating the camera and opening that area's
 * posts in HomeActivity.
 */
package com.zenbetra.armeetin.home;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.Projection;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.zenbetra.armeetin.ConfigManager;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.MeetInLocationManager;
import com.zenbetra.armeetin.MeetInSharedPreferences;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.UrlManager;
import com.zenbetra.armeetin.event.ChangeCurrentArea;
import com.zenbetra.armeetin.event.ChangeMapCenter;
import com.zenbetra.armeetin.event.LocationChange;
import com.zenbetra.armeetin.http.SimpleRequest;
import com.zenbetra.armeetin.http.model.HDArea;
import com.zenbetra.armeetin.http.model.HDAreaCounter;
import com.zenbetra.armeetin.http.model.HDAreas;
import com.zenbetra.armeetin.http.model.HDData;
import com.zenbetra.armeetin.http.model.HDDragArea;
import com.zenbetra.armeetin.model.CurrentArea;
import com.zenbetra.armeetin.model.PolygonOuter;
import com.zenbetra.armeetin.ui.view.AreaPopwindow;
import com.zenbetra.armeetin.ui.view.SlidingUpPanelLayout;
import com.zenbetra.armeetin.util.CommonMethod;
import com.zenbetra.armeetin.util.map.MapUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 地图显示界面
 */
public class WorldMapFragment extends Fragment implements View.OnClickListener, LocationSource, AMap.OnMapClickListener,
        AMap.OnCameraChangeListener, PanelSlideListener, AMap.OnMapTouchListener,AreaPopwindow.ClickListener{

    private String TAG = WorldMapFragment.class.getSimpleName();
    private AMap aMap;
    /**
     * Set by activate and cleared by deactivate, which also runs on pause; while it is null,
     * location fixes are not passed to the map.
     */
    private LocationSource.OnLocationChangedListener mListener;
    /**
     * Made visible by getCurrentArea when there is no usable location fix, and hidden again once
     * one exists.
     */
    private View errorTips;
    /**
     * Cast in onCreate, so the host activity must be a HomeActivity or the cast throws.
     */
    private HomeActivity activity;

    /**
     * Zoom used whenever the camera is centered on an area, and the lowest zoom
     * onCameraChangeFinish allows.
     */
    private static final int MAP_NORMAL_ZOOM = 14;
    private static final int MAP_EXPAND_ZOOM = 15;

    // 当前区域的边线和外部阴影
    private Polygon currentPolygonBackgroundTop;
    /**
     * The top and bottom shading polygons and the current outline are created together by
     * drawCurrentRegion and removed together by removeOldCurrentArea.
     */
    private Polygon currentPolygonBackgroundDown;
    private Polyline currentPolyline;

    /**
     * Nearby areas whose outlines are on the map now; emptied and refilled by each nearby-area
     * response, and scanned by onMapClick to find the tapped area.
     */
    private List<HDArea> listAround;
    private AreaPopwindow rlPopwindow;

    /**
     * Camera position from the last handled camera-change end, compared with the next one to
     * decide whether nearby areas need refreshing.
     */
    private CameraPosition lastCameraPosition;

    private TextView tvTitle;
    private TextView tvDesc;
    private ImageView ivImage;
    private ImageView ivIcon;
    /**
     * True while a current-area request is pending; it blocks nearby-area refreshes on camera
     * moves and repeat lookups on location changes.
     */
    private boolean isIniting = false;

    // 网络请求
    private SimpleRequest<HDData<HDAreas>> httpGetCurrentRequest;
    /**
     * Both requests are kept so a newer request can cancel the older one of the same kind, and so
     * onDetach can cancel both.
     */
    private SimpleRequest<HDData<HDDragArea>> httpGetAroundRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (HomeActivity) getActivity();

        // Created here, before any view or request exists, so response callbacks and map clicks
        // always find a list.
        listAround = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_worldmap, container, false);
        rlPopwindow = (AreaPopwindow) view.findViewById(R.id.rlPopWindowRoot);
        // The card stays hidden until a map tap or a collapsed panel selects an area.
        rlPopwindow.hide();
        errorTips = view.findViewById(R.id.rlTips);

        // The map comes from the map fragment registered under R.id.map in this fragment's
        // manager; setupMap needs aMap, so it must run after this lookup.
        aMap = ((SupportMapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
        setupMap();
        return view;
    }

    private void setupMap() {
        // 自定义定位蓝点图标
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
        // 自定义精度范围的圆形边框颜色
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        // 自定义精度范围的圆形填充颜色
        myLocationStyle.radiusFillColor(Color.argb(204, 30, 221, 220));
        myLocationStyle.strokeWidth(0.1f);

        aMap.setMyLocationRotateAngle(180);
        // 设置定位资源
        aMap.setLocationSource(this);
        aMap.setMyLocationStyle(myLocationStyle);

        // 设置有定位按钮,设置默认定位按钮是否显示，非必需设置。
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setZoomPosition(0);
        // 设置定位图层是否可用
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(1);
        // 设置地图文本是否现实，非必需设置
        aMap.showMapText(true);
        aMap.setMapTextZIndex(-1);
        // 设置地图点击监听
        aMap.setOnMapClickListener(this);
        // 设置地图移动监听
        aMap.setOnCameraChangeListener(this);
        // 设置地图触控监听
        aMap.setOnMapTouchListener(this);

        CameraPosition cameraPosition = aMap.getCameraPosition();
        Log.d(TAG, "setupMap:" + cameraPosition.zoom);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 判断之前有没有缓存过坐标,获取上次的区域坐标，然后定位跟上次的区域坐标相差不大就直接画图
        CurrentArea currentArea = HomeActivity.getCurrentArea();
        if (currentArea != null) {
            // 上次确认的所处区域
            Location lastLocation = MeetInSharedPreferences.getLastConfirmCurrentAreaLocation();
            if (lastLocation != null) {
                // 当前的位置
                Location currentLocation = MeetInLocationManager.getLastLocation(MeetInApplication.getContext());
                // The distance threshold defaults to 500 and can be overridden by config; a
                // non-numeric config value makes parseInt throw. For example, with the config set
                // to 800, a fix 600 away redraws the cache, while with the default 500 the same
                // fix triggers a new request.
                int fixLocation = 500;
                String strFixLocation = ConfigManager.get().get("MAPVIEW_FIXLOCATION_DISTANCEA");
                if (!TextUtils.isEmpty(strFixLocation)) {
                    fixLocation = Integer.parseInt(strFixLocation);
                }
                // 如果之前选择的区域跟当前的位置相差大于一定距离，就要更新，否则不用更新
                if (currentLocation.getLongitude() != 0
                        && MapUtil.getDistance(currentLocation.getLatitude(), currentLocation.getLongitude(),
                                lastLocation.getLatitude(), lastLocation.getLongitude()) > fixLocation) {
                    getCurrentArea();
                } else {
                    // 画了当前区域
                    drawCurrentRegion(currentArea.getArea().getPolygon(), 10, 20);
                    dragMapGetData(MapUtil.parse(currentArea.getArea().getCenterPoint()));
                    // Posts are opened half a second later through the card view's handler, and
                    // the current area is read again when the runnable runs, not when it is
                    // posted.
                    rlPopwindow.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.openPosts(HomeActivity.getCurrentArea().getArea());
                        }
                    }, 500);
                }
            } else {
                getCurrentArea();
            }
        } else {
            getCurrentArea();
        }
    }

    /**
     * A fix counts as usable when either coordinate is non-zero; without one, the error tip is
     * shown and the LocationChange handler retries later.
     */
    private void getCurrentArea() {
        Location lastLocation = MeetInLocationManager.getLastLocation(getActivity());
        if (lastLocation.getLatitude() != 0 || lastLocation.getLongitude() != 0) {
            errorTips.setVisibility(View.GONE);
            requestAreaData(lastLocation);
        } else {
            errorTips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels any pending current-area request before building a new one; isIniting is set here
     * and cleared on success, error and exception alike.
     */
    private void requestAreaData(Location location) {
        // The anonymous TypeToken subclass keeps the generic type so the response can be parsed
        // into HDData<HDAreas>.
        Type type = new TypeToken<HDData<HDAreas>>() {
        }.getType();

        String areaUrl = UrlManager.getAreaCurrent(location.getLatitude(), location.getLongitude());
        isIniting = true;
        if (httpGetCurrentRequest != null) {
            httpGetCurrentRequest.cancel();
        }

        httpGetCurrentRequest = new SimpleRequest<HDData<HDAreas>>(type, Method.GET, areaUrl) {
            @Override
            public void onSuccess(HDData<HDAreas> resp) {
                isIniting = false;
                HDAreas data = resp.getData();
                HDArea myArea = data.getMyArea();
                Map<String, HDAreaCounter> counts = data.getCounts();

                if (data.getHome() != null) {
                    // The counter map is keyed by area id; if the home area's id has no entry, a
                    // null counter is saved.
                    MeetInSharedPreferences.saveHomeArea(data.getHome(), counts.get(data.getHome().getId()));
                }
                // The returned area is marked CURRENT before saving, which the card and the
                // ChangeCurrentArea handler check later.
                myArea.setStatus(HDArea.STATE.CURRENT);
                MeetInSharedPreferences.saveCurrentArea(myArea, counts.get(myArea.getId()));

                //添加当前区域
                drawCurrentRegion(myArea.getPolygon(), 10, 20);
                //添加星球区域
                List<HDArea> list = data.getList();
                // getResources needs the fragment to be attached when the response arrives.
                int color = getResources().getColor(R.color.other_area_color);
                for (HDArea area : list) {
                    Polygon polygon;
                    // The user's home area is marked BASECAMP and drawn at z index 2, above other
                    // nearby outlines at 1.
                    if (MeetInApplication.getHomeArea() != null
                            && area.getId().equals(MeetInApplication.getHomeArea().getArea().getId())) {
                        area.setStatus(HDArea.STATE.BASECAMP);
                        polygon = drawRegion(area, area.getPolygon(), 2, 10, color, Color.TRANSPARENT);
                    } else {
                        polygon = drawRegion(area, area.getPolygon(), 1, 10, color, Color.TRANSPARENT);
                    }
                    // Only areas that produced a shape are kept, since onMapClick hit-tests
                    // through the stored polygon.
                    if (polygon != null) {
                        listAround.add(area);
                    }
                }
                // 移动至当前区域中心点和主界面显示当前区域
                moveMapToPoint(myArea.getCenterPoint());
                activity.openConfirmCurrentArea();
            }

            @Override
            public void onError(HDData<HDAreas> resp) {
                super.onError(resp);
                isIniting = false;
            }

            @Override
            public void onException(VolleyError e) {
                super.onException(e);
                isIniting = false;
            }
        };
    }

    /**
     * 获取附近区域信息，不显示当前区域
     */

    private void dragMapGetData(LatLng centerPoint) {
        if (HomeActivity.getCurrentArea() != null) {
            HDArea area = HomeActivity.getCurrentArea().getArea();
            if (area != null) {
                Type type = new TypeToken<HDData<HDDragArea>>() {
                }.getType();

                String areaUrl = UrlManager.getAreaDrag(centerPoint.latitude, centerPoint.longitude, area.getId(),
                        area.getLevel());

                // A newer drag cancels the pending one, so only the latest camera position's
                // response is drawn.
                if (httpGetAroundRequest != null) {
                    httpGetAroundRequest.cancel();
                }
                httpGetAroundRequest = new SimpleRequest<HDData<HDDragArea>>(type, Method.GET, areaUrl) {
                    @Override
                    public void onSuccess(HDData<HDDragArea> resp) {

                        // Old nearby outlines are removed from the map before the list is cleared;
                        // a null data payload therefore leaves no nearby outlines at all.
                        if (listAround != null && listAround.size() > 0) {
                            for (HDArea area : listAround) {
                                if (area.getMapPolygon() != null) {
                                    area.getMapPolygon().remove();
                                }
                                if (area.getMapPolyline() != null) {
                                    area.getMapPolyline().remove();
                                }
                            }
                            listAround.clear();
                        }

                        HDDragArea data = resp.getData();
                        if (data != null) {
                            List<HDArea> list = data.getList();
                            int color = getResources().getColor(R.color.other_area_color);
                            // Same marking and z-index rule as the first load: the home area at 2,
                            // all others at 1.
                            for (HDArea area : list) {
                                Polygon polygon;
                                if (MeetInApplication.getHomeArea() != null
                                        && area.getId().equals(MeetInApplication.getHomeArea().getArea().getId())) {
                                    area.setStatus(HDArea.STATE.BASECAMP);
                                    polygon = drawRegion(area, area.getPolygon(), 2, 10, color, Color.TRANSPARENT);
                                } else {
                                    polygon = drawRegion(area, area.getPolygon(), 1, 10, color, Color.TRANSPARENT);
                                }
                                if(polygon!=null) {
                                    listAround.add(area);
                                }
                            }
                        }
                    }
                };
            }
        }
    }

    /**
     * 添加当前区域到地图,临时表示：只画了当前区域，没有周边
     */
    private void drawCurrentRegion(String info, int index, float lineWidth) {
        // 解析多边形数据
        List<LatLng> listLatLngs = MapUtil.parsePolygonGD(info);
        Log.d(TAG, "drawCurrentRegion");
        if (listLatLngs != null && listLatLngs.size() > 0) {
            // 画线
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.addAll(listLatLngs);
            // Repeating the first point closes the ring; points A, B, C become the line A, B, C,
            // A.
            polylineOptions.add(listLatLngs.get(0));
            polylineOptions.color(getResources().getColor(R.color.current_area_color));
            polylineOptions.width(lineWidth);
            // 设高度
            polylineOptions.zIndex(index);
            currentPolyline = aMap.addPolyline(polylineOptions);
            // 补白
            PolygonOptions polygonOptions = new PolygonOptions();
            polygonOptions.addAll(listLatLngs);
            polygonOptions.strokeColor(Color.TRANSPARENT).fillColor(Color.TRANSPARENT).strokeWidth(1);
            polygonOptions.zIndex(index - 1);
            // The polygon stays invisible so the polyline alone forms the visible border, while
            // contains() checks in onMapClick still use its shape.
            polygonOptions.visible(false);
            Polygon polygon = aMap.addPolygon(polygonOptions);
            // Requires HomeActivity.getCurrentArea() to be non-null whenever a non-empty polygon
            // is drawn.
            HomeActivity.getCurrentArea().getArea().setMapPolygon(polygon);
        }

        // 画当前区域以外的阴影
        if (listLatLngs != null) {
            setRegionBackground(listLatLngs);
        }

    }

    // 周边区域
    private Polygon drawRegion(HDArea area, String info, int index, float lineWidth, int colorLine, int colorFill) {

        Polygon polygon = null;

        // 解析多边形数据
        List<LatLng> listLatLngs = MapUtil.parsePolygonGD(info);
        if (listLatLngs != null && listLatLngs.size() > 0) {

            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.addAll(listLatLngs);
            polylineOptions.add(listLatLngs.get(0));
            polylineOptions.width(lineWidth);
            // 添加高度
            polylineOptions.zIndex(index);

            polylineOptions.color(colorLine);
            polylineOptions.setDottedLine(true);
            Polyline polyline = aMap.addPolyline(polylineOptions);
            area.setMapPolyline(polyline);

            PolygonOptions polygonOptions = new PolygonOptions();
            polygonOptions.addAll(listLatLngs);
            polygonOptions.strokeColor(colorLine).fillColor(colorFill).strokeWidth(lineWidth);
            polygonOptions.zIndex(index);
            polygonOptions.visible(false);
            polygon = aMap.addPolygon(polygonOptions);
            polygon.setStrokeWidth(lineWidth);
            area.setMapPolygon(polygon);
        }

        return polygon;
    }

    /**
     * 添加背景，把北纬中区域以外的区域添加背景
     * 
     * @param listPoint 当前区域的边界点
     */
    private void setRegionBackground(List<LatLng> listPoint) {

        Log.d(TAG, "setRegionBackground");

        PolygonOuter polygonOuter = MapUtil.getPolygonOuterTwo(listPoint);

        LatLng p1;
        LatLng p2;
        LatLng p3;
        LatLng p4;

        p1 = new LatLng(polygonOuter.getMinLatLng().latitude, 0.0d);
        p2 = new LatLng(90, 0.0d);
        p3 = new LatLng(90, 179d);
        p4 = new LatLng(polygonOuter.getMaxLatLng().latitude, 179d);

        // 上北半球区域
        List<LatLng> newList_top = new ArrayList<>();
        newList_top.add(p1);
        List<LatLng> listPointTop = polygonOuter.getTopList();
        newList_top.addAll(listPointTop);
        newList_top.add(p4);
        newList_top.add(p3);
        newList_top.add(p2);

        // 下半球区域
        List<LatLng> newList_bottom = new ArrayList<>();
        LatLng p5 = new LatLng(-90, 0.0d);
        LatLng p6 = new LatLng(-90, 179d);

        newList_bottom.add(p1);
        List<LatLng> listPointBottom = polygonOuter.getBottomList();
        newList_bottom.addAll(listPointBottom);
        newList_bottom.add(p4);
        newList_bottom.add(p6);
        newList_bottom.add(p5);

        PolygonOptions polygonOptionsBackgroundTop = new PolygonOptions();
        polygonOptionsBackgroundTop.addAll(newList_top);
        // #80000000 is black at alpha 0x80, about half transparent; z index 0 keeps the shade
        // under every outline.
        polygonOptionsBackgroundTop.strokeWidth(0).fillColor(Color.parseColor("#80000000"));
        polygonOptionsBackgroundTop.zIndex(0);
        currentPolygonBackgroundTop = aMap.addPolygon(polygonOptionsBackgroundTop);

        PolygonOptions polygonOptionsBackgroundDown = new PolygonOptions();
        polygonOptionsBackgroundDown.addAll(newList_bottom);
        polygonOptionsBackgroundDown.strokeWidth(0).fillColor(Color.parseColor("#80000000"));
        polygonOptionsBackgroundDown.zIndex(0);
        currentPolygonBackgroundDown = aMap.addPolygon(polygonOptionsBackgroundDown);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // 取消注册
        MeetInApplication.getEventBus().unregister(this);

        // Cancelling both requests keeps their callbacks from drawing on the map or calling
        // getResources after detach.
        if (httpGetCurrentRequest != null) {
            httpGetCurrentRequest.cancel();
            httpGetCurrentRequest = null;
        }
        if (httpGetAroundRequest != null) {
            httpGetAroundRequest.cancel();
            httpGetAroundRequest = null;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // 注册EventBus
        MeetInApplication.getEventBus().register(this);

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the location listener so fixes are not pushed to the map while the fragment is
        // paused.
        deactivate();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Pushes the last known fix at once, but only when both coordinates are non-zero, which is
     * stricter than the check in getCurrentArea.
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        Log.d(TAG, "activate");
        mListener = listener;
        Location currentLocation = MeetInLocationManager.getLastLocation(getActivity());
        if (currentLocation.getLatitude() != 0 && currentLocation.getLongitude() != 0) {
            mListener.onLocationChanged(currentLocation);
        }
    }

    @Override
    public void deactivate() {
        Log.d(TAG, "deactivate");
        mListener = null;

    }

    /**
     * 地图点击监听
     */

    @Override
    public void onMapClick(LatLng latLng) {
        Log.d(TAG, "latLng.latitude:" + latLng.latitude + "  latLng.longitude:" + latLng.longitude);

        if (MeetInSharedPreferences.getLastConfirmCurrentAreaLocation() == null) {
            CommonMethod.showToast(R.string.confirmyourarea);
        } else {
            rlPopwindow.hide();

            SlidingUpPanelLayout slidingUpPanelLayout = activity.getSlidingUpPanelLayout();
            if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {

                HDArea areaCurrent = null;
                HDArea areaAround = null;

                // 判断是否点到了当前区域
                if (HomeActivity.getCurrentArea() != null
                        && HomeActivity.getCurrentArea().getArea().getMapPolygon() != null
                        && HomeActivity.getCurrentArea().getArea().getMapPolygon().contains(latLng)) {
                    areaCurrent = HomeActivity.getCurrentArea().getArea();
                }
                // 判断是否点到了周边区域
                for (HDArea area : listAround) {
                    if (area.getMapPolygon() != null && area.getMapPolygon().contains(latLng)) {
                        areaAround = area;
                        break;
                    }
                }

                // The tap's screen point is where the card is placed.
                Projection projection = aMap.getProjection();
                Point point = projection.toScreenLocation(latLng);

                // When both are hit and differ, a nearby area whose first point lies inside the
                // current area is taken as the more specific one and shown. For example, a small
                // area drawn inside the current area wins; an overlapping neighbor starting
                // outside it loses to the current area.
                if (areaCurrent != null && areaAround != null) {
                    if (areaCurrent.getId().equals(areaAround.getId())) {
                        rlPopwindow.show(areaCurrent, point, this);
                    } else {
                        // 判断当前区域是否包含周边区域的第一个点
                        if (areaCurrent.getMapPolygon().contains(areaAround.getMapPolygon().getPoints().get(0))) {
                            rlPopwindow.show(areaAround, point, this);
                        } else {
                            rlPopwindow.show(areaCurrent, point, this);
                        }
                    }
                } else {
                    if (areaCurrent != null) {
                        rlPopwindow.show(areaCurrent, point, this);
                    } else if (areaAround != null) {
                        rlPopwindow.show(areaAround, point, this);
                    }
                }
            } else {
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        }
    }

    @Override
    public void onTouch(MotionEvent motionEvent) {
        // Any touch hides the card; a tap then shows it again through onMapClick.
        rlPopwindow.hide();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    /**
     * 视图发生变化监听
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        Log.d(TAG, "onCameraChangeFinish");

        if (!isIniting) {
            if (lastCameraPosition != null) {
                boolean isNeedToRefresh = MapUtil.isNeedToRefreshMap(lastCameraPosition, cameraPosition);
                if (isNeedToRefresh) {
                    dragMapGetData(cameraPosition.target);
                }
            } else {
                dragMapGetData(cameraPosition.target);
            }

            lastCameraPosition = cameraPosition;
        }

        // 最远视角处理，缩放级别不小于默认级别
        if (cameraPosition.zoom < MAP_NORMAL_ZOOM) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(cameraPosition.target, MAP_NORMAL_ZOOM);
            aMap.moveCamera(cameraUpdate);
        }

    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
    }

    @Override
    public void onPanelCollapsed(View panel, boolean showCard) {
        HDArea area = null;
        if (activity.getPostArea() != null) {
            area = activity.getPostArea();
        } else if (HomeActivity.getCurrentArea() != null) {
            area = HomeActivity.getCurrentArea().getArea();
        }

        // area stays null when neither source has one, and this line then dereferences it.
        final LatLng centerPoint = MapUtil.parse(area.getCenterPoint());

        final HDArea hdArea = area;
        if (aMap.getCameraPosition().zoom != MAP_NORMAL_ZOOM) {
            CameraUpdate cameraUpdate;
            if (centerPoint != null) {
                cameraUpdate = CameraUpdateFactory.newLatLngZoom(centerPoint, MAP_NORMAL_ZOOM);
            } else {
                cameraUpdate = CameraUpdateFactory.zoomTo(MAP_NORMAL_ZOOM);
            }

            aMap.animateCamera(cameraUpdate, 1000, new MapAnimCallBack(hdArea, centerPoint, showCard));
        } else {
            if (showCard) {
                Projection projection = aMap.getProjection();
                Point point = projection.toScreenLocation(centerPoint);
                rlPopwindow.show(hdArea, point, this);
            }
        }
    }

    /**
     * Carries the area, center and card flag into the camera animation so the card is placed at
     * the center's screen point after the move; a cancelled animation shows no card.
     */
    private class MapAnimCallBack implements AMap.CancelableCallback {

        private HDArea area;
        private LatLng centerPoint;
        private boolean showCard;

        public MapAnimCallBack(HDArea area, LatLng centerPoint, boolean showCard) {
            this.area = area;
            this.centerPoint = centerPoint;
            this.showCard = showCard;
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onFinish() {
            if (showCard) {
                Projection projection = aMap.getProjection();
                Point point = projection.toScreenLocation(centerPoint);
                rlPopwindow.show(area, point, WorldMapFragment.this);
            }
        }
    }

    @Override
    public void onPanelExpanded(View panel) {

    }

    @Override
    public void onPanelAnchored(View panel) {
    }

    @Override
    public void onPanelHidden(View panel) {

    }

    /**
     * 监听弹出窗口点击
     */

    @Override
    public void onClickCard(HDArea area) {
        rlPopwindow.hide();
        if (area.getStatus() == HDArea.STATE.UN_ROAMING) {
            CommonMethod.showToast("世界那么大，走过去看看");
        } else {
            activity.openPosts(area);
        }
    }

    @Override
    public void onClickModifyText(HDArea area) {
        rlPopwindow.hide();
        if (area.getStatus() == HDArea.STATE.BASECAMP) {
            // 基地
            activity.openBasecampModify();
        } else {
            activity.openCurrentAreaModify();
        }
    }

    /**
     * 从地图上移除旧的当前区域及其阴影
     */

    private void removeOldCurrentArea() {
        // Each shape is removed only if it was drawn.
        if (HomeActivity.getCurrentArea() != null && HomeActivity.getCurrentArea().getArea().getMapPolygon() != null) {
            HomeActivity.getCurrentArea().getArea().getMapPolygon().remove();
        }
        if (currentPolyline != null) {
            currentPolyline.remove();
        }
        if (currentPolygonBackgroundTop != null) {
            currentPolygonBackgroundTop.remove();
            // The bottom shade is removed under the top shade's check because setRegionBackground
            // always creates both together.
            currentPolygonBackgroundDown.remove();
        }
    }

    // 移动地图到指定区域并打开该区域
    public void onEventMainThread(final ChangeMapCenter data) {
        String centerPoint = data.getHdArea().getCenterPoint();

        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(MapUtil.parse(centerPoint), MAP_NORMAL_ZOOM);
        aMap.animateCamera(cameraUpdate, 1000, new AMap.CancelableCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onFinish() {
                activity.openPosts(data.getHdArea());
            }
        });
    }

    /**
     * 将地图中心移动到指定点
     */
    private void moveMapToPoint(String centerPoint) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(MapUtil.parse(centerPoint), MAP_NORMAL_ZOOM);
        aMap.moveCamera(cameraUpdate);
    }

    // 更改当前区域后移动地图到该区域并打开该区域
    public void onEventMainThread(final ChangeCurrentArea data) {

        HDArea hdArea = data.getHdArea();
        if (hdArea.getStatus() == HDArea.STATE.CURRENT) {
            removeOldCurrentArea();
            MeetInSharedPreferences.saveCurrentArea(data.getHdArea(), null);
            // 画当前区域
            drawCurrentRegion(HomeActivity.getCurrentArea().getArea().getPolygon(), 10, 20);
        }

        // 移动到当前选择的中心点
        String centerPoint = data.getHdArea().getCenterPoint();

        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(MapUtil.parse(centerPoint), MAP_NORMAL_ZOOM);
        aMap.animateCamera(cameraUpdate, 1000, new AMap.CancelableCallback() {
            @Override
            public void onCancel() {
                Log.d(TAG, "onCancel");
            }

            @Override
            public void onFinish() {
                Log.d(TAG, "onFinish");
                activity.openPosts(data.getHdArea());
            }
        });

    }

    // 定位信息改变
    public void onEventMainThread(LocationChange locationChange) {
        // Fixes reach the map only while it has activated this location source.
        if (mListener != null) {
            mListener.onLocationChanged(locationChange.getAmapLocation());
        }
        // Retries the current-area lookup on each fix until an area exists, skipping while a
        // request is already pending.
        if (HomeActivity.getCurrentArea() == null && !isIniting) {
            getCurrentArea();
        }
    }

    /**
     * Lets the host activity close the card.
     */
    public void hidePopwindow(){
        rlPopwindow.hide();
    }
}
