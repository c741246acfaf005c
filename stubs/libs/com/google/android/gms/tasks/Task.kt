// Stand-in for play-services-tasks' Task and its listeners (the SDK is not used here). Every
// stand-in task is already complete, so a listener runs at once, on the thread that adds it.
package com.google.android.gms.tasks

class Task<TResult>(val result: TResult?, val exception: Exception?) {
    val isSuccessful: Boolean get() = exception == null

    fun addOnCompleteListener(listener: OnCompleteListener<TResult>): Task<TResult> {
        listener.onComplete(this)
        return this
    }

    @Suppress("UNCHECKED_CAST")
    fun addOnSuccessListener(listener: OnSuccessListener<in TResult>): Task<TResult> {
        if (isSuccessful) listener.onSuccess(result as TResult)
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<TResult> {
        exception?.let { listener.onFailure(it) }
        return this
    }
}

fun interface OnCompleteListener<TResult> {
    fun onComplete(task: Task<TResult>)
}

fun interface OnSuccessListener<TResult> {
    fun onSuccess(result: TResult)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}
