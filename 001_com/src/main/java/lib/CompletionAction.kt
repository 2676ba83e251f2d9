package lib

import io.reactivex.functions.Action

/**
 * An Rx Action run when a stream completes.
 */
interface CompletionAction : Action
