/*
 * A Runnable, posted to the main thread by ForegroundAppTask, that removes the service overlay and
 * then applies the service's current rotation index. Both mode values run the same steps.
 */
package app.rotation;

import com.draritro.rotationmanager.RotationMgrService;

public final class RotationRunnable implements Runnable {

    public final ForegroundAppTask task;
    public final int mode;

    public RotationRunnable(
             ForegroundAppTask foregroundAppTask, int mode) {
        this.mode = mode;
        task = foregroundAppTask;
    }


    @Override
    public final void run() {
        switch (mode) {
            case 0:
                task.service.removeOverlay();
                // The index is read when this runs, not when it was posted, so a newer value set
                // by the timer task wins.
                RotationMgrService.applyRotation(task.service, task.service.rotationIndex);
                break;
            default:
                task.service.removeOverlay();
                RotationMgrService.applyRotation(task.service, task.service.rotationIndex);
                break;
        }
    }
}
