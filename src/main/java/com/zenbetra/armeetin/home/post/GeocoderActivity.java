/*
 * Lets the user pick a place near the last known location. It reverse-geocodes that point with
 * AMap, lists the address itself followed by nearby points of interest, and returns the checked
 * entry to the caller. onCreate starts the lookup, and onRegeocodeSearched fills listData and
 * checks the entry matching the one passed in the intent. The click handler moves the check mark,
 * and the overridden finish turns the check state into the activity result. listData, lastItem and
 * selectedGeocodeItem carry state between these steps.
 */
package com.zenbetra.armeetin.home.post;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.zenbetra.armeetin.MeetInLocationManager;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.model.MeetInGeocoderResult;
import com.zenbetra.armeetin.ui.LoadingDialog;
import com.zenbetra.armeetin.ui.MeetInBaseActivity;
import com.zenbetra.armeetin.util.CommonMethod;

import java.util.ArrayList;
import java.util.List;

public class GeocoderActivity extends MeetInBaseActivity implements GeocodeSearch.OnGeocodeSearchListener {
  
  private ListView lvMain;
  
  private GeocodeSearch geocoderSearch;
  private LoadingDialog loadingDialog;
  
  /**
   * Rows shown by the adapter: first the address entry, then one entry per nearby point of
   * interest whose title differs from the building.
   */
  private List<MeetInGeocoderResult> listData = new ArrayList<MeetInGeocoderResult>();
  private MyAdapter adapter;
  
  /**
   * Row the click handler compares a tap against; set while results are built and after a same-row
   * tap.
   */
  private MeetInGeocoderResult lastItem;
  
  /**
   * Preselection from the "MeetInGeocoderResult" extra; set to null once a row matches it, so it
   * checks at most one row.
   */
  MeetInGeocoderResult selectedGeocodeItem = null;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_gecoder);
    setCommonTopbar(R.string.title_activity_gecoder);
    
    selectedGeocodeItem = getIntent().getParcelableExtra("MeetInGeocoderResult");
    
    lvMain = (ListView) findViewById(R.id.lvMain);
    
    // Tapping the lastItem row toggles its check and stays open. Tapping any other row unchecks
    // lastItem, checks the tapped row and finishes, and finish then returns that row.
    lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MeetInGeocoderResult item = adapter.getItem(position);
        if (lastItem.equals(item)) {
          lastItem.setIsCheck(!lastItem.isCheck());
        } else {
          lastItem.setIsCheck(false);
          item.setIsCheck(true);
        }
        if (!lastItem.equals(item)) {
          finish();
        } else {
          lastItem = item;
          adapter.notifyDataSetChanged();
        }
      }
    });
    adapter = new MyAdapter();
    lvMain.setAdapter(adapter);
    
    geocoderSearch = new GeocodeSearch(this);
    geocoderSearch.setOnGeocodeSearchListener(this);
    
    // The lookup starts at once from the cached last location.
    Location lastLocation = MeetInLocationManager.getLastLocation(this);
    getAddress(new LatLonPoint(lastLocation.getLatitude(), lastLocation.getLongitude()));
  }
  
  public void getAddress(LatLonPoint latLonPoint) {
    loadingDialog = new LoadingDialog(this, getString(R.string.loading));
    loadingDialog.showLoading();
    // Searches within a radius of 400 in AMap coordinates; the answer arrives asynchronously in
    // onRegeocodeSearched.
    RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 400, GeocodeSearch.AMAP);
    geocoderSearch.getFromLocationAsyn(query);
  }
  
  public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
    // The loading dialog closes whatever the outcome; the code treats only rCode 0 as success, and
    // a missing address or formatted address shows the network error toast.
    loadingDialog.closeLoading();
    if (rCode == 0) {
      if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
        RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
        MeetInGeocoderResult geoItem = new MeetInGeocoderResult();
        geoItem.setProvince(regeocodeAddress.getProvince());
        geoItem.setCity(regeocodeAddress.getCity());
        geoItem.setDistrict(regeocodeAddress.getDistrict());
        geoItem.setTownship(regeocodeAddress.getTownship());
        geoItem.setNeighborhood(regeocodeAddress.getNeighborhood());
        geoItem.setBuilding(regeocodeAddress.getBuilding());
        
        // With nothing preselected, the address row starts checked.
        if (selectedGeocodeItem == null) {
          geoItem.setIsCheck(true);
          selectedGeocodeItem = null;
          lastItem = geoItem;
        } else {
          if (geoItem.equals(selectedGeocodeItem)) {
            geoItem.setIsCheck(true);
            selectedGeocodeItem = null;
            lastItem = geoItem;
          }
        }
        
        // lastItem ends up as the address row here; a point of interest below replaces it only if
        // it matches the preselection.
        lastItem = geoItem;
        listData.add(geoItem);
        
        List<PoiItem> pois = regeocodeAddress.getPois();
        for (PoiItem p : pois) {
          // Skips points of interest named like the building, so the address row is not listed
          // twice; for building "X" and points X and Y, the rows are the address and Y.
          if (!p.getTitle().equals(geoItem.getBuilding())) {
            MeetInGeocoderResult geo = new MeetInGeocoderResult();
            geo.setProvince(regeocodeAddress.getProvince());
            geo.setCity(regeocodeAddress.getCity());
            geo.setDistrict(regeocodeAddress.getDistrict());
            geo.setTownship(regeocodeAddress.getTownship());
            geo.setNeighborhood(regeocodeAddress.getNeighborhood());
            geo.setBuilding(p.getTitle());
            
            if (geo.equals(selectedGeocodeItem)) {
              geo.setIsCheck(true);
              selectedGeocodeItem = null;
              lastItem = geo;
            }
            listData.add(geo);
          }
        }
        adapter.notifyDataSetChanged();
      } else {
        CommonMethod.showToast(R.string.net_error);
      }
    } else {
      CommonMethod.showToast(R.string.net_error);
    }
  }
  
  public void onGeocodeSearched(GeocodeResult result, int rCode) {
  }
  
  @Override
  public void finish() {
    MeetInGeocoderResult selectedItem = null;
    for(MeetInGeocoderResult item : listData) {
      if (item.isCheck()) {
        selectedItem = item;
        break;
      }
    }
    if (selectedItem != null) {
      Intent intent = new Intent();
      intent.putExtra("data", selectedItem);
      setResult(RESULT_OK, intent);
    } else {
      setResult(RESULT_CANCELED);
    }
    super.finish();
  }
  
  private class MyAdapter extends BaseAdapter {
    
    @Override
    public int getCount() {
      return listData.size();
    }
    
    @Override
    public MeetInGeocoderResult getItem(int position) {
      return listData.get(position);
    }
    
    @Override
    public long getItemId(int position) {
      // Every row reports id 0.
      return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder = null;
      if (convertView == null) {
        convertView = LayoutInflater.from(GeocoderActivity.this).inflate(R.layout.layout_list_item_geocoder, parent, false);
        holder = new ViewHolder();
        holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        holder.ivCheck = (ImageView) convertView.findViewById(R.id.ivCheck);
        
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      
      MeetInGeocoderResult item = getItem(position);
      holder.tvTitle.setText(item.getMinNotNullString());
      if (item.isCheck()) {
        holder.ivCheck.setVisibility(View.VISIBLE);
      } else {
        holder.ivCheck.setVisibility(View.GONE);
      }
      
      return convertView;
    }
    
    class ViewHolder {
      TextView tvTitle;
      ImageView ivCheck;
    }
    
  }
}
