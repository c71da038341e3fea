/*
 * Formats times for display. dateDescribe turns a past timestamp into a relative Chinese phrase or
 * a date, and dateDescribeForNewStrategy limits that to the last day. modifyBasecampTime renders a
 * duration in seconds in its largest whole unit. The class also parses compact yyyyMMddHHmmss
 * strings and returns constellation text, using shared static formatter instances.
 */
package com.zenbetra.armeetin.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	private static final SimpleDateFormat SDF_MD = new SimpleDateFormat("MM-dd");
	private static final SimpleDateFormat SDF_YMD = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat sdf_yyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss");
	
    /**
     * 一些时间长度
     */
    public static final class SECS {
        /**
         * These lengths are in seconds, matching the second-based differences computed below.
         */
        public static final long MINUTE = 60;
        public static final long HOUR  = 3600;
        public static final long DAY   = 86400;
    }
    
	/**
	 * 日期描述
	 */
	public static String dateDescribe(long ms){
		Calendar c = Calendar.getInstance();
		// Elapsed seconds, integer-divided; a timestamp in the future gives a negative value,
		// which falls into the first branch.
		long t = (c.getTimeInMillis() - ms) / 1000;
		String s = "";
		if (t < 10 * SECS.MINUTE) {
			s = "刚刚";
		}
		else if (t < SECS.HOUR) {
			s = (t / SECS.MINUTE) + "分钟前";
		} 
		else if (t < SECS.DAY) {
			// For example, 90 minutes ago gives t = 5400, which is not below HOUR but is below
			// DAY, so 5400 / 3600 = 1 and the result is "1小时前".
			s = (t / SECS.HOUR) + "小时前";
		}
		else if (t < 7 * SECS.DAY) {
			s = (t / SECS.DAY) + "天前";
		} 
		else {
			// The current year is read before setTimeInMillis, because that call moves the same
			// Calendar to ms.
			int thisYear = c.get(Calendar.YEAR);
			c.setTimeInMillis(ms);
			int thatYear = c.get(Calendar.YEAR);
			
			// A timestamp in the current calendar year prints month-day, such as "03-15";
			// otherwise it prints the full year-month-day.
			s = (thisYear == thatYear) ? SDF_MD.format(c.getTime()) : SDF_YMD.format(c.getTime());
		}
		
		return s;
	}
	
	/**
	 * 日期描述, 超过一天返回空串
	 */
	public static String dateDescribeForNewStrategy(long ms){
		Calendar c = Calendar.getInstance();
		long t = (c.getTimeInMillis() - ms) / 1000;
		String s = "";

		// From one day on this returns the empty string; under a day it returns the same text as
		// dateDescribe.
		if (t < SECS.DAY) {
			s = dateDescribe(ms);
		} 
		
		return s;
	}
	
	/**
	 * 日期描述
	 */
	public static String dateDescribe(Date date){
		return dateDescribe(date.getTime());
	}
	
	/**
	 * Each field holds the milliseconds of a year start in the default time zone, parsed when this
	 * class is first used.
	 */
	private static class AgeTimes {
	    public static long AGE_80_PRE = parse_yyyyMMddHHmmss("19800101000000").getTime();
	    public static long AGE_85_PRE = parse_yyyyMMddHHmmss("19850101000000").getTime();
	    public static long AGE_90_PRE = parse_yyyyMMddHHmmss("19900101000000").getTime();
	    public static long AGE_95_PRE = parse_yyyyMMddHHmmss("19950101000000").getTime();
	    public static long AGE_00_PRE = parse_yyyyMMddHHmmss("20000101000000").getTime();
	}
	
	/**
	 * 转换成时间对象
	 */
	public static Date parse_yyyyMMddHHmmss(String yyyyMMddHHmmss) {
	    Date date = null;
	    try {
	        // On a ParseException the stack trace is printed and null is returned.
	        date = sdf_yyyyMMddHHmmss.parse(yyyyMMddHHmmss);
	    } catch (ParseException e) {
	        e.printStackTrace();
	    }
	    return date;
	}

	/**
	 * 浏览信息获取星座
	 */
	public static String formatAgeAndConstellation(long ageTimeMs, int constellation) {
	    // The text comes from CommonMethod.getConstellation for the given constellation value.
	    return new StringBuilder()
	                .append(CommonMethod.getConstellation(constellation))
	                .toString();
	}
	
	/**
     * 基地寻址时间显示
     */
    public static String modifyBasecampTime(long t){
        
        String s = "";

        // t is in seconds, and the largest fitting unit is chosen with integer division: 59 gives
        // "59秒", 7200 gives "2小时" and 90000 gives "1天".
        if (t < SECS.MINUTE) {
            s = t + "秒";
        }
        else if (t < SECS.HOUR) {
            s = (t / SECS.MINUTE) + "分钟";
        } 
        else if (t < SECS.DAY) {
                s = (t / SECS.HOUR) + "小时";
        }
        else {
                s = (t / SECS.DAY) + "天";
        }
        
        return s;
    }
    
}
