/*
 * Defines the brand-specific domain data that HostDRManager relies on. This covers default and
 * brand hosts, the label for each domain function, the API and backup label lists, filling the
 * shared host tables during init, and the upgrade request.
 */
package com.lanrato.riversdk.hostdr;

import com.lanrato.riversdk.core.net.host.dr.model.HostInfo;
import com.lanrato.riversdk.callback.ResponseCallback;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public interface HostConfig {

    /**
     * 获取默认的第一条主域名
     */
    String getDefaultHost();

    /**
     * 默认的品牌sld
     */
    String getDefaultSld();

    /**
     * 默认的品牌顶级域名
     */
    String getBrandTld();

    /**
     * 检测当前API path使用品牌自营域名还是靓号域名
     */
    boolean usesBrandHost(int domainFunction, String path);

    /**
     * 获取二级域名
     */
    String getDomainLabel(int domainFunction);

    /**
     * Maps a domain label back to its function index; HostDRManager passes the result straight
     * into usesBrandHost when rewriting web links.
     */
    int getFunctionIndex(String label);

    /**
     * 获取所有API靓号域名
     */
    List<String> getApiSlds();

    /**
     * 获取所有备用靓号域名
     */
    List<String> getBackupSlds();

    /**
     * 初始化域名配置表
     */
    void loadHostLists(Map<String, HostInfo> hostInfos, Set<String> staticHosts);

    /**
     * 发送域名升级接口，发送结果通过Callback通知
     */
    void requestHosts(String website, ResponseCallback<JSONObject> callback);

    /**
     * Extra parameters handed to the host upgrader together with every upgrade answer.
     */
    String getUpgradeParams();
}
