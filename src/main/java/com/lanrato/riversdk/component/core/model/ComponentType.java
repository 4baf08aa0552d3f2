package com.lanrato.riversdk.component.core.model;

/**
 * The kinds of platform component: each has its own handlers and routes.
 */
public enum ComponentType {
    PURCHASE,
    SOCIAL,
    AUTH
}
