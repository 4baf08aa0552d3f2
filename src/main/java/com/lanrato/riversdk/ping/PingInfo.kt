package com.lanrato.riversdk.ping

/**
 * Ping统计信息
 * @param host_ip 主机IP地址
 * @param host 目标主机
 * @param min 最小耗时
 * @param max 最大耗时
 * @param avg 平均耗时
 * @param stddev 标准差
 * @param loss 丢包率
 * @param count 发送包数量
 * @param size 包大小
 * @param responseNum 响应包数量
 * @param interval 发送间隔
 * @param timestamp 时间戳
 */
data class PingInfo(
    val method: String = "ping",
    val host_ip: String,
    val host: String,
    val max: String,
    val min: String,
    val avg: String,
    val stddev: String,
    val loss: String,
    val count: Int = 10,
    val size: String = "64byte",
    val responseNum: Int,
    val interval: String = "200ms",
    val timestamp: String
)
