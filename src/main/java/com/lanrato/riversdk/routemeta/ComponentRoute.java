package com.lanrato.riversdk.routemeta;

/**
 * One route of the component router: its path, the class that serves it and, once made, the
 * component itself.
 */
public class ComponentRoute {

    private final String path;
    private final String className;
    private Object component;

    public ComponentRoute(String path, String className) {
        this.path = path;
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    /** The component, made once with the class's no-argument constructor; null if it cannot be. */
    public synchronized Object getComponent() {
        if (component == null) {
            try {
                component = Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | LinkageError e) {
                return null;
            }
        }
        return component;
    }
}
