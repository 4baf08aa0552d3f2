/*
 * Holds mutable OkHttp client settings for a client builder to read. These are three timeouts that
 * default to 10, cookie and debug flags, application and network interceptor lists, an optional
 * Dns and an optional EventListener.Factory. Setters replace single values or whole lists, while
 * the add methods append to the current lists.
 */
package com.lanrato.riversdk.http;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;
import okhttp3.EventListener;
import okhttp3.Interceptor;

/**
 * HttpConfig
 */

public class HttpConfig {

    //连接超时
    public static final int DEFAULT_CONNECT_TIMEOUT = 10;
    //读超时
    public static final int DEFAULT_READ_TIMEOUT = 10;
    //写超时
    public static final int DEFAULT_WRITE_TIMEOUT = 10;

    private boolean cookieEnabled = false;//是否是cookie
    private boolean debug = false;//是否是debug模式
    private int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
    private int readTimeout = DEFAULT_READ_TIMEOUT;
    private int writeTimeout = DEFAULT_WRITE_TIMEOUT;
    /**
     * Getters return these live lists, so changes made through a returned list, or to a list
     * passed to a setter, show up in the config. Setting a list to null makes later add calls
     * throw NullPointerException.
     */
    private List<Interceptor> interceptors = new ArrayList<>();
    private List<Interceptor> netInterceptors = new ArrayList<>();
    /**
     * Both this field and dns stay null until their setters are called.
     */
    private EventListener.Factory eventListenerFactory;

    private Dns dns;

    public void setCookieEnabled(boolean isSetCookie) {
        cookieEnabled = isSetCookie;
    }

    public void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public void setWriteTimeout(int writeTimeout) {
        this.writeTimeout = writeTimeout;
    }

    public List<Interceptor> getInterceptors() {
        return interceptors;
    }

    public List<Interceptor> getNetInterceptors() {
        return netInterceptors;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getWriteTimeout() {
        return writeTimeout;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isCookieEnabled() {
        return cookieEnabled;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setInterceptors(List<Interceptor> interceptors) {
        this.interceptors = interceptors;
    }

    public void setNetInterceptors(List<Interceptor> netInterceptors) {
        this.netInterceptors = netInterceptors;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public Dns getDns() {
        return dns;
    }

    public EventListener.Factory getEventListenerFactory() {
        return eventListenerFactory;
    }

    public void setDns(Dns dns) {
        this.dns = dns;
    }

    /**
     * Appends one interceptor after those already present, so insertion order is kept.
     */
    public void addNetInterceptor(Interceptor interceptor) {
        netInterceptors.add(interceptor);
    }

    public void addInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
    }

    /**
     * Appends every element of the given list after the existing network interceptors, keeping
     * their order.
     */
    public void addNetInterceptors(List list) {
        netInterceptors.addAll(list);
    }

    public void addInterceptors(List list) {
        interceptors.addAll(list);
    }

    public void setEventListenerFactory(EventListener.Factory eventListenerFactory) {
        this.eventListenerFactory = eventListenerFactory;
    }
}
