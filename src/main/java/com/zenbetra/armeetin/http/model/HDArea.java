/*
 * Area record that can be passed through a Parcel. writeToParcel and CREATOR must keep the same
 * field order: id, name, polygon, centerPoint, imgURL, level, addr, status. The map objects
 * mapPolygon and mapPolyline are never parcelled, so a copy rebuilt from a Parcel has them null.
 * The nested Level and STATE classes hold int constants meant for the level and status fields.
 */
package com.zenbetra.armeetin.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.Polyline;

public class HDArea implements Parcelable {
	
	/**
	 * Fields are read in exactly the order writeToParcel writes them. A new field has to be added
	 * at the same position in both methods, or every later value is read into the wrong field.
	 */
	public static final Parcelable.Creator<HDArea> CREATOR = new Parcelable.Creator<HDArea>() {  
        @Override  
        public HDArea createFromParcel(Parcel source) {  
        	// The new item briefly holds the ROAMING default until status is read at the end.
        	HDArea item = new HDArea();  
            item.id = source.readString();  
            item.name = source.readString();  
            item.polygon = source.readString();  
            item.centerPoint = source.readString();  
            item.imgURL = source.readString();  
            item.level = source.readInt();  
            item.addr = source.readString();  
            item.status = source.readInt();  
            return item;  
        }  
  
        @Override  
        public HDArea[] newArray(int size) {  
            return new HDArea[size];  
        }  
    };	
	
	private String id;
	private String name;
	private String polygon;
	private String centerPoint;
	private String imgURL;
	private int level;
	
	private String addr;
	
	/**
	 * This map overlay is not written to the Parcel and is lost when the object is parcelled.
	 */
	private Polygon mapPolygon;
	
	/**
	 * Instances made with the default constructor start as ROAMING (102) until status is set.
	 */
	private int status = STATE.ROAMING; 
	
	private Polyline mapPolyline;
	
    @Override
    public int describeContents() {
        // Returns 0 because no field carries a file descriptor.
        return 0;  
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);  
        dest.writeString(this.name);  
        dest.writeString(this.polygon);  
        dest.writeString(this.centerPoint);  
        dest.writeString(this.imgURL);  
        dest.writeInt(this.level);  
        // addr and status were written last, so CREATOR reads them last.
        dest.writeString(addr);
        dest.writeInt(status);
    }  
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPolygon() {
		return polygon;
	}
	public void setPolygon(String polygon) {
		this.polygon = polygon;
	}
	public String getCenterPoint() {
		return centerPoint;
	}
	public void setCenterPoint(String centerPoint) {
		this.centerPoint = centerPoint;
	}
	public String getImgURL() {
		return imgURL;
	}
	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public String getAddr() {
		return addr;
	}
	public void setAddr(String addr) {
		this.addr = addr;
	}
	public Polygon getMapPolygon() {
		return mapPolygon;
	}
	public void setMapPolygon(Polygon mapPolygon) {
		this.mapPolygon = mapPolygon;
	}

	/**
	 * Constants for level, numbered 0 to 7 from GLOBAL_0 to SCHOOL_7.
	 */
	public static final class Level {
		public static final int GLOBAL_0		 	= 0;
		public static final int CONTINENTS_1 		= 1;
		public static final int COUNTRY_2 			= 2;
		public static final int PROVINCE_3 			= 3;
		public static final int CITY_4 				= 4;
		public static final int COUNTY_5 			= 5;
		public static final int BUSINESS_ZONE_6  = 6;
		public static final int SCHOOL_7        = 7;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}
	
	/**
	 * Constants for status. ROAMING is the default given to new instances.
	 */
	public static class STATE {
		/**
		 * 漫游状态 作为status赋值
		 */
		public static final int ROAMING = 102;
		/**
		 * 不可漫游状态 作为status赋值
		 */
		public static final int UN_ROAMING = 1;
		public static final int CURRENT = 888;
		public static final int BASECAMP = 999;
	}

	public Polyline getMapPolyline() {
		return mapPolyline;
	}

	public void setMapPolyline(Polyline mapPolyline) {
		this.mapPolyline = mapPolyline;
	}

}
