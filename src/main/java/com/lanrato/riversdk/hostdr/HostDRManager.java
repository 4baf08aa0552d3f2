/*
 * Keeps the API host in use, the brand host and a shared, persisted table of candidate hosts, and
 * builds request URLs from them. init fills the table from the config and then from storage, picks
 * the main host and probes candidates by priority; later request failures, upgrade answers and
 * remote config can switch or replace hosts. A switch to a new host is persisted, reported and
 * passed to listeners. init must run first: most public methods return early or yield empty lists
 * until it has, and buildUrl and its siblings dereference the config it sets.
 */
package com.lanrato.riversdk.hostdr;

import android.content.Context;
import android.net.Uri;
import android.util.ArrayMap;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.constants.ApiPaths;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.net.host.dr.model.HostDRService;
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo;
import com.lanrato.riversdk.callback.ResponseCallback;
import com.lanrato.riversdk.listener.HostChangeListener;
import com.lanrato.riversdk.request.HostRequestResult;
import com.lanrato.riversdk.detect.HostChecker;
import com.lanrato.riversdk.upgrade.HostUpgrader;
import com.lanrato.riversdk.support.HostParser;
import com.lanrato.riversdk.support.HostReporter;
import com.lanrato.riversdk.support.HostStorage;
import com.lanrato.riversdk.StringUtils;
import com.lanrato.riversdk.TaskExecutor;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public final class HostDRManager implements HostDRService, ApiPaths {
    private static final String TAG = "HostDRManager";
    /**
     * Static tables shared across the single instance; hostInfos is keyed by host name and guarded
     * by synchronizing on the map itself.
     */
    private static volatile HostDRManager instance = null;

    /**
     * 缓存HOST默认配置和域名升级后的HOST
     */
    private static final Map<String, HostInfo> hostInfos = new ArrayMap<>(4);
    /**
     * 静态兜底域名
     */
    private static final Set<String> staticHosts = new HashSet<>(4);
    /**
     * 域名升级监听
     */
    private static final Set<HostChangeListener> listeners = new HashSet<>();

    /**
     * Created lazily by getExecutor and reused for probing and for parsing upgrade answers.
     */
    private ExecutorService executor = null;

    /**
     * 域名可用性探测实现
     */
    private final HostChecker hostChecker = new HostChecker();
    /**
     * hostUpgrade请求升级实现
     */
    private final HostUpgrader hostUpgrader = new HostUpgrader();
    /**
     * 域名持久化实现
     */
    private final HostStorage hostStorage = new HostStorage();
    /**
     * 分发域名配置接口
     */
    private HostConfig hostConfig;

    /**
     * 当前使用的域名，切换域名时需要修改此字段
     */
    private volatile String availableHost;
    /**
     * 落地页使用的品牌自营域名
     */
    private volatile String brandHost;
    /**
     * 是否使用备用静态域名
     */
    private volatile boolean useStaticHost;

    /**
     * 是否已初始化
     */
    private volatile boolean initialized;

    /**
     * System property that points the SDK's server at another base URL, e.g.
     * -Driversdk.server=http://127.0.0.1:8080 (a stand-in server). Unset by default: the real hosts.
     */
    public static final String SERVER_PROPERTY = "riversdk.server";

    private HostDRManager() {
    }

    /** The server setting without a trailing slash, or null when it is not set. */
    private static String serverSetting() {
        // A trailing run of slashes is stripped so joining with "/" never doubles it; for example,
        // "S//" becomes "S".
        String server = System.getProperty(SERVER_PROPERTY);
        return StringUtils.isEmpty(server) ? null : server.replaceAll("/+$", "");
    }

    /**
     * While the server setting is set, "https://label.sld/path" becomes "<server>/label.sld/path",
     * so the server still sees which host was meant; otherwise the url comes back unchanged.
     */
    public static String toServerUrl(String url) {
        String server = serverSetting();
        // Only https URLs are rewritten, so any other scheme, or a null URL, passes through
        // untouched.
        if (server == null || url == null || !url.startsWith("https://")) {
            return url;
        }
        return server + "/" + url.substring("https://".length());
    }

    /** The SDK host a request URL addresses (undoing toServerUrl), or null if it has none. */
    public static String requestHostOf(String url) {
        if (url == null) {
            return null;
        }
        String server = serverSetting();
        String rest;
        // A URL rewritten by toServerUrl carries the host right after the server prefix; otherwise
        // the host follows the scheme separator.
        if (server != null && url.startsWith(server + "/")) {
            rest = url.substring(server.length() + 1);
        } else {
            int scheme = url.indexOf("://");
            if (scheme < 0) {
                return null;
            }
            rest = url.substring(scheme + 3);
        }
        // The host ends at the earliest '/', '?', '#' or ':', so "S/api.x.y:443/p?q" yields
        // "api.x.y"; an empty remainder such as "S/" yields null.
        int end = rest.length();
        for (char c : new char[]{'/', '?', '#', ':'}) {
            int i = rest.indexOf(c);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        return end == 0 ? null : rest.substring(0, end);
    }

    /** The brand's name: the brand host without its top-level domain, e.g. "sampleportal". */
    public String getProductName() {
        // May trigger brand host setup from SDK settings; a null or empty host is returned as is,
        // and a host with no dot is returned whole, so "brand.com" gives "brand".
        String host = getBrandHost();
        if (StringUtils.isEmpty(host)) {
            return host;
        }
        int dot = host.lastIndexOf('.');
        return dot < 0 ? host : host.substring(0, dot);
    }

    /** The API and backup domains on the current host, each once, for network diagnosis. */
    public List<String> getDiagnoseDomains() {
        // API domains come first and backup domains after, in config order; the contains checks
        // drop repeats, keeping first positions.
        List<String> domains = new ArrayList<>();
        for (String domain : getApiDomains()) {
            if (!domains.contains(domain)) {
                domains.add(domain);
            }
        }
        for (String domain : getBackupDomains()) {
            if (!domains.contains(domain)) {
                domains.add(domain);
            }
        }
        return domains;
    }

    /** Applies the hosts a remote config publishes, as a server upgrade answer is applied. */
    public void updateFromRemoteConfig(FirebaseRemoteConfig remoteConfig) {
        // Goes through the same executor-based parsing as a server answer, so it does nothing
        // before init.
        requestHostUpgrade(remoteConfig);
    }

    /**
     * 从SDK Setting中获取当前品牌的靓号域名
     */
    private void initBrandHostFromSettings() {
        Context context = RiverSDKApplicationProxy.getContext();
        initBrandHost(SDKInformation.getInstance().getRiverSDKSettings(context).getBrandSLD(),
                SDKInformation.getInstance().getRiverSDKSettings(context).getBrandTLD());
    }

    /**
     * 获取HostDRManager单例对象
     */
    public static HostDRManager getInstance() {
        // Double-checked locking; the volatile field makes the fully built instance visible to
        // other threads.
        if (instance == null) {
            synchronized (HostDRManager.class) {
                if (instance == null) {
                    instance = new HostDRManager();
                }
            }
        }

        return instance;
    }

    /**
     * 多域名初始化
     *
     * @param hostConfig 分发域名配置
     */
    public void init(HostConfig hostConfig, String varSLD, String varTLD) {
        // Marked first so that methods reached from initHosts, such as getApiDomains or upgrade
        // handling, are not skipped.
        initialized = true;

        this.hostConfig = hostConfig;

        // The config fills the static tables; a non-empty stored table then replaces the config
        // hosts entirely rather than merging.
        hostConfig.loadHostLists(hostInfos, staticHosts);

        Map<String, HostInfo> storageHosts = hostStorage.loadApiHosts();
        if (storageHosts != null && storageHosts.size() > 0) {
            LogHelper.i(TAG, "init, use storage api hosts.");
            LogHelper.i(TAG, "storage api hosts:" + storageHosts.size());

            hostInfos.clear();
            hostInfos.putAll(storageHosts);
        }

        initHosts(varSLD, varTLD);
    }

    @Override
    public void addListener(HostChangeListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(HostChangeListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * 通知所有监听者域名变各
     */
    private void notifyHostChanged() {
        // Listeners receive the current availableHost, so the field must be assigned before this
        // is called.
        if (listeners.size() > 0) {
            for (HostChangeListener listener : listeners) {
                listener.onHostChanged(availableHost);
            }
        }
    }

    /**
     * 获取当前可用的API域名, 如果为空, 就先选取主域名并检测可用域名.
     *
     * @return 当前可用的sld
     */
    public String getSld() {
        // Lazy path for callers that arrive before any host is chosen: the main host is returned
        // at once, and the probe may replace it later.
        if (StringUtils.isEmpty(availableHost)) {
            LogHelper.i(TAG, "getSLD, choose availableHost.");
            synchronized (hostInfos) {
                availableHost = pickMainHost(hostInfos.values());
            }
            initBrandHostFromSettings();

            if (!useStaticHost) {
                // Passing false skips reporting the probed host, unlike the init path.
                chooseAvailableHost(hostInfos, false);
            }
        }

        return availableHost;
    }

    /**
     * 启动升级流程
     */
    public void requestUpgradeWithCurrentHost() {
        requestServerUpgrade(getSld());
    }

    /**
     * 获取默认的线程池
     */
    public ExecutorService getExecutor() {
        if (executor == null) {
            executor = TaskExecutor.getInstance().createExecutor();
        }

        return executor;
    }

    /**
     * 获取所有的API域名
     */
    public List<String> getApiDomains() {
        List<String> domains = new ArrayList<>();
        // Before init the config is unset, so an empty list is returned instead.
        if (!initialized) {
            return domains;
        }

        List<String> apiCodeArray = hostConfig.getApiSlds();
        for (String code : apiCodeArray) {
            if (StringUtils.isNotEmpty(code)) {
                // Each non-empty label is joined to the current host, so labels ["api", ""] with
                // host "x.y" give ["api.x.y"]; getSld may start host selection here.
                domains.add(code + "." + getSld());
            }
        }

        return domains;
    }

    /**
     * 获取所有的备用域名
     */
    public List<String> getBackupDomains() {
        List<String> domains = new ArrayList<>();
        if (!initialized) {
            return domains;
        }

        List<String> backupSlds = hostConfig.getBackupSlds();
        for (String code : backupSlds) {
            if (StringUtils.isNotEmpty(code)) {
                domains.add(code + "." + getSld());
            }
        }

        return domains;
    }

    /**
     * 初始化网址信息
     *
     * @param varSLD 品牌自营域名
     * @param varTLD 品牌自营顶级域名
     */
    private void initHosts(String varSLD, String varTLD) {
        synchronized (hostInfos) {
            // The main host is set before the brand host, because initBrandHost may override it
            // with a static host.
            availableHost = pickMainHost(hostInfos.values());
        }
        initBrandHost(varSLD, varTLD);

        // With a static host no probe runs, so listeners are told here; otherwise the probe
        // notifies only if it changes the host.
        if (!useStaticHost) {
            chooseAvailableHost(hostInfos, true);
        } else {
            notifyHostChanged();
        }
    }

    /**
     * 域名升级请求失败时，切换到其他可用域名重试
     */
    private void retryRequestServerUpgrade(String failedHost) {
        // The current host is preferred for the retry when it differs from the one that just
        // failed.
        if (StringUtils.isNotEmpty(availableHost) && !availableHost.equals(failedHost)) {
            LogHelper.i(TAG, "retryRequestServerUpgrade, switch and retry, availableHost:" + availableHost);
            requestServerUpgrade(availableHost);
            return;
        }

        synchronized (hostInfos) {
            for (String key : hostInfos.keySet()) {
                HostInfo info = hostInfos.get(key);
                if (key.equals(failedHost)) {
                    continue;
                }
                // Other hosts qualify only if they still count as available and allow upgrade
                // requests.
                if (info != null && info.isAvailable() && info.canUseHostUpgrae()) {
                    LogHelper.i(TAG, "retryRequestServerUpgrade, switch and retry, host:" + info.getHost());
                    requestServerUpgrade(info.getHost());
                }
            }
        }
    }

    private String pickMainHost(Collection<HostInfo> hosts) {
        // The first host flagged as main, in map iteration order, wins; an empty table or one with
        // no main flag falls back to the config default.
        if (hosts == null || hosts.size() == 0) {
            LogHelper.i(TAG, "getMainHost, API_HOSTS is empty, return default host.");
            return hostConfig.getDefaultHost();
        }
        for (HostInfo info : hosts) {
            if (info.isMainHost()) {
                LogHelper.i(TAG, "getMainHost, return setting main host.");
                return info.getHost();
            }
        }
        LogHelper.i(TAG, "getMainHost, not found setting main host, return default.");
        return hostConfig.getDefaultHost();
    }

    /**
     * 设置品牌自营域名
     */
    private void initBrandHost(String sld, String tld) {
        // The brand host is filled once: a stored value wins, and otherwise missing arguments fall
        // back to config, so sld null and tld "com" give defaultSld + ".com".
        if (StringUtils.isEmpty(brandHost)) {
            String host = hostStorage.loadBrandHost();
            if (StringUtils.isNotEmpty(host)) {
                brandHost = host;
                LogHelper.i(TAG, "initBrandHost, use storage brandHost, host:" + brandHost);
            } else {
                String brandTLD = tld;
                if (StringUtils.isEmpty(brandTLD)) {
                    brandTLD = hostConfig.getBrandTld();
                }

                String brandSLD = sld;
                if (StringUtils.isEmpty(brandSLD)) {
                    brandSLD = hostConfig.getDefaultSld();
                }

                brandHost = brandSLD + "." + brandTLD;
                LogHelper.i(TAG, "initBrandHost, use memory brandHost, host:" + brandHost);
            }
        }

        // This check runs on every call, including when the brand host was already set, so a brand
        // host listed as static always pins the API host to it and turns probing off.
        if (staticHosts.contains(brandHost)) {
            // SDK强制使用品牌自营域名作为API域名
            LogHelper.i(TAG, "initBrandHost, api will use static host, host:" + brandHost);
            useStaticHost = true;
            availableHost = brandHost;
        }
    }

    /**
     * 选取可用域名
     *
     * @param sync 是否上报选取到的域名
     */
    private void chooseAvailableHost(final Map<String, HostInfo> hosts, final boolean sync) {
        // Nothing is probed for an empty table, and availableHost keeps whatever pickMainHost
        // chose.
        if (hosts == null || hosts.size() == 0) {
            return;
        }
        LogHelper.i(TAG, "chooseAvailableHost.");
        Runnable chooseTask = new Runnable() {
            @Override
            public void run() {
                String host = chooseAvailableHostSync(hosts);

                // The table is persisted and listeners notified only when probing picks a
                // different host; reporting below happens whenever sync is set, changed or not.
                if (StringUtils.isNotEmpty(host) && !host.equals(availableHost)) {
                    availableHost = host;
                    synchronized (hosts) {
                        hostStorage.saveApiHosts(hosts.values());
                    }

                    notifyHostChanged();
                }

                if (sync) {
                    synchronized (hosts) {
                        HostReporter.reportAvailableHost(host, hosts.keySet());
                    }
                }
            }
        };

        // Probing does network checks, so it runs on the executor unless async work is disabled,
        // in which case it blocks the caller.
        if (TaskExecutor.isAsyncEnabled()) {
            getExecutor().execute(chooseTask);
        } else {
            chooseTask.run();
        }
    }

    /**
     * 按优先级检测域名是否可用
     *
     * @return 返回找到的可用域名，找不到时返回主域名或默认域名
     */
    private String chooseAvailableHostSync(Map<String, HostInfo> hosts) {
        List<HostInfo> hostInfoList;
        synchronized (hosts) {
            // Probing works on a snapshot so the lock is not held during network checks; HostInfo
            // objects are shared, so failure counts still land on the table entries.
            hostInfoList = new ArrayList<>(hosts.values());
        }
        Collections.sort(hostInfoList, new Comparator<HostInfo>() {
            @Override
            public int compare(HostInfo h1, HostInfo h2) {
                // Sorts by descending priority, so hosts with priorities 9, 6 and 3 are probed in
                // that order.
                return h2.getHostPriority() - h1.getHostPriority();
            }
        });

        String host = null;
        HostInfo main = null;
        for (HostInfo h : hostInfoList) {
            LogHelper.i(TAG, "chooseAvailableHostSync, h:" + h.toString());
            if (h.isMainHost()) {
                main = h;
            }

            // The probe targets the www form of each host; the first reachable host has its
            // failures reset and ends the search, while each unreachable host before it gains a
            // failure.
            if (isHostReachable("www." + h.getHost())) {
                h.resetFailedTimes();
                host = h.getHost();
                break;
            } else {
                h.incrementFailedTimes();
            }
        }

        if (StringUtils.isNotEmpty(host)) {
            LogHelper.i(TAG, "chooseAvailableHostSync, found available host:" + host);
        } else if (main != null) {
            main.resetFailedTimes();
            host = main.getHost();
            LogHelper.i(TAG, "chooseAvailableHostSync, no available host, use main host:" + host);
        } else {
            host = hostConfig.getDefaultHost();
            LogHelper.i(TAG, "chooseAvailableHostSync, no available host and main host, use default host:" + host);
            synchronized (hosts) {
                // The config default gets top priority 9 when it is in the table, so it is probed
                // first next time.
                if (hosts.get(host) != null) {
                    hosts.get(host).setHostPriority(9);
                    hosts.get(host).resetFailedTimes();
                }
            }
        }

        return host;
    }

    /**
     * 判断一个域名是否可用
     *
     * @param host 判断一个域名是否可用
     * @return true代表可用，否者为false
     */
    private boolean isHostReachable(String host) {
        return hostChecker.isReachable(host);
    }

    /**
     * 通过指定域名请求域名升级，失败时切换域名重试
     */
    private void requestServerUpgrade(final String host) {
        // A success records the status and feeds the answer into upgrade parsing; a failure
        // records the status and moves to retry selection.
        hostConfig.requestHosts(host, new ResponseCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                markUpgradeStatus(host, true);
                requestHostUpgrade(response);
            }

            @Override
            public void callbackError(String error) {
                markUpgradeStatus(host, false);
                retryRequestServerUpgrade(host);
            }
        });
    }

    private void markUpgradeStatus(String host, boolean success) {
        synchronized (hostInfos) {
            // Stops at the first key equal to the host; hosts missing from the table are ignored.
            for (String oldHost : hostInfos.keySet()) {
                HostInfo info = hostInfos.get(oldHost);
                if (host.equals(oldHost) && info != null) {
                    info.markHostUpgraeStatus(success);
                    return;
                }
            }
        }
    }

    /**
     * 拼接一个跳转的地址
     *
     * @param domainFunction 域名功能业务
     */
    public String buildBaseUrl(int domainFunction) {
        String sld;
        if (hostConfig.usesBrandHost(domainFunction, "")) {
            sld = getBrandHost();
        } else {
            sld = getSld();
        }
        String label = hostConfig.getDomainLabel(domainFunction);
        return toServerUrl("https://" + label + "." + sld + "/");
    }

    /**
     * 获取落地页使用的品牌自营域名
     */
    public String getBrandHost() {
        if (StringUtils.isEmpty(brandHost)) {
            initBrandHostFromSettings();
        }

        return brandHost;
    }

    /**
     * 拼接指定功能业务和路径的完整地址
     */
    public String buildUrl(int domainFunction, String apiPath) {
        String sld;
        if (hostConfig.usesBrandHost(domainFunction, apiPath)) {
            sld = getBrandHost();
            LogHelper.i(TAG, "getURL, domainFunction:" + domainFunction + " path:" + apiPath + " return brand host, sld:" + sld);
        } else {
            sld = getSld();
            LogHelper.i(TAG, "getURL, domainFunction:" + domainFunction + " path:" + apiPath + " return api host, sld:" + sld);
        }

        String label = hostConfig.getDomainLabel(domainFunction);
        String baseUrl = "https://" + label + "." + sld + "/";
        return toServerUrl(baseUrl + apiPath);
    }

    /**
     * 拼接指定域名的的地址
     *
     * @param domainFunction 域名功能业务
     */
    public String buildUrlForSld(String sld, int domainFunction, String apiPath) {
        // Uses the caller's host as is, skipping the brand-or-API choice and host selection.
        String label = hostConfig.getDomainLabel(domainFunction);
        String baseUrl = "https://" + label + "." + sld + "/";
        return toServerUrl(baseUrl + apiPath);
    }

    /**
     * 解析域名升级接口返回的数据，保存更新
     *
     * @param request 域名升级接口返回的数据
     */
    @Override
    public <T> void requestHostUpgrade(final T request) {
        if (!initialized) {
            return;
        }
        if (request == null) {
            return;
        }

        Runnable requestTask = new Runnable() {
            @Override
            public void run() {
                LogHelper.i(TAG, "hostUpgrade.");
                // The request object is handed to the upgrader as is, whether it is a server JSON
                // answer or a remote config; a null or empty result leaves everything unchanged.
                List<HostInfo> newHosts = hostUpgrader.upgrade(request, hostConfig.getUpgradeParams());

                if (newHosts == null || newHosts.size() <= 0) {
                    return;
                }

                LogHelper.i(TAG, "hostUpgrade success.");
                Map<String, HostInfo> hosts = new ArrayMap<>();
                String brandHost = "";

                for (HostInfo info : newHosts) {
                    LogHelper.i(TAG, "hostUpgrade new host:" + info.toString());
                    if (!info.isValidHost()) {
                        // 丢弃本地无配置的域名
                        continue;
                    }
                    // An entry with priority -1 is taken as the brand host; if there are several,
                    // the last one wins.
                    if (info.getHostPriority() == -1) {
                        brandHost = info.getHost();
                    } else {
                        // Duplicate hosts keep the entry with the strictly higher priority, so on
                        // a tie the first one seen stays.
                        if (hosts.containsKey(info.getHost())) {
                            HostInfo oldInfo = hosts.get(info.getHost());
                            if (info.getHostPriority() > oldInfo.getHostPriority()) {
                                hosts.put(info.getHost(), info);
                            }
                        } else {
                            hosts.put(info.getHost(), info);
                        }
                    }
                }

                upgradeHost(brandHost, hosts);
            }
        };

        // Always queued on the executor, regardless of the async flag used for probing.
        getExecutor().execute(requestTask);
    }

    /**
     * 升级host列表
     */
    private void upgradeHost(String varBrandHost, Map<String, HostInfo> hosts) {
        // A new brand host is persisted and reported with priority -1. initBrandHostFromSettings
        // then only re-runs the static-host check, because brandHost is no longer empty.
        if (StringUtils.isNotEmpty(varBrandHost) && !varBrandHost.equals(brandHost)) {
            LogHelper.i(TAG, "upgradeHost, success, new brand host:" + varBrandHost);
            brandHost = varBrandHost;
            hostStorage.saveBrandHost(brandHost);

            HostReporter.reportHostUpgrade(-1, varBrandHost);
            initBrandHostFromSettings();
        }

        if (hosts != null && hosts.size() > 0) {
            LogHelper.i(TAG, "upgradeHost success, upgrade api hosts.");
            LogHelper.i(TAG, "upgradeHost, new api hosts:" + StringUtils.toDisplayString(hosts));

            // The new hosts are stored even when a static host is in use; in that case the
            // in-memory table is left alone until a later init loads them from storage.
            hostStorage.saveApiHosts(hosts.values());
            for (HostInfo h : hosts.values()) {
                HostReporter.reportHostUpgrade(h.getHostPriority(), h.getHost());
            }

            if (!useStaticHost) {
                // Probing runs synchronously here because this code is already on the executor;
                // the new map is probed before it replaces the shared table.
                String newHost = chooseAvailableHostSync(hosts);

                synchronized (hostInfos) {
                    hostInfos.clear();
                    hostInfos.putAll(hosts);
                }
                if (StringUtils.isNotEmpty(newHost) && !newHost.equals(availableHost)) {
                    availableHost = newHost;
                    notifyHostChanged();
                }
            }
        }
    }

    /**
     * 记录域名是否可用
     *
     * @param requestResult 域名请求结果
     */
    public void recordRequestResult(HostRequestResult requestResult) {
        if (!initialized) {
            return;
        }

        // Results are ignored before init, while a static host is pinned, when no sld is given,
        // when the sld equals the request host, or when the sld is not in the table.
        String sld = requestResult.getSld();
        LogHelper.w(TAG, "recordHost sld:" + StringUtils.toDisplayString((Object) sld));

        if (useStaticHost) {
            LogHelper.d(TAG, "recordHost use static host.");
            return;
        }

        if (sld == null || sld.equals(requestResult.getRequestHost())) {
            return;
        }

        // The lock also covers switchHostIfNeeded, which reads and iterates the table without
        // taking it itself.
        synchronized (hostInfos) {
            if (!hostInfos.containsKey(sld)) {
                return;
            }

            if (requestResult.isSuccess()) {
                LogHelper.i(TAG, "recordHost, " + sld + " request success, reset faildTimes.");
                hostInfos.get(sld).resetFailedTimes();
            } else {
                String host = switchHostIfNeeded(sld);
                // Assigned even when no switch happens, since the callee then returns the failed
                // or current host.
                availableHost = host;
            }
        }
    }

    /**
     * 如果需要，就切换到可用域名
     *
     * @param failedHost 请求失败的域名信息, 可能是请求超时, 也可能是任意http错误
     */
    private String switchHostIfNeeded(String failedHost) {
        LogHelper.i(TAG, "switchHostIfNeed, failedHost:" + failedHost);
        // The caller holds the hostInfos lock. An unknown host is returned unchanged without
        // counting a failure.
        HostInfo failedInfo = hostInfos.get(failedHost);

        if (failedInfo == null) {
            LogHelper.w(TAG, "switchHostIfNeed, no available new host.");
            return failedHost;
        }

        failedInfo.incrementFailedTimes();
        LogHelper.i(TAG, "switchHostIfNeed, failedTime:" + failedInfo.getFailedTimes());
        // The HostInfo decides availability from its failure count, so a host is kept until that
        // count crosses its limit.
        if (failedInfo.isAvailable()) {
            //还没满最大失败次数
            return failedHost;
        }

        //满了最大失败次数
        //当前域名恰好不是失败的失败域名
        if (StringUtils.isNotEmpty(availableHost) && !availableHost.equals(failedHost)) {
            LogHelper.i(TAG, "switchHostIfNeed, use current availableHost.");
            return availableHost;
        }
        //当前域名和失败的域名相同, 或者当前域名为空
        //遍历找一个可用的新域名
        LogHelper.i(TAG, "switchHostIfNeed, switch next.");
        for (String host : hostInfos.keySet()) {
            HostInfo info = hostInfos.get(host);
            if (host.equals(failedHost)) {
                continue;
            }
            // The first other available host in map order is promoted to priority 9 and the failed
            // host is demoted to 6, so the next probe order follows the switch; the change is
            // persisted and reported, and listeners are notified.
            if (info != null && info.isAvailable()) {
                //找到了一个新域名
                LogHelper.i(TAG, "switchHostIfNeed, switch next success, new host:" + info.getHost());
                info.setHostPriority(9);
                failedInfo.setHostPriority(6);
                hostStorage.saveApiHosts(hostInfos.values());

                HostReporter.reportSwitch(host, failedHost, failedInfo.getFailedTimes());
                availableHost = host;
                notifyHostChanged();
                return host;
            }
        }
        LogHelper.w(TAG, "switchHostIfNeed, no available new host.");
        return failedHost;
    }

    @Override
    public String replaceWebLink2BrandHost(String url) {
        if (!initialized) {
            return url;
        }

        // A URL with no host, such as a relative path, is returned unchanged.
        Uri uri = Uri.parse(url);
        if (uri.getHost() == null) {
            return url;
        }

        String originSld = HostParser.parseSld(uri.getHost());
        // The label is the host minus its sld suffix; if the parser gives "other.y" for
        // "m.other.y", the label is "m".
        String label = uri.getHost().replace("." + originSld, "");
        String path = uri.getPath();

        int function = hostConfig.getFunctionIndex(label);
        // The link is rewritten only when its function and path call for the brand host, the host
        // has a label in front of the sld, and the sld is not already the brand host.
        if (hostConfig.usesBrandHost(function, path) &&
                !originSld.equals(uri.getHost()) &&
                !originSld.equals(brandHost)) {
            LogHelper.i(TAG, "replaceWebLink2BrandHost sld:" + originSld + " brandSld:" + brandHost);
            url = url.replaceFirst(originSld, brandHost);
            LogHelper.i(TAG, "replaceWebLink2BrandHost replace url:" + url);
        }

        return url;
    }
}
