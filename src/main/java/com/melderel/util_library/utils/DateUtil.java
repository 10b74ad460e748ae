/*
 * Static helpers that parse and format date and time strings with SimpleDateFormat, building a new
 * formatter on each call in the default time zone. Parse failures are printed and turned into 0,
 * an empty string or false instead of being thrown.
 */
package com.melderel.util_library.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * Both times parse onto the same base day, so the result is end minus start in seconds:
     * "08:00:00" to "09:30:15" gives 5415, and an earlier end gives a negative value. A failed
     * parse returns 0.
     */
    public static long timeDiff(String startTimeStr, String endTimeStr) {
        long secondDiff = 0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");

        try {
            java.util.Date startTime = simpleDateFormat.parse(startTimeStr);
            java.util.Date endTime = simpleDateFormat.parse(endTimeStr);
            secondDiff = (endTime.getTime() - startTime.getTime()) / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return secondDiff;
    }

    /**
     * 比较时间相差距离
     */
    public static long getMinute(String StartDate, String EndDate) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
        Date startDate = null;
        Date endDate = null;
        try {
            startDate = df.parse(StartDate);
            endDate = df.parse(EndDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (null == startDate || null == endDate) {
            return 0;
        }
        long startTime = startDate.getTime();
        long endTime = endDate.getTime();
        return (startTime - endTime) / 1000 / 60; // 除以1000是为了转换成秒
    }

    /**
     * Negative input matches no branch and returns null. 125 gives "2小时5分钟", 1440 gives "1天" and
     * 1500 gives "1天1小时"; zero parts are left out.
     */
    public static String turnDayHourMinuteString(int min) {
        String result = null;
        if (min == 0) {
            result = "0小时";
        } else if (min > 0 && min < 60) {
            result = min + "分钟";
        } else if (60 <= min && min < 24 * 60) {
            int m = min % 60;
            if (0 == m) {
                result = min / 60 + "小时";
            } else {
                result = min / 60 + "小时" + m + "分钟";
            }
        } else if (min >= 60 * 24) {
            int day = min / 60 / 24;
            int hour = min / 60 % 24;
            int min2 = min % 60;
            // day is at least 1 in this branch, so result is never null when the hour and minute
            // parts are appended.
            if (day > 0) {
                result = "" + day + "天";
            }
            if (hour >= 1) {
                result = result + hour + "小时";
            }
            if (min2 > 0) {
                result = result + min2 + "分钟";
            }


        }
        return result;
    }

    /**
     * 向时间增加分钟数量
     */
    public static String addDateMinut(String day, int min) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;// 起始时间
        try {
            date = format.parse(day);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date == null)
            return "";

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MINUTE, min);
        return format.format(cal.getTime());
    }

    /**
     * 获取日期对应的星期
     */
    public static String dateToWeek(String date) {
        // yyyy-MM-dd

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String[] week = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(sdf.parse(date));

        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so minus one indexes week. A date that fails to
        // parse gives "".
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        return week[w];
    }

    /**
     * 判断日期是否周末（仅周日）
     */
    public static boolean isWeekend(String date) {
        boolean weekend = false;
        // yyyy-MM-dd

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(sdf.parse(date));
            int w = cal.get(Calendar.DAY_OF_WEEK);

            if (w == Calendar.SUNDAY) {
                weekend = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return weekend;
    }
}
