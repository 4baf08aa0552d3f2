package com.lanrato.riversdk.routing;

import com.lanrato.riversdk.routemeta.ComponentRoute;

/**
 * interface for observing changes in the status of the routing table
 *
 */
public interface RouteObserver {
    /**
     * add a group route entry
     *
     * @param routeMeta the metadata instance associated with the group route
     */
    void addRouteGroup(ComponentRoute routeMeta);

    /**
     * remove a route group
     *
     * @param routeGroup the route group name
     */
    void removeRouteGroup(String routeGroup);

    /**
     * add a service entry
     *
     * @param routeMeta the metadata instance associated with the service
     */
    void addService(ComponentRoute routeMeta);

    /**
     * remove a service entry
     *
     * @param routeMeta the metadata instance associated with the service
     */
    void removeService(ComponentRoute routeMeta);
}
