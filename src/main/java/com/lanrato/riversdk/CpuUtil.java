/*
 * Reads CPU details for reporting. readCpuInfo and readCpuInfoMap both parse "key : value" lines
 * of /proc/cpuinfo into maps, getCpuCoreCount counts cpuN folders under sysfs, and getHardware and
 * getCpuAbi use Build fields, directly or as a fallback. The two parsers differ: readCpuInfo
 * normalizes keys, while readCpuInfoMap, used by getHardware, keeps the raw keys.
 */
package com.lanrato.riversdk;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Pattern;

public class CpuUtil {

    //读取CPU信息
    public static Map<String, String> readCpuInfo() throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
        String line = null;

        Map<String, String> result = new HashMap<String, String>();
        while ((line = reader.readLine()) != null) {
            // Splitting on every colon keeps only the text between the first and second colon as
            // the value; keys get spaces turned into underscores, so "model name" becomes
            // model_name and is then renamed cpu_model.
            String[] tmp = line.split(":");
            if (tmp.length > 1) {
                String index = tmp[0].trim().replace(" ", "_");
                if (index.equals("model_name")) {
                    index = "cpu_model";
                }
                // Keys repeat in each core's block, so the last block's values win.
                result.put(index, tmp[1].trim());
            }
        }
        reader.close();
        return result;
    }

    //CPU核心数量
    public static int getCpuCoreCount() {
        try {
            //打开文件夹/sys/devices/system/cpu/，这个目录下会存储手机cpu核心信息
            File dir = new File("/sys/devices/system/cpu/");
            //过滤非cpux的文件夹（x代表0,1，2，3......数字）
            class CpuDirFilter implements FileFilter {

                /**
                 * Matches "cpu" plus exactly one digit, so cpu0 through cpu9 are counted while
                 * cpufreq and cpuidle are not.
                 */
                @Override
                public boolean accept(File pathname) {
                    // cpu[0-9]{1},表示cpu加数字0-9
                    if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            }
            //获取文件下的文件列表，使用CpuDirFilter进行过滤
            File[] files = dir.listFiles(new CpuDirFilter());
            //返回cpu核心数量
            return files.length;
        } catch (Exception e) {
            // listFiles returns null when the folder can't be read, and the resulting exception
            // ends here, so 1 is reported.
            e.printStackTrace();
            // 如果获取失败，默认返回1
            return 1;
        }
    }

    private static HashMap readCpuInfoMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        Scanner s = null;//扫描的源头就是这个文件
        try {
            s = new Scanner(new File("/proc/cpuinfo"));
            while (s.hasNextLine()) {//判断是否有下一行
                String str = s.nextLine();
                String[] groups = str.split(": ");//数组第一个是属性，第二个是值
                if (groups.length > 1) {
                    // Splitting on ": " keeps raw keys such as "Hardware"; a line with nothing
                    // after the separator is skipped.
                    map.put(groups[0].trim(), groups[1].trim());//把属性和值放进Map中便于查找
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (s != null) {
                s.close();
            }
        }
        return map;
    }

    public static String getHardware() {
        HashMap map = readCpuInfoMap();
        String hardware = (String) map.get("Hardware");
        // A missing or empty Hardware entry falls back to Build.HARDWARE.
        if (TextUtils.isEmpty(hardware)) {
            hardware = Build.HARDWARE;
        }
        return hardware;
    }

    public static String getCpuAbi() {
        // The first supported ABI is the device's preferred one, for example arm64-v8a.
        return Build.SUPPORTED_ABIS[0];
    }
}
