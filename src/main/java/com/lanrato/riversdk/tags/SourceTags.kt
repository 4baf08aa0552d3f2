package com.lanrato.riversdk.tags

import androidx.annotation.StringDef
import kotlin.annotation.AnnotationRetention

/**
 * <annotation-def>
 * 参考{@link androidx.annotation.IntDef}写的一个TagDef注解,该注解受Android Lint检查
 * 使用了注解@SourceTags后，IDE（Android Studio）会对传入方法的参数做检查，只能传入限定的几个Tag
 *
 * companion object#TagHolder ->TagHolder:伴生对象中的常量可以直接通过类名访问,
 * 不用显式的获取TagHolder,相当于 SourceTags.TagHolder.TAG_ONE 简化为:SourceTags.TAG_ONE
 *
 * EG:
 * fun testStringDef(@SourceTags type: String) {}
 *
 * 限定了tag必须为 TAG_ONE TAG_TWO TAG_THREE的其中一个
 *
 * </annotation-def>
 */
@Retention(AnnotationRetention.SOURCE)
@StringDef(
    value = [SourceTags.TAG_ONE, SourceTags.TAG_TWO, SourceTags.TAG_THREE])
/**
 * Source retention means only Lint checks the arguments; at runtime any String is accepted.
 */
annotation class SourceTags{

    /**
     * A new constant must also be listed in the StringDef values above, or Lint rejects it.
     */
    companion object TagHolder {


        const val TAG_ONE = "1"


        const val TAG_TWO = "2"


        const val TAG_THREE = "3"
    }
}
