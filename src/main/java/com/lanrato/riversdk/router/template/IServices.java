package com.lanrato.riversdk.router.template;

/**
 * A service reached through the router, kept by its class in RouteRegistry.services.
 */
public interface IServices {
}
