/*
 * Sorts Task2 items in ascending order. Nulls go last, then lower triggerType priority first, then
 * lower matchPriority weight. Ties put tasks with a positive duration before the others, with
 * shorter durations first, and earlier startTime decides the rest. For example, at equal
 * priorities, durations 30 and 0 put the 30 task first, while durations 30 and 10 put the 10 task
 * first.
 */
package com.lanrato.riversdk.task

/**
 * 自定义 TriggerPriorityComparator 以处理优先级排序
 */
 internal class TriggerPriorityComparator : java.util.Comparator<com.lanrato.riversdk.task.Task2> {

    override fun compare(o1: com.lanrato.riversdk.task.Task2?, o2: com.lanrato.riversdk.task.Task2?): Int {
        if (o1 == null && o2 == null) return 0
        if (o1 == null) return 1
        if (o2 == null) return -1

        // 首先比较 triggerType 的优先级
        val typePriority = o1.triggerType.priority - o2.triggerType.priority
        if (typePriority != 0) {
            return typePriority  // 如果 triggerType 的优先级不同，按该结果排序
        }

        // 如果 triggerType 的优先级相同，根据 TriggerMatchPriority 优先级进行排序
        val matchPriority = o1.matchPriority.getWeight() - o2.matchPriority.getWeight()
        if (matchPriority == 0) {
            // 如果都设置了 duration，则比较持续的时间
            if (o1.duration > 0 && o2.duration > 0) {
                val durationOrder = o1.duration.compareTo(o2.duration)
                if (durationOrder != 0) return durationOrder // 按持续时间从小到大进行排序
            }

            // 设置了 duration 的任务排在前面
            if (o1.duration > 0 && o2.duration <= 0) {
                return -1
            }
            if (o2.duration > 0 && o1.duration <= 0) {
                return 1
            }

            // 都没有设置或持续时间相同则根据 startTime 进行排序
            val startTimeOrder = o1.startTime.compareTo(o2.startTime)
            return startTimeOrder
        }

        return matchPriority
    }
}
