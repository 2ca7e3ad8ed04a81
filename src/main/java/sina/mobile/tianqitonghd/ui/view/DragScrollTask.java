/*
 * Reapplies a drag step on the view at its stored touch-down coordinates each time it runs.
 */
package sina.mobile.tianqitonghd.ui.view;

final class DragScrollTask implements Runnable {
    final DragView dragView;

    DragScrollTask(DragView view) {
        this.dragView = view;
    }

    @Override
    public final void run() {
        this.dragView.moveDrag(this.dragView.touchDownX, this.dragView.touchDownY);
    }
}
