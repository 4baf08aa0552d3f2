/*
 * Process-wide routing table held in public static maps that any code can read or change. clear
 * empties all four maps, including the deprecated group and legacy maps. It does not replace the
 * map objects, so existing references to them stay valid.
 */
package com.lanrato.riversdk.routing;

import com.lanrato.riversdk.routemeta.ComponentRoute;
import com.lanrato.riversdk.router.template.IRouteGroup;
import com.lanrato.riversdk.router.template.IServices;

import java.util.HashMap;
import java.util.Map;

/**
 * store the routing table
 *
 */
public class RouteRegistry {

    public static Map<String, ComponentRoute> routes    = new HashMap<>();

    @Deprecated
    public static Map<String, Class<? extends IRouteGroup>> routeGroups  = new HashMap<>();

    public static Map<Class, IServices>   services  = new HashMap<>();

    @Deprecated
    public static Map<String, ComponentRoute> legacyRoutes = new HashMap<>();


    /**
     * Clear the routing table
     */
    public static void clear() {
        routes.clear();
        routeGroups.clear();
        services.clear();
        legacyRoutes.clear();
    }

}
