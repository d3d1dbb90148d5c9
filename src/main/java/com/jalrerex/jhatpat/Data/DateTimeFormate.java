/*
 * Converts server timestamps in the yyyy-MM-dd HH:mm:ss pattern into chat-list labels. getDateTime
 * reformats the input through dateFormat and compares its dd/MM/yyyy day with today and yesterday
 * in the device's default time zone. It then picks getTime's clock string, "Yesterday", or the day
 * itself.
 */
package com.jalrerex.jhatpat.Data;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeFormate {
	public static String getDateTime(String dateTime){
		String finalDate = null;
		DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		Calendar cal = Calendar.getInstance();
		String currentDate=(dateFormat.format(cal.getTime()));
		
		String dateTime_1=dateFormat(dateTime);
		
		DateFormat serverdateFormat = new SimpleDateFormat("dd/MM/yyyy");
		try {
			java.util.Date d1 = serverdateFormat.parse(dateTime_1);
			String servarDate=serverdateFormat.format(d1);
			// Today's string must be taken before this subtraction moves cal back a day. For
			// example, an input from today at 14:05:00 gives "02:05 PM", one from the day before
			// gives "Yesterday", and older ones give their dd/MM/yyyy day.
			cal.add(Calendar.DATE, -1);
			String YesterdayDate=dateFormat.format(cal.getTime());
			
			if(currentDate.equals(servarDate)){
				finalDate=getTime(dateTime);
			} else 
				if(YesterdayDate.equals(servarDate)){
					finalDate="Yesterday";
			} else {
				finalDate=servarDate;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			// An unparseable input makes dateFormat return null, so the parse above throws
			// NullPointerException and the method returns null.
			e.printStackTrace();
		}
		
		return finalDate;
	}
	
	public static String dateFormat(String date){
		String formateDate = null;
		String CurrentDate=date;
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date tempDate = format.parse(CurrentDate);
			
			SimpleDateFormat date_format = new SimpleDateFormat("dd/MM/yyyy");
			formateDate = date_format.format(tempDate);
		} catch (ParseException e) {
			System.out.println("Parse Exception");
		}
		return formateDate;
	}
	
    public static String getTime(String datetime){
        SimpleDateFormat toFullDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date fullDate = null;
		try {
			fullDate = toFullDate.parse(datetime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
 
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        String shortTimeStr = sdf.format(fullDate);
        return shortTimeStr;
    }
	
    public static String getCurrentDate(){
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		 
		String text = dateFormat.format(date);
		return text;
    }
}
