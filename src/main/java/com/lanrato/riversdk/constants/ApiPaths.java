package com.lanrato.riversdk.constants;

/**
 * Marks the classes that build the SDK's API URLs (the paths themselves live in DomainUrls).
 */
public interface ApiPaths {
}
