/*
 * Reads byte counters kept since boot, both for mobile traffic overall and for a single uid, using
 * TrafficStats. When TrafficStats cannot report a uid's counters, getUidTotalBytes falls back to
 * the TCP counters under /proc/uid_stat. A result of -1 means the total could not be obtained.
 */
package com.cylerix.android.keepsafe.util;

import android.net.TrafficStats;

import com.syvitia.common.IOUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class TrafficInfoUtil {
    /** 此函数返回自手机开机以来的总收发字节数/** 在getMobileRxBytes和getMobileTxBytes这两个函数都正常工作时, 此函数才有效 */
    public static long getMobileTotalBytes() {
        return TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
    }

    /** 获得指定uid自手机开机以来发送的字节总数，返回UnSupported(-1)表示不支持*/
    public static long getUidTxBytes(int uid) {
        long result = TrafficStats.getUidTxBytes(uid);
        if(result == TrafficStats.UNSUPPORTED) {
            return -1;
        }
        return result;
    }

    /**从TCP统计信息中获取*/
    private static Long getUidTcpBytes(int uid) {

        // Defaults of "0" make an empty counter file count as zero bytes.
        String rcv = "0";
        String snd = "0";

        String devicePath="/proc/uid_stat/";
        File file = new File(devicePath);

        // list() returns null when the directory can't be read. The loop below then throws, and
        // getUidTotalBytes catches that and returns -1.
        String[] names=file.list();

        StringBuffer str=new StringBuffer();
        for (int i = 0; i < names.length; i++) {
            str.append(names[i]+"   ");
        }

        List<String> uidList = Arrays.asList(names);
        // A uid without its own directory counts as 0 bytes.
        if(uidList.contains(String.valueOf(uid))) {
            File uidDir = new File(devicePath + String.valueOf(uid));
            File fileSnd = new File(uidDir, "tcp_snd");
            File fileRcv = new File(uidDir, "tcp_rcv");

            BufferedReader reaSnd = null;
            BufferedReader reaRcv = null;
            try {
                reaSnd = new BufferedReader(new FileReader(fileSnd));
                reaRcv = new BufferedReader(new FileReader(fileRcv));

                rcv = reaRcv.readLine();
                if (rcv == null) {
                    rcv = "0";
                }

                snd = reaSnd.readLine();
                if (snd == null) {
                    snd = "0";
                }
            }catch (IOException e){
                e.printStackTrace();
            } finally {
                IOUtil.closeQuietly(reaSnd);
                IOUtil.closeQuietly(reaRcv);
            }
        }else {
            return 0l;
        }

        // Example: tcp_rcv "2048" and tcp_snd "512" give 2560. A non-numeric first line throws
        // NumberFormatException, which the caller turns into -1.
        return Long.valueOf(rcv) + Long.valueOf(snd);
    }

    /**从TCP与UDP协议中获取，即当前获得的总的收发包大小，使用uidRxBytes+uidTxBytes*/
    public static long getUidTotalBytes(final int uid) {
        // When both counters are supported they are summed. Otherwise the TCP fallback is used,
        // and any exception from it yields -1.
        long rx = getUidRxBytes(uid);
        long tx = getUidTxBytes(uid);
        if(rx != TrafficStats.UNSUPPORTED && tx != TrafficStats.UNSUPPORTED) {
            return rx + tx;
        } else {
            long tcpResult = -1;
            try {
                tcpResult = getUidTcpBytes(uid);
            }catch (Exception e){
                e.printStackTrace();
            }
            return tcpResult;
        }
    }

    /** 获得指定uid自手机开机以来接收的字节总数，返回UnSupported(-1)表示不支持*/
    public static long getUidRxBytes(int uid) {
        long result = TrafficStats.getUidRxBytes(uid);
        if(result == TrafficStats.UNSUPPORTED) {
            return TrafficStats.UNSUPPORTED;
        }
        return result;
    }
}
