package com.lanrato.riversdk.router.template;

/**
 * A group of routes, kept by class in RouteRegistry.routeGroups. This build keeps no groups.
 */
public interface IRouteGroup {
}
