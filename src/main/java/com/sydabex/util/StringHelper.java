/*
 * Static helpers for an Android app: hex-encoding bytes and UTF-8 text, building and normalising
 * "yyyy-MM-dd HH:mm:ss" timestamps, blank and null checks, URL encoding, phone-number checks, file
 * names from URLs, and error tips built from string resources. currentDate supplies the day part
 * that getTime, getTodatAtTime and getTodataLastTime join with the current time, midnight or the
 * last second of the day. isHandset relies on isNum for its digit check, and getByte relies on
 * byte2HEX. The only state shared across calls is the static formatter that parseDate uses.
 */
package com.sydabex.util;

import android.content.Context;
import android.util.Log;

import com.sydabex.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringHelper {
	private static final String TAG = "StringHelper";
	/**
	 * Its pattern matches the layout that dateToString and getTime produce, so parseDate can read
	 * those strings back. The single instance is shared by every parseDate call.
	 */
	private static SimpleDateFormat formater = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	// 獲取16進制流
	static final byte[] HEX_CHAR_TABLE = { (byte) '0', (byte) '1', (byte) '2',
			(byte) '3', (byte) '4', (byte) '5', (byte) '6', (byte) '7',
			(byte) '8', (byte) '9', (byte) 'a', (byte) 'b', (byte) 'c',
			(byte) 'd', (byte) 'e', (byte) 'f' };

	/**
	 * Emits two lowercase hex characters per byte, so the result is twice the length of raw.
	 * Masking with 0xFF stops negative bytes from giving a negative table index: byte -1 becomes
	 * 255, which gives "ff". An empty array gives "".
	 */
	public static String getHexString(byte[] raw)
			throws UnsupportedEncodingException {
		byte[] hex = new byte[2 * raw.length];
		int index = 0;

		for (byte b : raw) {
			int v = b & 0xFF;
			hex[index++] = HEX_CHAR_TABLE[v >>> 4];
			hex[index++] = HEX_CHAR_TABLE[v & 0xF];
		}
		return new String(hex, "ASCII");
	}

	/**
	 * 字节转十六进制字符串
	 */
	public static String byte2HEX(byte b) {
		// Uppercase digits, unlike the lowercase table used by getHexString.
		char[] digit = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A',
				'B', 'C', 'D', 'E', 'F' };
		char[] tempBuf = new char[2];
		// The byte is sign-extended to an int before the shift, and the mask keeps only the high
		// nibble: byte 0xAB (-85) gives 'A' here and 'B' below.
		tempBuf[0] = digit[(b >>> 4) & 0x0F];
		tempBuf[1] = digit[b & 0x0F];
		return new String(tempBuf);
	}

	/**
	 * Encodes the text as UTF-8 and joins the uppercase hex of each byte, so "é" (bytes C3 A9)
	 * gives "C3A9". Empty input returns "", as does the encoding-failure path, which only logs.
	 */
	public static String getByte(String content) {
		StringBuffer sb = new StringBuffer();
		String contentByte = "";
		try {
			byte[] bytes = content.getBytes("utf-8");
			for (int i = 0; i < bytes.length; i++) {
				byte data = bytes[i];
				contentByte = sb.append(byte2HEX(data)).toString();
			}
		} catch (UnsupportedEncodingException e) {
			Log.d(TAG, "MessgeForm Exception --> UnsupportedEncodingException:"
					+ e.getMessage());
		}
		return contentByte;
	}

	/**
	 * 獲取日期
	 */
	private static String currentDate() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so one is added to get 1 to 12.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		StringBuffer sb = new StringBuffer();
		sb.append(year).append("-");
		sb.append((month < 10) ? "0" : "").append(month).append("-");
		sb.append((day < 10) ? "0" : "").append(day);
		return sb.toString();
	}

	private static String amTime() {
		return "00:00:00";
	}

	private static String lastTime() {
		return "23:59:59";
	}

	/**
	 * 獲取時間
	 */
	private static String currentTime() {
		// The time part uses the device's default zone, as currentDate does.
		TimeZone timeZone = TimeZone.getDefault();
		Calendar calendar = Calendar.getInstance(timeZone);
		// HOUR runs from 0 to 11; adding 12 for PM gives a 24-hour value, so 3 PM becomes 15.
		int hour = calendar.get(Calendar.HOUR);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		if (calendar.get(Calendar.AM_PM) == Calendar.PM) {
			hour = hour + 12;
		}
		StringBuffer sb = new StringBuffer();
		sb.append((hour < 10) ? "0" : "").append(hour).append(":");
		sb.append((minute < 10) ? "0" : "").append(minute).append(":");
		sb.append((second < 10) ? "0" : "").append(second);
		return sb.toString();
	}

	public static String getTime() {
		return currentDate() + " " + currentTime();
	}

	public static String getTodatAtTime() {
		return currentDate() + " " + amTime();
	}

	public static String getTodataLastTime() {
		return currentDate() + " " + lastTime();
	}

	/**
	 * Splits at the first and last '-', the first space, and the first and last ':', then rebuilds
	 * the value with two-digit month, day, hour, minute and second: "1-2-3 4:5:6" becomes "1-02-03
	 * 04:05:06". The year is not padded. Null or "" returns null. A missing separator makes
	 * indexOf return -1, so substring throws; a non-numeric field throws NumberFormatException.
	 */
	public static String ParseDate(String time) throws StringIndexOutOfBoundsException, NullPointerException, NumberFormatException,Exception {
		String s = null;
		if (time != null && !time.equals("")) {
			int strFisrtInt,strLastInt,strSpaceInt,strFisrtColonInt,strLastColonInt;
			strFisrtInt = time.indexOf("-");
			strLastInt = time.lastIndexOf('-');
			strSpaceInt = time.indexOf(" ");
			strFisrtColonInt = time.indexOf(":");
			strLastColonInt = time.lastIndexOf(':');
			int year = Integer.parseInt(time.substring(0, strFisrtInt));
			int month = Integer.parseInt(time.substring(strFisrtInt + 1,
					strLastInt));
			int day = Integer.parseInt(time.substring(strLastInt + 1,
					strSpaceInt));
			int hour = Integer.parseInt(time.substring(strSpaceInt + 1,
					strFisrtColonInt));
			int minute = Integer.parseInt(time.substring(
					strFisrtColonInt + 1, strLastColonInt));
			int second = Integer.parseInt(time.substring(strLastColonInt + 1,
					time.length()));
			StringBuffer sb = new StringBuffer();
			sb.append(year).append("-");
			sb.append((month < 10) ? "0" : "").append(month).append("-");
			sb.append((day < 10) ? "0" : "").append(day);
			sb.append(" ");
			sb.append((hour < 10) ? "0" : "").append(hour).append(":");
			sb.append((minute < 10) ? "0" : "").append(minute).append(":");
			sb.append((second < 10) ? "0" : "").append(second);
			s = sb.toString();
		}
		return s;
	}

	public static String dateToString(Date d) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// HOUR_OF_DAY is already 0 to 23, so no AM/PM adjustment is needed here, unlike in
		// currentTime.
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		int sec = calendar.get(Calendar.SECOND);
		StringBuffer sb = new StringBuffer();
		sb.append(year).append("-");
		sb.append((month < 10) ? "0" : "").append(month).append("-");
		sb.append((day < 10) ? "0" : "").append(day);
		sb.append(" ");
		sb.append((hour < 10) ? "0" : "").append(hour).append(":");
		sb.append((min < 10) ? "0" : "").append(min).append(":");
		sb.append((sec < 10) ? "0" : "").append(sec);
		return sb.toString();
	}

	public static Date parseDate(String date) throws ParseException {
		// Throws ParseException when the start of the text does not fit "yyyy-MM-dd HH:mm:ss".
		return formater.parse(date);
	}
	
	 public static String removeBlank(String str){
		 // After trimming, every whitespace run is replaced with "", so inner spaces and line
		 // breaks go too: " a b\n" becomes "ab". A null argument throws NullPointerException.
		 return str.trim().replaceAll("\\s*|\t|\r|\n","");
	}
	
	 public static String null2empty(String str){
		  // The literal text "null" is treated the same as a null reference; both display as
		  // "----".
		  if(str==null||str.equals("null")){
			  return "----";
		  } 
		 return str;
	}
	 
	  /**
	   * Counts only space, tab, CR and LF as blank, so a string with just a form feed is not
	   * blank. Null and "" are blank.
	   */
	  public static boolean isBlank(String input)
	  {
	    boolean isBlankStr = true;
	    if ((input == null) || ("".equals(input)))
	    {
	      isBlankStr = true;
	    }
	    else
	    {
	      char[] data = input.toCharArray();
	      for (int i = 0; i < data.length; i++)
	      {
	        char s = data[i];
	        if ((s != ' ') && (s != '\t') && (s != '\r') && (s != '\n'))
	        {
	          return false;
	        }
	      }
	    }
	    return isBlankStr;
	  }
	  
	  public static String urlStrEncode(String text)
	  {
	    try
	    {
	      // Spaces become '+' and non-ASCII characters become percent-escaped UTF-8 bytes. If
	      // encoding fails, the input is returned unchanged.
	      text = URLEncoder.encode(text, "UTF-8");
	    }
	    catch (UnsupportedEncodingException e)
	    {
	      e.printStackTrace();
	    }
	    return text;
	  }
	  
	  /**
	   * True only when the number starts with '1', is 11 or 12 characters long and isNum accepts
	   * it. A null or empty argument, or a non-digit character that makes isNum throw, ends in the
	   * caught RuntimeException, so the method returns false.
	   */
	  public  static boolean isHandset(String phoneNumber)
	  {
	    boolean isPhoneNumber = false;
	    try
	    {
	      String headStr = phoneNumber.substring(0, 1);
	      if (!(headStr.equals("1"))) {
	        return false;
	      }
	      if ((phoneNumber != null) && (phoneNumber.length() >= 7) && (phoneNumber.length() <= 12))
	      {
	        int phoneNumberLength = phoneNumber.length();
	        if ((phoneNumberLength == 11) || (phoneNumberLength == 12))
	        {
	          if (isNum(phoneNumber))
	          {
	            isPhoneNumber = true;
	          }
	          else if (phoneNumberLength == 7)
	          {
	            isPhoneNumber = isNum(phoneNumber);
	          }
	        }
	      }
	    }
	    catch (RuntimeException e)
	    {
	    }
	    return isPhoneNumber;
	  }
	  
	public  static boolean isPhoneNumberValid(String phoneNumber) {

		boolean isValid = false;
		// Both patterns allow brackets around the first three digits and an optional '-' or space
		// between groups. Together they accept 3+3+5 or 3+4+4 digits, so "(123) 4567-8901" matches
		// the second pattern.
		String expression = "^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{5})$";
		String _expression = "^\\(?(\\d{3})\\)?[- ]?(\\d{4})[- ]?(\\d{4})$";
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(phoneNumber);
		Pattern _pattern = Pattern.compile(_expression);
		Matcher _matcher = _pattern.matcher(phoneNumber);
		if (matcher.matches() || _matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}
	  
	
	  /**
	   * Integer.parseInt on each single character throws NumberFormatException for any non-digit.
	   * Every digit 0 to 9 sets the flag, so the result is true for a non-empty all-digit string
	   * and false for "".
	   */
	  public  static boolean isNum(String phoneNumber)
	  {
	    boolean isPhoneNumber = false;
	    int size = phoneNumber.length();
	    int[] subInt = new int[size];
	    for (int i = 0; i < size; ++i)
	    {
	      subInt[i] = Integer.parseInt(phoneNumber.substring(i, i + 1));
	 
	      if (1 == subInt[i])
	      {
	        isPhoneNumber = true;
	      }
	      else
	      {
	        if (2 == subInt[i])
	        {
	          isPhoneNumber = true;
	        }
	        else
	        {
	          if (3 == subInt[i])
	          {
	            isPhoneNumber = true;
	          }
	          else
	          {
	            if (4 == subInt[i])
	            {
	              isPhoneNumber = true;
	            }
	            else
	            {
	              if (5 == subInt[i])
	              {
	                isPhoneNumber = true;
	              }
	              else
	              {
	                if (6 == subInt[i])
	                {
	                  isPhoneNumber = true;
	                }
	                else
	                {
	                  if (7 == subInt[i])
	                  {
	                    isPhoneNumber = true;
	                  }
	                  else
	                  {
	                    if (8 == subInt[i])
	                    {
	                      isPhoneNumber = true;
	                    }
	                    else
	                    {
	                      if (9 == subInt[i])
	                      {
	                        isPhoneNumber = true;
	                      }
	                      else
	                      {
	                        if (subInt[i] != 0) break;
	                        isPhoneNumber = true;
	                      }
	                    }
	                  }
	                }
	              }
	            }
	          }
	        }
	      }
	    }
	    return isPhoneNumber;
	  }
	  
	  public  static String getFileName(String URL)
	  {
	    String fileName = "";
	    // Only the ending "apk" is checked, with no dot required. The last '/'-separated segment
	    // is kept: "a/b/c.apk" gives "c.apk". Other URLs get a fixed message string instead of a
	    // file name.
	    if (URL.endsWith("apk"))
	    {
	      String[] fileNames = URL.split("/");
	      for (int i = 0; i < fileNames.length; ++i)
	      {
	        fileName = fileNames[i];
	      }

	    }
	    else
	    {
	      return "There is no Apk file in this URL";
	    }
	    return fileName;
	  }
	  
	  public static  String createTips(Context ctx,String result,String msg)
	  {
	    String showmsg = "";
	    // Any result other than "0", including null, adds the error-code label, the code and a
	    // newline before the message line.
	    if (!("0".equals(result)))
	    {
	      showmsg = showmsg + ctx.getResources().getText(R.string.errorCode);
	      showmsg = showmsg + result + "\n";
	    }
	    showmsg = showmsg + ctx.getResources().getText(R.string.errorMsg);
	    showmsg = showmsg + msg;
	    return showmsg;
	  }
}
