/*
 * Measures CPU usage by reading Linux /proc counters twice, 100 ms apart. getCPUInfo reads the
 * aggregate tick counters from the first line of /proc/stat and this process's times from
 * /proc/<pid>/stat. It sleeps, reads both again, and turns the differences into percentages of all
 * ticks that passed. A read that returns null leaves the matching rate at 0.
 */
package com.aliyun.alink.utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class CPUUtils {
    /**
     * Both fields are percentages of total CPU ticks over the sample window. Each stays 0 when its
     * counters could not be read.
     */
    public static final class CPUInfo {
        public float appCPURate;
        public float freeRate;
    }

    /**
     * 获得CPU核心数
     */
    public static int getProcessorNumber() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * 获取CPU使用情况
     */
    public static CPUInfo getCPUInfo() {
        CPUInfo cpuInfo = new CPUInfo();
        long startCpuTime[] = getTotalCpuTime();
        long startAppCpuTime[] = getAppCpuTime();
        // Only the system counters are required. If the process counters failed, freeRate is still
        // filled and appCPURate stays 0.
        if (startCpuTime != null) {
            try {
                // An interrupted sleep is ignored, and the sample just uses a shorter window.
                Thread.sleep(100);
            } catch (Exception E) {
            }
            long endCpuTime[] = getTotalCpuTime();
            long endAppCpuTime[] = getAppCpuTime();
            if (endCpuTime != null) {
                // Column 3 of the aggregate "cpu" line is idle time. The seven columns read are
                // user, nice, system, idle, iowait, irq and softirq.
                long idletime = endCpuTime[3] - startCpuTime[3];
                long totaltime = endCpuTime[0] + endCpuTime[1] + endCpuTime[2] + endCpuTime[3] + endCpuTime[4]
                        + endCpuTime[5] + endCpuTime[6]
                        - (startCpuTime[0] + startCpuTime[1] + startCpuTime[2] + startCpuTime[3] + startCpuTime[4]
                        + startCpuTime[5] + startCpuTime[6]);
                // An idle delta of 60 ticks out of a total delta of 80 gives a freeRate of 75.
                cpuInfo.freeRate = 100f * (idletime) / totaltime;
                if (startAppCpuTime != null && endAppCpuTime != null) {
                    long appTime = endAppCpuTime[0] + endAppCpuTime[1]
                            + endAppCpuTime[2] + endAppCpuTime[3]
                            - (startAppCpuTime[0] + startAppCpuTime[1]
                            + startAppCpuTime[2] + startAppCpuTime[3]);
                    // A process delta of 8 ticks out of 80 total gives an appCPURate of 10.
                    cpuInfo.appCPURate = 100f * appTime / totaltime;
                }
            }
        }
        return cpuInfo;
    }

    //获取total cpu time
    static long[] getTotalCpuTime() {
        long cpuTime[] = null;
        try {
            BufferedReader cpuReader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/stat")), 1000);
            String load = cpuReader.readLine();
            cpuReader.close();
            // The aggregate line is "cpu" followed by two spaces, so splitting on one space leaves
            // an empty token at index 1. That is why the values are read from toks[i + 2]. Exactly
            // 12 tokens, meaning ten counters, are required; any other count returns null.
            String[] toks = load.split(" ");
            if (toks != null && 12 == toks.length) {
                cpuTime = new long[7];
                for (int i = 0; i < cpuTime.length; i++) {
                    cpuTime[i] = Long.parseLong(toks[i + 2]);
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return cpuTime;
    }

    //获取当前应用cpu time
    static long[] getAppCpuTime() {
        long cpuTime[] = null;
        try {
            int pid = android.os.Process.myPid();
            BufferedReader cpuReader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/" + pid + "/stat")), 1000);
            String load = cpuReader.readLine();
            //"2666 (VM Thread) S 1 1474 1474 0 -1 129024 2100 0 0 0 25 38 0 0 20 0 61 0 551718 9432965120 11079 4294967295 1 1 0 0 0 0 4612 0 2143421959 4294967295 0 0 17 1 0 0 123 0 0 0 0 0 0 0 0"
            // 查看/proc/${pid}/stat，13-16分别对应utime(cpu user),stime(cpu system),cutime(cpu user),cstime(cpu system)
            cpuReader.close();
            // Zero-based fields 13 to 16 of /proc/<pid>/stat are utime, stime, cutime and cstime.
            String[] toks = load != null ? load.split(" ") : null;
            cpuTime = toks == null ? null :
                    new long[] { Long.parseLong(toks[13]), Long.parseLong(toks[14])
                    , Long.parseLong(toks[15]), Long.parseLong(toks[16]) };
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return cpuTime;
    }
}
