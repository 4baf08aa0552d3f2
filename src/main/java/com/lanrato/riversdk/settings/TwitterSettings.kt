package com.lanrato.riversdk.settings

data class TwitterSettings(
    var consumerKey: String?,
    var consumerSecret: String?,
    var twLoginType: Int
) {

    override fun toString(): String {
        return "TwitterSettings(consumerKey=" + consumerKey + ", consumerSecret=" + consumerSecret +
                ", twLoginType=" + twLoginType + ")"
    }
}
