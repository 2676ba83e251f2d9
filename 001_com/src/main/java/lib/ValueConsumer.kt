package lib

import io.reactivex.functions.Consumer

/**
 * An Rx Consumer that Kotlin lambdas convert to: ValueConsumer<Throwable> { ... }.
 */
fun interface ValueConsumer<T> : Consumer<T>
