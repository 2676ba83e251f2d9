/*
 * Callback contract for delivering a permit event together with its value.
 */
package com.teltator.legends.bratadex.permit

interface IPermitEvent {
    fun onPermitEvent(event: PermitEvent, value: PermitValue)
}
