/*
 * Like DefaultHandler, overrides handle only to delegate the payload unchanged to
 * BaseUnitedHandler and return its result.
 */
package com.lanrato.riversdk.handlers

import com.lanrato.riversdk.purchasechain.PurchaseEvent.PurchasePayload

class ForwardHandler : BaseUnitedHandler() {
    override fun handle(callbackParams: PurchasePayload?): Boolean {
        return super.handle(callbackParams)
    }
}
