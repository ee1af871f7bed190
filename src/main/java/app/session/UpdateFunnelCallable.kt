package app.session

import java.util.concurrent.Callable

/**
 * Pushes the resumed activity's name on the tracker's activity stack.
 */
internal class UpdateFunnelCallable(
    private val flowTracker: SessionFlowTracker,
    private val activityName: String
) : Callable<Unit> {
    override fun call() {
        flowTracker.activityStack.add(activityName)
    }
}
