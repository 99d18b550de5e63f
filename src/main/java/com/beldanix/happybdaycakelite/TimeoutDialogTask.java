/*
 * When run with no menu showing and the activity not finishing, it clears the
 * blowInstructionsNeverShown flag and then shows dialog 20.
 */
package com.beldanix.happybdaycakelite;

final class TimeoutDialogTask implements Runnable {
    final GameSurface owner;

    TimeoutDialogTask(GameSurface gameSurface) {
        owner = gameSurface;
    }

    @Override
    public final void run() {
        if (!owner.isMenuShowing()  &&  !GameSurface.activityOf(owner).isFinishing()) {
            AppPreferences.blowInstructionsNeverShown = false;
            GameSurface.activityOf(owner).showDialog(20);
        }
    }
}
