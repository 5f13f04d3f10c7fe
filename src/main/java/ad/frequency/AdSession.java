/*
 * Tracks one ad session as a random id and a start time in epoch milliseconds, and reports its
 * start (code 1) and end (code 2) through EventReporter. startSession sets both fields.
 * rotateSession reports the end and then clears both fields. When the session began on the
 * previous local day, rotateSession splits it at that day's last millisecond into the old
 * session's end and a fresh session that covers the rest.
 */
package ad.frequency;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import adsdk.mediation.core.base.event.EventReporter;

public class AdSession {
    public String sessionId;
    public long sessionStartTime;

    public void rotateSession() {
        long beforeMs = sessionStartTime;
        long curTimeMs = System.currentTimeMillis();
        if (isSameDay(beforeMs, curTimeMs)) {
            // 在同一天，只用发生结束事件
            EventReporter.reportSessionEvent(2, sessionId, curTimeMs - sessionStartTime);
        } else {
            // 前一天的最后时刻
            long newTimeMs = dayStartMillis(curTimeMs) - 1L;
            // Example: start at 23:50:00.000 yesterday and now at 00:10:00.000 today gives
            // newTimeMs of 23:59:59.999. The old session then ends with 599999 ms and the new one
            // with 600001 ms. A start two or more days back matches neither branch and reports
            // nothing.
            if (isSameDay(beforeMs, newTimeMs)) {
                // 跨天了，需要生成两个 session
                // beforeMs 到 newTimeMs 在同一天，旧 session 在前一天结束
                EventReporter.reportSessionEvent(2, sessionId, newTimeMs - sessionStartTime);

                sessionId = UUID.randomUUID().toString();
                EventReporter.reportSessionEvent(1, sessionId, 0L);
                EventReporter.reportSessionEvent(2, sessionId, curTimeMs - newTimeMs);
            }
        }

        // end
        sessionId = "";
        // After this reset, a second rotateSession without startSession sees a start of 0, which
        // is neither today nor yesterday, so it reports nothing.
        sessionStartTime = 0L;
    }

    public void startSession() {
        sessionId = UUID.randomUUID().toString();
        sessionStartTime = System.currentTimeMillis();

        // 1: 开始事件，2: 结束事件
        EventReporter.reportSessionEvent(1, sessionId, 0L);
    }

    /**
     * Each time is formatted to second resolution and parsed back before comparing; any exception
     * is printed and yields false.
     */
    public final boolean isSameDay(long d1, long d2) {
        try {
            Calendar calendar1 = Calendar.getInstance();
            Calendar calendar2 = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
            String d1Str = simpleDateFormat1.format(d1);
            String d2Str = simpleDateFormat2.format(d2);
            Date date1 = simpleDateFormat1.parse(d1Str);
            Date date2 = simpleDateFormat2.parse(d2Str);
            calendar1.setTime(date1);
            calendar2.setTime(date2);
            return isSameDay(calendar1, calendar2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Days match only when era, year and day of year are all equal; a null calendar gives false.
     */
    public final boolean isSameDay(Calendar calendar1, Calendar calendar2) {
        return ((calendar1 != null) && (calendar2 != null) &&
                (calendar1.get(Calendar.ERA) == calendar2.get(Calendar.ERA)) &&
                (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)) &&
                (calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR)));
    }

    // d所在日期一天的开始时刻
    public final long dayStartMillis(long d) {
        // Zeroing hour, minute, second and millisecond in the default time zone gives local
        // midnight, so rotateSession subtracts 1 to reach the previous day's last millisecond.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(d);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
