/*
 * Runs the activity's back press, reaching the activity through the listener that scheduled it
 * after the keyboard was hidden.
 */
package localsearch;

class BackPressRunnable implements Runnable {

    final BackClickListener backClickListener;

    BackPressRunnable(BackClickListener clickListener) {
        backClickListener = clickListener;
    }

    @Override
    public void run() {
        backClickListener.activity.onBackPressed();
    }
}
