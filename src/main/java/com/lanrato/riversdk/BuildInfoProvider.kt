package com.lanrato.riversdk

import android.os.Build

/**
 * The build values the emulator checks read. Never null: a missing value is "".
 */
interface BuildInfoProvider {
    fun board(): String
    fun hardware(): String
    fun manufacturer(): String
    fun model(): String
    fun bootloader(): String
    fun baseband(): String
    fun platform(): String
    fun product(): String

    /** The ro.kernel.qemu property ("1" on an emulator kernel). */
    fun kernelQemuFlag(): String

    /** The ro.boot.qemu property ("1" when the emulator booted the system). */
    fun rootQemuFlag(): String

    /** Reads [Build] and the system properties of the running device. */
    object System : BuildInfoProvider {
        override fun board(): String = Build.BOARD ?: ""
        override fun hardware(): String = Build.HARDWARE ?: ""
        override fun manufacturer(): String = Build.MANUFACTURER ?: ""
        override fun model(): String = Build.MODEL ?: ""
        override fun bootloader(): String = Build.BOOTLOADER ?: ""
        override fun baseband(): String = Build.getRadioVersion() ?: ""
        override fun platform(): String = DeviceInfo.getSystemProperty("ro.board.platform") ?: ""
        override fun product(): String = Build.PRODUCT ?: ""
        override fun kernelQemuFlag(): String = DeviceInfo.getSystemProperty("ro.kernel.qemu") ?: ""
        override fun rootQemuFlag(): String = DeviceInfo.getSystemProperty("ro.boot.qemu") ?: ""
    }
}
