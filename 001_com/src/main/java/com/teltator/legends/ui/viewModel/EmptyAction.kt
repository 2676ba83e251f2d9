package com.teltator.legends.ui.viewModel

import lib.CompletionAction

/**
 * No-op completion callback for streams whose results are reported elsewhere.
 */
object EmptyAction : CompletionAction {
    override fun run() {}
}
