package app.eventloop

import kotlinx.coroutines.internal.a_2

abstract class EventLoop() : LoopBase() {
    /**
     * The use counter: unconfined uses are counted in units of 4294967296,
     * all other uses in units of 1.
     */
    var useCount = 0L

    abstract val thread: Thread?

    /**
     * Set once a non-unconfined use was counted; allows a shutdown when the count drops to zero.
     */
    var shutdownRequested = false

    /**
     * Ring buffer of tasks waiting to run.
     */
    var queue: a_2? = null



    /**
     * Always removes one unconfined unit; shutdown runs only when the count is zero or below and
     * shutdownRequested is set.
     */
    fun decrementUseCount() {
        useCount -= 4294967296

        if (useCount <= 0) {
            if (shutdownRequested) {
                shutdown()
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun enqueue(task: Task) {
        var q = queue
        if (q == null) {
            q = a_2(0)
            // Capacity stays a power of two (16, then doubled) so "and (size - 1)" wraps indexes:
            // tail 15 in 16 slots wraps to 0.
            q.c = arrayOfNulls<Any>(16)
            queue = q
        }
        val elements = q.c as Array<Any?>
        val tail = q.b
        elements[tail] = task
        q.b = (tail + 1) and (elements.size - 1)
        val head = q.a
        // Buffer is full: double its size and unwrap the contents
        if (q.b == head) {
            val size = elements.size
            val newElements = arrayOfNulls<Any>(size shl 1)
            elements.copyInto(newElements, startIndex = head)
            val current = q.c as Array<Any?>
            val currentHead = q.a
            current.copyInto(newElements, current.size - currentHead, endIndex = currentHead)
            q.c = newElements
            q.a = 0
            q.b = size
        }
    }

    fun incrementUseCount(unconfined: Boolean) {
        // Example: two unconfined and three other uses give 2 * 4294967296 + 3.
        useCount += if (unconfined) 4294967296 else 1
        if (!unconfined) shutdownRequested = true
    }

    @Suppress("UNCHECKED_CAST")
    fun processNextTask(): Boolean {
        val q = queue ?: return false
        val head = q.a
        var next: Any? = null
        if (head != q.b) {
            val elements = q.c as Array<Any?>
            val element = elements[head]
            // Clearing the slot drops the buffer's reference; the head moves before run, so the
            // task may enqueue more tasks.
            elements[head] = null
            q.a = (head + 1) and (elements.size - 1)
            next = element as Any
        }
        val task = next as Task? ?: return false
        task.run()
        return true
    }


    /**
     * Shuts down this loop. Called from [decrementUseCount] when the use count drops to zero
     * or below and [shutdownRequested] is set.
     */
    abstract fun shutdown()
}
