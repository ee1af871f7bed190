package ir.dorravo.utils.rx

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import ir.dorravo.utils.log.Mlog

private val logError: (Throwable) -> Unit = { Mlog.error("Rx", it) }

/**
 * Subscribes and runs [onNext] for each item; an error is logged and ends the stream.
 */
fun <T : Any> Observable<T>.justDo(onNext: (T) -> Unit = {}): Disposable =
    subscribe({ onNext(it) }, { logError(it) })

fun Completable.justDo(onComplete: () -> Unit = {}): Disposable =
    subscribe({ onComplete() }, { logError(it) })

/**
 * Like [justDo], but an error in [onNext] is logged and the stream goes on.
 */
fun <T : Any> Observable<T>.keepDoing(onNext: (T) -> Unit): Disposable =
    doOnNext { onNext(it) }.doOnError { logError(it) }.retry().subscribe()

/**
 * Errors are logged by default. A given onError replaces the logging rather than adding to it.
 */
fun <T : Any> Single<T>.subscribeBy(onSuccess: (T) -> Unit = {}, onError: (Throwable) -> Unit = logError): Disposable =
    subscribe({ onSuccess(it) }, { onError(it) })

/**
 * Groups items in order into lists whose summed [valueOf] stays within [maxValue]; an item too
 * large on its own forms a list by itself.
 */
fun <T : Any> Observable<T>.bufferWithValue(maxValue: Long, valueOf: (T) -> Int): Observable<List<T>> =
    toList().flatMapObservable { items ->
        val batches = mutableListOf<List<T>>()
        var batch = mutableListOf<T>()
        var total = 0L
        // Waits for the source to complete before grouping. With maxValue 10 and values 4, 5, 3,
        // 12, 2, the lists are [4, 5], [3], [12], [2].
        for (item in items) {
            val value = valueOf(item)
            // The isNotEmpty check keeps an oversized item from closing an empty list ahead of
            // itself.
            if (batch.isNotEmpty() && total + value > maxValue) {
                batches.add(batch)
                batch = mutableListOf()
                total = 0
            }
            batch.add(item)
            total += value
        }
        if (batch.isNotEmpty()) batches.add(batch)
        Observable.fromIterable(batches)
    }
