package com.lanrato.riversdk.ping

import android.content.Context
import com.lanrato.riversdk.DeviceInfo
import com.lanrato.riversdk.NetworkUtils
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.net.model.NetConfig

/**
 * Reads the summary of a `ping` run ("N packets transmitted, M received, L% packet loss" and
 * "rtt min/avg/max/mdev = a/b/c/d ms") into a [PingResult] about this device and network.
 */
object PingResultParser {

    private val PACKETS = Regex("""(\d+) packets transmitted, (\d+) (?:packets )?received(?:, .*?)?, ([\d.]+)% packet loss""")
    private val RTT = Regex("""(?:rtt|round-trip) min/avg/max(?:/(?:mdev|stddev))? = ([\d.]+)/([\d.]+)/([\d.]+)(?:/([\d.]+))? ms""")

    /** Null when the output holds no packet summary (the command did not run or the host is unknown). */
    fun parse(output: String, netConfig: NetConfig, host: String, hostIp: String): PingResult? {
        val packets = PACKETS.find(output) ?: return null
        val (sent, received, loss) = packets.destructured
        val rtt = RTT.find(output)?.groupValues
        val info = PingInfo(
            host_ip = hostIp,
            host = host,
            min = rtt?.get(1) ?: "0",
            avg = rtt?.get(2) ?: "0",
            max = rtt?.get(3) ?: "0",
            stddev = rtt?.get(4)?.takeIf { it.isNotEmpty() } ?: "0",
            loss = "$loss%",
            count = sent.toInt(),
            responseNum = received.toInt(),
            interval = "${(netConfig.pingInterval * 1000).toInt()}ms",
            timestamp = System.currentTimeMillis().toString()
        )
        val context: Context? = SDKInformation.getInstance().context
        return PingResult(
            plat = "android",
            sid = netConfig.serverId ?: "",
            traceid = netConfig.traceId ?: "",
            account = UserInformation.getInstance().loginAccount ?: "",
            equip = DeviceInfo.getModel() ?: "",
            netOperator = context?.let { DeviceInfo.getNetworkOperatorName(it) } ?: "",
            netType = SDKInformation.getInstance().connectionType ?: "",
            netDns = context?.let { NetworkUtils.getLocalDns(it).joinToString(",") } ?: "",
            ip = NetworkUtils.getLocalIpBy3G() ?: "",
            pingInfo = info
        )
    }
}
