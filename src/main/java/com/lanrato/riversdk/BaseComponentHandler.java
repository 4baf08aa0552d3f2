/*
 * Resolves and caches one component handler per platform for three component kinds (purchase,
 * social and auth), and checks that a platform is both configured and has a loadable component.
 * Static route tables map each platform to a router path. getHandler looks that path up through
 * ComponentRouter, takes the component from the returned route and caches it in the static handler
 * map for its kind. ComponentChecker binds the route, handler and config maps of one kind; checked
 * validates the config first and then calls checkedJar, which reuses or loads the handler.
 */
package com.lanrato.riversdk;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.ComponentType;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.component.core.model.PlatformInfo.PlatformConfig;
import com.lanrato.riversdk.component.handler.ComponentHandler;
import com.lanrato.riversdk.router.ComponentRouter;
import com.lanrato.riversdk.routemeta.ComponentRoute;
import com.lanrato.riversdk.StringUtils;

import java.util.HashMap;
import java.util.Map;

/***
 * 组件JAR加载初步
 */
public class BaseComponentHandler {
    private static final String TAG = "RiverComponentHandler";

    /**
     * Handler caches, filled lazily by getHandler. Being static, they are shared by every
     * instance, subclass and checker of the same kind.
     */
    protected static final Map<Platform, ComponentHandler> authHandlers = new HashMap<>();
    protected static final Map<Platform, String> authRoutes                = new HashMap<>();
    protected static final Map<Platform, ComponentHandler> socialHandlers = new HashMap<>();
    protected static final Map<Platform, String> socialRoutes             = new HashMap<>();
    protected static final Map<Platform, ComponentHandler> purchaseHandlers = new HashMap<>();
    protected static final Map<Platform, String> purchaseRoutes             = new HashMap<>();

    static {

        // A platform missing from a table has no component of that kind, so getHandler returns
        // null for it. For example, ONESTORE has only a purchase route, so an AUTH lookup for it
        // yields null.
        socialRoutes.put(Platform.NAVER, "/naver/social");
        authRoutes.put(Platform.NAVER,   "/naver/auth");

        purchaseRoutes.put(Platform.GOOGLEPLAY, "/googleplay/purchasev9");
        authRoutes.put(Platform.GOOGLEPLAY,"/googleplay/auth");

        purchaseRoutes.put(Platform.ONESTORE,   "/onestore/purchase");

        purchaseRoutes.put(Platform.AMAZON,     "/amazon/purchase");

        authRoutes.put(Platform.TWITTER,        "/twitter/auth");

        authRoutes.put(Platform.HUAWEI,         "/huawei/auth");
        purchaseRoutes.put(Platform.HUAWEI,     "/huawei/purchase");

        authRoutes.put(Platform.FACEBOOK,       "/facebook/auth");
        socialRoutes.put(Platform.FACEBOOK,     "/facebook/social");

        socialRoutes.put(Platform.LINE,         "/line/social");
        authRoutes.put(Platform.LINE,           "/line/auth");
        socialRoutes.put(Platform.KAKAO,        "/kakao/social");
        socialRoutes.put(Platform.TWITTER,      "/twitter/social");

        purchaseRoutes.put(Platform.DMM,        "/dmm/purchase");
        authRoutes.put(Platform.DMM,            "/dmm/auth");

        authRoutes.put(Platform.VK,             "/vk/auth");

        purchaseRoutes.put(Platform.SAMSUNG,    "/samsung/purchase");
        authRoutes.put(Platform.GOOGLE_PLAY_GAME, "/pgs/auth");
        authRoutes.put(Platform.GOOGLE_CREDENTIAL, "/googleplay/credential_auth");
    }

    /**
     * get handlers by type
     *
     * @param type Type
     * @return handlers
     */
    protected static Map<Platform, ComponentHandler> getHandlerMap(ComponentType type) {
        // Callers must pass PURCHASE, SOCIAL or AUTH. Any other type returns null, and a checker
        // built from it has no handler map to look in.
        switch (type) {
            case PURCHASE:
                return purchaseHandlers;
            case SOCIAL:
                return socialHandlers;
            case AUTH:
                return authHandlers;
            default:
                return null;
        }
    }

    /**
     * get configs by type
     *
     * @param type Type
     * @return configs
     */
    protected static Map<Platform, PlatformConfig> getConfigMap(ComponentType type) {
        // Only PURCHASE has its own config table. SOCIAL, AUTH and every other type share
        // platformConfigs, so one platform entry decides both its auth and social checks.
        switch (type) {
            case PURCHASE:
                return PlatformInfo.purchaseConfigs;
            default:
                return PlatformInfo.platformConfigs;// 其他功能，共用
        }
    }

    /**
     * get router path by type
     *
     * @param type Type
     * @return routes
     */
    protected static Map<Platform, String> getRouteMap(ComponentType type) {
        switch (type) {
            case PURCHASE:
                return purchaseRoutes;
            case SOCIAL:
                return socialRoutes;
            case AUTH:
                return authRoutes;
            default:
                return null;
        }
    }

    /**
     * Created on the first getChecker call. Later calls return this same instance whatever type
     * they pass, so only the first type takes effect.
     */
    protected ComponentChecker checker;

    protected ComponentChecker getChecker(ComponentType type) {

        if (null == checker) {
            checker = new ComponentChecker(type);
        }

        return checker;
    }

    /**
     * 获取组件实例
     *
     * @param platform      Platform
     * @param handlers      cached
     * @param componentRoutes routes
     * @return ComponentHandler
     */
    protected static ComponentHandler getHandler(Platform platform,
                                                 Map<Platform, ComponentHandler> handlers,
                                                 Map<Platform, String> componentRoutes) {

        // Only non-null handlers are ever stored, so a cache hit always returns a usable handler.
        if (handlers.containsKey(platform)) {
            return handlers.get(platform);
        } else {
            String route = componentRoutes.get(platform);

            // A platform with no route in this table returns null before the router is consulted.
            if (StringUtils.isEmpty(route)) {
                return null;
            }
            ComponentRoute componentRoute = ComponentRouter.getInstance().getRoute(route);

            if (null == componentRoute) {
                return null;
            }
            // A null route or null component is not cached, so the next call for the platform asks
            // the router again.
            Object componentHandler = componentRoute.getComponent();

            if (null != componentHandler) {
                handlers.put(platform, (ComponentHandler) componentHandler);
                return (ComponentHandler) componentHandler;
            }
        }

        return null;
    }

    /***
     * JAR && configs 状态检测
     */
    public static class ComponentChecker {
        /**
         * Captured once at construction. handlers is the shared static map itself, so handlers
         * loaded through a checker also fill the class-wide cache.
         */
        private Map<Platform, String> routes;
        private Map<Platform, ComponentHandler> handlers;
        private Map<Platform, PlatformConfig> configs;

        public ComponentChecker(ComponentType type) {
            this.routes = getRouteMap(type);
            this.handlers = getHandlerMap(type);
            this.configs = getConfigMap(type);
        }

        /***
         * 检测并 是否 配置
         *
         * @param platform 平台
         * @return 是否OK
         */
        public boolean checked(Platform platform) {
            // Locks on the checker so that concurrent checks through one instance run one at a
            // time. Calling checkedJar directly does not take this lock.
            synchronized (this) {

                if (null == platform) {
                    return false;
                }

                // A missing config, or one that reports it is not configured, fails before any
                // component is loaded, and the failure is logged as a request to configure the
                // platform.
                if (null == configs.get(platform) || !configs.get(platform).isConfigured()) {
                    LogHelper.e(TAG, "请配置 " + platform + " 参数!!");
                    return false;
                }

                return checkedJar(platform);
            }
        }

        /**
         * 加载组件，返回是否处于可用状态
         *
         * @param platform Platform
         * @return true 已配置 且 JAR 正常加载
         */
        public boolean checkedJar(Platform platform) {
            ComponentHandler handler = null;

            if (handlers.containsKey(platform)) { //cached
                handler = handlers.get(platform);
            } else {
                // 加载
                handler = getHandler(platform, handlers, routes);
            }

            // Null covers three cases: no route, no router entry, or a route with no component.
            // All three are logged as the component JAR not being found.
            if (null == handler) {
                LogHelper.e(TAG, "未找到 " + platform + " 的JAR包！");
                return false;
            }

            return true;
        }
    }
}
