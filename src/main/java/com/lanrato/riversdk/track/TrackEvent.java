package com.lanrato.riversdk.track;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 方法上的埋点事件
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface TrackEvent {

    /**
     * 事件码
     * */
    String key() default "";

    /**
     * 事件名称
     * */
    String eventName() default "";

    /**
     * json字符串，记录当前方法中的除了约束定义的属性外，也可以记录子方法的属性，或者是其他上下文
     * */
    String properities() default "{}";
}
