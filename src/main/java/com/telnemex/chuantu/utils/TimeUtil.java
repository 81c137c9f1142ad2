/*
 * Formats a millisecond timestamp for display. It shows "HH:mm" when the timestamp falls on the
 * same local calendar day as now, and "MM-dd" otherwise.
 */
package com.telnemex.chuantu.utils;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil
{
     @SuppressLint("SimpleDateFormat")
	public static String getStrTime(long i){  
    	long done=0;
    	long dtwo =0;
        
        Date dd=new Date(System.currentTimeMillis());
        Date ddtime =new Date(i);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");     
      	long l;
		try {
			// The format-then-parse round trip drops the milliseconds of each instant.
			Date d1=df.parse(df.format(dd));    
			Date d2=df.parse(df.format(ddtime));
			// 按本地时区的日期计天数
			done = (d1.getTime() + TimeZone.getDefault().getOffset(d1.getTime()))/(24*60*60*1000);     
			dtwo = (d2.getTime() + TimeZone.getDefault().getOffset(d2.getTime()))/(24*60*60*1000); 
			long diff = d1.getTime() - d2.getTime();  
			long days = diff / (1000 * 60 * 60 * 24);  
			long hours = (diff-days * (1000 * 60 * 60 * 24))/ (1000* 60 * 60);  
		    l=((diff-days * (1000 * 60 * 60 * 24)) - hours* (1000 * 60 * 60))/ (1000 * 60);
		} catch (Exception e) {}    
      
      	@SuppressLint("SimpleDateFormat")
      	SimpleDateFormat format;
    	String str ;
    	// If parsing throws, both day numbers stay 0, so n is 0 and the time form is used.
    	long n=done-dtwo;
    	//当天显示分钟
    	if (n==0) {
    		format = new SimpleDateFormat("HH:mm");
    		str=format.format(i);  
				}
    	else{
    		format = new SimpleDateFormat("MM-dd");
    		str=format.format(i);  
    		} 
          return str;  
} 
}
