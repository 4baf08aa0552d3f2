/*
 * Wraps a single country code string as an immutable value for billing configuration.
 */
package com.lanrato.riversdk.billing2

data class UserBillingConfig(val countryCode: String)
