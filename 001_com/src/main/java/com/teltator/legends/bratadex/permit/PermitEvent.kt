package com.teltator.legends.bratadex.permit

/**
 * A permit event handed to [IPermitEvent.onPermitEvent].
 */
class PermitEvent
