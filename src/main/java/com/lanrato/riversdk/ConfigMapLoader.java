/*
 * Creates objects and reads fields by reflection, starting from a class name or a Class object.
 * Each method is static and works alone: it resolves the class with Class.forName or takes it as
 * given, looks up a constructor or field, and opens access where needed. Most failures are logged
 * and turned into null, an empty map or a partial map instead of being thrown. makeAccessible is
 * the shared helper that loadConstantMap uses to open non-public fields; the other methods call
 * setAccessible themselves.
 */
package com.lanrato.riversdk;

import com.lanrato.riversdk.common.log.LogHelper;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class ConfigMapLoader {

    /**
     * Log tag passed to every log call in this class.
     */
    public static final String TAG = "ReflectUtil";

    /**
     * 通过配置获取对应的对象
     *
     * @param classPath
     * @return 待加载的类
     */
    public static Object getObject(String classPath, Class<?>[] paramType, Object [] param) {
        // Resolves classPath with Class.forName, then finds the public constructor whose parameter
        // types match paramType exactly and invokes it with param, e.g. {Context.class} with
        // {ctx}. Any of the caught reflective failures is logged and yields null, as does an empty
        // path.
        LogHelper.i(TAG, "getObject classPath = " + classPath + " type length = " + paramType.length + " params length = " + param.length);

        Object object = null;
        if (StringUtils.isEmpty(classPath)) {
            return null;
        }

        try {
            Class<?> classObject = Class.forName(classPath);
            Constructor<?> constructor = classObject.getConstructor(paramType);
            // getConstructor only finds public constructors, so setAccessible here matters only
            // when the class itself is not public.
            constructor.setAccessible(true);
            // An exception thrown inside the constructor arrives wrapped as
            // InvocationTargetException and is logged below.
            object = constructor.newInstance(param);
            return object;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getObject ClassNotFoundException:" + e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getObject NoSuchMethodException:" + e);
        } catch (InstantiationException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getObject InstantiationException:" + e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getObject IllegalAccessException:" + e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getObject InvocationTargetException:" + e);
        }

        return null;
    }

    public static Object getObject(String classPath) {
        // Instantiates through the no-argument constructor. Returns null for an empty path, an
        // unknown class, or an access or instantiation failure.
        LogHelper.i(TAG, "getObject classPath = " + classPath);

        Object object = null;
        if (StringUtils.isEmpty(classPath)) {
            return null;
        }

        try {
            Class<?> classObject = Class.forName(classPath);
            // Class.newInstance passes on whatever the constructor throws without wrapping it, so
            // such exceptions are not caught by the handlers below.
            object = classObject.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getObject ClassNotFoundException:", e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getObject IllegalAccessException:", e);
        } catch (InstantiationException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getObject InstantiationException:", e);
        }
        return object;
    }

    /**
     * 初始化对象
     *
     * @param clazz
     * @param paramType 参数的类型
     * @param param 需要传入的参数
     *
     * @return 实例化的对象
     */
    public static Object getObject(Class clazz, Class<?>[] paramType, Object [] param) {
        // Same as the string overload, but the class is already resolved so no
        // ClassNotFoundException can occur. Returns null when no public constructor matches
        // paramType exactly or the call fails.
        LogHelper.i(TAG, "getObject clazz = " + clazz.getCanonicalName() + " type length = " + paramType.length + " params length = " + param.length);

        try {
            Constructor<?> constructor = clazz.getConstructor(paramType);
            constructor.setAccessible(true);
            Object object = constructor.newInstance(param);
            return object;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getObject NoSuchMethodException:" + e);
        } catch (InstantiationException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getObject InstantiationException:" + e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getObject IllegalAccessException:" + e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getObject InvocationTargetException:" + e);
        }

        return null;
    }

    /**
     * 获取类的构造函数
     *
     * @param clazz
     * @param paramType 需要传入的参数类型
     * @return
     */
    public static Constructor getConstructor(Class clazz, Class<?>[] paramType) {
        // Unlike getObject, this uses getDeclaredConstructor, so private and package-private
        // constructors declared on clazz are found, and setAccessible makes them callable. Returns
        // null when none matches.
        LogHelper.i(TAG, "getConstructor clazz = " + clazz.getCanonicalName());
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor(paramType);
            constructor.setAccessible(true);
            return constructor;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getConstructor NoSuchMethodException:" + e);
        }

        return null;
    }

    /**
     * 直接通过类名获取静态字段的值
     *
     * @param clazzPath 类的完全限定名称
     * @param fieldName 需要获取的字段名（加载项目已包括的jar中的类）
     * @return 对应字段的值
     */
    public static String getStaticFieldValue(String clazzPath, String fieldName) {
        // Reads a static field declared directly on the named class; getDeclaredField does not
        // search superclasses, so an inherited field fails and gives null.
        LogHelper.i(TAG, "reflectGetStaticValue clazzPath = " + clazzPath + " fieldName=" + fieldName);
        String value = null;

        if (StringUtils.isEmpty(clazzPath)) {
            return null;
        }
        try {
            Class<?> clazz = Class.forName(clazzPath);
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            // field.get(null) reads the static value. String.valueOf turns a null field value into
            // the text "null", so a null result from this method means the path was empty or the
            // lookup failed.
            value = String.valueOf(field.get(null));
        } catch (NoSuchFieldException | ClassNotFoundException | IllegalAccessException
            | IllegalArgumentException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "reflectGetStaticValue error", e);
        }
        return value;
    }

    /**
     * 获取非静态的字段的值
     *
     * @param clazz 含字段的类对象
     * @param fieldName 需要获取的字段名（加载项目已包括的jar中的类）
     * @return 对应字段的值
     */
    public static Object getFieldValue(Object clazz, String fieldName) {
        Object value = null;
        // The argument is the object itself. Only fields declared on its runtime class are
        // searched, so a field declared in a superclass fails and returns null.
        LogHelper.i(TAG, "reflectGetValue clazz = " + clazz.getClass().getCanonicalName() + " fieldName=" + fieldName);
        try {
            Class classObject = clazz.getClass();
            Field field = classObject.getDeclaredField(fieldName);
            field.setAccessible(true);
            value = field.get(clazz);
        } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "reflectGetValue error", e);
        }
        return value;
    }

    /**
     * 获取对应类中的所有静态字段与值（不考虑嵌套类的属性值）
     *
     * @param clazzPath 需要获取的类名完全限定名
     * @return 对应类所有字段与对应值构成的Map，出错时返回null
     */
    public static HashMap<String, Object> getAllFieldAndValue(String clazzPath) {
        // Reads every declared field with field.get(null) and no setAccessible. One instance field
        // or one inaccessible field throws, and the catch then replaces the whole map with null.
        // An empty path also returns null.
        LogHelper.e(TAG, "getAllFieldAndValue clazzPath = " + clazzPath);
        HashMap<String, Object> fieldAndValueMap = new HashMap<>();

        if (StringUtils.isEmpty(clazzPath)) {
            return null;
        }

        try {
            Class<?> clazz = Class.forName(clazzPath);
            for (Field field : clazz.getDeclaredFields()) {
                String fieldName = field.getName();
                Object fieldValue = field.get(null);
                LogHelper.w(TAG, "fieldName = " + fieldName + " fieldValue = " + fieldValue);
                fieldAndValueMap.put(fieldName, fieldValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
            fieldAndValueMap = null;
            LogHelper.e(TAG, "getAllFileldAndValue error:", e);
        }
        return fieldAndValueMap;
    }

    /**
     * The class's static String constants, name to value (e.g. the SDK config keys and the
     * resource names they stand for); empty when the class cannot be read.
     */
    public static Map<String, String> loadConstantMap(String clazzPath) {
        // Unlike getAllFieldAndValue, this never returns null. An empty path or an unreadable
        // class gives an empty map, and an exception part-way keeps the entries already added.
        Map<String, String> constants = new HashMap<>();
        if (StringUtils.isEmpty(clazzPath)) {
            return constants;
        }
        try {
            Class<?> clazz = Class.forName(clazzPath);
            for (Field field : clazz.getDeclaredFields()) {
                // Only static fields whose type is exactly String are taken, so get(null) is never
                // called on an instance field.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                    Object value = makeAccessible(field).get(null);
                    // Null-valued constants are left out, so containsKey is true only for
                    // constants that hold a value.
                    if (value != null) {
                        constants.put(field.getName(), (String) value);
                    }
                }
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "loadConstantMap error:", e);
        }
        return constants;
    }

    /**
     * Forcibly set a AccessibleObject as accessible, unless it is a public member
     * declared in a public class.
     */
    public static <T extends AccessibleObject> T makeAccessible(T reflectionObject) {
        // A null input returns null and nothing is changed.
        if (reflectionObject == null) {
            return null;
        }

        // Public members of public classes are returned unchanged
        if (reflectionObject instanceof Member) {
            Member member = (Member) reflectionObject;
            // A public member of a public class is already reachable, so setAccessible is skipped.
            // A private static field, or a public field of a package-private class, goes on to be
            // opened below.
            if (Modifier.isPublic(member.getModifiers()) && Modifier
                .isPublic(member.getDeclaringClass().getModifiers())) {
                return reflectionObject;
            }
        }

        if (!reflectionObject.isAccessible()) {
            reflectionObject.setAccessible(true);
        }

        return reflectionObject;
    }
}
