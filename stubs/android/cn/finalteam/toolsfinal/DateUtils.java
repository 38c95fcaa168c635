// Stand-in for toolsfinal's DateUtils: how long ago a "yyyy-MM-dd HH:mm:ss" time was, in Chinese.
package cn.finalteam.toolsfinal;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DateUtils {
    public static String getTimeInterval(String time) {
        long seconds;
        try {
            seconds = (System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime()) / 1000;
        } catch (ParseException e) {
            return time;
        }
        if (seconds < 60) return "刚刚";
        if (seconds < 3600) return seconds / 60 + "分钟前";
        if (seconds < 86400) return seconds / 3600 + "小时前";
        return seconds / 86400 + "天前";
    }
}
