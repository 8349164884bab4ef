/*
 * Estimates CPU load by reading the Linux counters in /proc/stat and /proc/<pid>/stat twice, 100
 * ms apart, then dividing the growth in idle ticks and in process ticks by the growth in total
 * ticks. Either reader returns null when it cannot get its numbers, and the matching field of the
 * result then stays at 0.
 */
package com.aliyun.alink.sdk.alirn;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class CpuUsageUtil {

    public static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Both fields start at 0 and stay 0 when the first or second system sample is null.
     * processUsage also stays 0 when either process sample is null.
     */
    public static CpuUsage getCpuUsage() {
        CpuUsage usage = new CpuUsage();
        long[] cpuTimes = readSystemCpuTimes();
        long[] procTimes = readProcessCpuTimes();
        if (cpuTimes != null) {
            try {
                // The 100 ms gap gives the counters time to advance; an interrupt only shortens
                // the wait.
                Thread.sleep(100l);
            } catch (Exception ex) {
            }
            long[] cpuTimes_ = readSystemCpuTimes();
            long[] procTimes_ = readProcessCpuTimes();
            if (cpuTimes_ != null) {
                long idlePast = (cpuTimes_[3]) - cpuTimes[3];
                long cpuPast = (cpuTimes_[0] + cpuTimes_[1] + cpuTimes_[2] + cpuTimes_[3]
                        + cpuTimes_[4] + cpuTimes_[5] + cpuTimes_[6])
                        - (cpuTimes[0] + cpuTimes[1] + cpuTimes[2] + cpuTimes[3]
                        + cpuTimes[4] + cpuTimes[5] + cpuTimes[6]);
                // Holds the idle share, not the busy share: 80 idle ticks out of 100 total gives
                // 80. The long division truncates before the result is widened to float, so 199
                // idle ticks out of 250 gives 79 rather than 79.6.
                usage.systemUsage = (100 * idlePast / cpuPast);
                if (procTimes != null && procTimes_ != null) {
                    // Adds up the deltas of utime, stime, cutime and cstime. For example, 5 ticks
                    // against a total delta of 100 sets processUsage to 5.
                    long procPast = (procTimes_[0] + procTimes_[1] + procTimes_[2] + procTimes_[3])
                            - (procTimes[0] + procTimes[1] + procTimes[2] + procTimes[3]);
                    usage.processUsage = (100 * procPast / cpuPast);
                }
            }
        }
        return usage;
    }

    // 提取系统cpu时间片
    // user (1) + nice(1) + system(1) + idle(1) + iowait(1)
    // + irq(1) + softirg(1)
    static long[] readSystemCpuTimes() {
        long[] cpuInfos = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000);
            String load = reader.readLine();
            reader.close();

            String[] toks = null;
            if (load != null) {
                toks = load.split(" ");
            }
            // The first line of /proc/stat is "cpu" followed by two spaces, so split(" ") leaves
            // an empty token at index 1 and the first counter at index 2. Exactly 12 tokens means
            // ten counters, of which the first seven are kept; any other count yields null.
            if (toks != null && 12 == toks.length) {
                cpuInfos = new long[7];
                for (int i = 0; i < cpuInfos.length; i++) {
                    // A non-numeric token throws NumberFormatException, which the IOException
                    // catch does not intercept, so it propagates to the caller.
                    cpuInfos[i] = Long.parseLong(toks[i + 2]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cpuInfos;
    }

    // 提取进程cpu时间片
    // utime (1) + stime(1) + cutime(1) + cstime(1)
    static long[] readProcessCpuTimes() {
        long[] procInfos = null;
        try {
            int pid = android.os.Process.myPid();
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + pid + "/stat")), 1000);
            String load = reader.readLine();
            reader.close();

            String[] toks = null;
            if (load != null) {
                toks = load.split(" ");
            }
            if (null != toks) {
                procInfos = new long[4];
                // Indices 13 to 16 are the 14th to 17th fields of the process stat line: utime,
                // stime, cutime and cstime, in clock ticks.
                procInfos[0] = Long.parseLong(toks[13]);
                procInfos[1] = Long.parseLong(toks[14]);
                procInfos[2] = Long.parseLong(toks[15]);
                procInfos[3] = Long.parseLong(toks[16]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return procInfos;
    }

    /**
     * Percentages filled by getCpuUsage; each is 0 when its samples could not be read.
     */
    public static final class CpuUsage {
        public float systemUsage;
        public float processUsage;
    }

}
