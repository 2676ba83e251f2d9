package com.teltator.legends.bratadex.permit

/**
 * The value that comes with a [PermitEvent].
 */
class PermitValue
