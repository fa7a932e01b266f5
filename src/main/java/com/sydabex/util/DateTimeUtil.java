/*
 * Validates date-time strings in yyyy-MM-dd HH:mm:ss form and checks a start/end pair, reporting
 * the first problem as a toast.
 */
package com.sydabex.util;

import android.app.Activity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtil {
	private static SimpleDateFormat formater = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	public static boolean isDateTime(String dateTime) {
		boolean result = false;
		try {
			formater.parse(dateTime);
			result = true;
		} catch (ParseException e) {
		}
		return result;
	}
	
	/**
	 * Checks run in order: begin blank, begin format, end blank, end format, then ordering. Only
	 * the first failure is shown. Equal times pass, because only a strictly later start is
	 * rejected.
	 */
	public static boolean checkDateTime( Activity act, String beginTime, String endTime) {
		boolean result = false;
		// 查询验证
		if ( StringHelper.isBlank(beginTime) ) {
			UIHelper.showToast(act, "开始时间不能为空");
		} else if ( !isDateTime(beginTime) ) {
			UIHelper.showToast(act, "开始时间格式不正确");
		} else if ( StringHelper.isBlank(endTime) ) {
			UIHelper.showToast(act, "结束时间不能为空");
		} else if ( !isDateTime(endTime) ) {
			UIHelper.showToast(act, "结束时间格式不正确");
		} else {
			Date fTimeResult, tTimeResult;
			try {
				fTimeResult = StringHelper.parseDate(beginTime);
				tTimeResult = StringHelper.parseDate(endTime);
			} catch (ParseException e) {
				UIHelper.showToast(act, "操作失败,请检查时间格式");
				e.printStackTrace();
				return result;
			}
			if (fTimeResult.getTime() > tTimeResult.getTime()) {
				UIHelper.showToast(act, "开始时间需要早于结束时间");
			} else {
				result = true;
			}
		}
		return result;
	}
}
