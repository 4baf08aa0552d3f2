package com.lanrato.riversdk.router;

import com.lanrato.riversdk.routemeta.ComponentRoute;
import com.lanrato.riversdk.routing.RouteRegistry;

/**
 * Finds the component that serves a route path ("/googleplay/credential_auth"). Routes are
 * registered by path and class name; the component is made on first use. A path with no route, or
 * whose class is not in this build, gives null. The routes are kept in RouteRegistry.routes.
 */
public class ComponentRouter {

    private static final ComponentRouter INSTANCE = new ComponentRouter();

    private ComponentRouter() {
        // The platform components of this build.
        register("/googleplay/credential_auth",
                "com.lanrato.riversdk.functions.googleplay.handler.GoogleCredentialAuthHandler");
    }

    public static ComponentRouter getInstance() {
        return INSTANCE;
    }

    public void register(String path, String className) {
        RouteRegistry.routes.put(path, new ComponentRoute(path, className));
    }

    public ComponentRoute getRoute(String path) {
        return path == null ? null : RouteRegistry.routes.get(path);
    }

    public Postcard build(String path) {
        return new Postcard(getRoute(path));
    }

    /** A looked-up route, ready to give its component. */
    public static class Postcard {
        private final ComponentRoute route;

        Postcard(ComponentRoute route) {
            this.route = route;
        }

        /** The route's component, or null when there is none. */
        public Object navigation() {
            return route == null ? null : route.getComponent();
        }
    }
}
