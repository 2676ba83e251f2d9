package com.teltator.legends.ui.viewModel

import io.reactivex.functions.Action

/**
 * No-op completion callback for subscriptions that only handle errors.
 */
object EmptyAction : Action {
    override fun run() {}
}
