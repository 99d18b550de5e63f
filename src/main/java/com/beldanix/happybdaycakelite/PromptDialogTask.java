/*
 * Shows dialog id 17 on the owning surface's activity when run, but only if no menu is showing and
 * the activity is not finishing.
 */
package com.beldanix.happybdaycakelite;

final class PromptDialogTask implements Runnable {
    final GameSurface owner;

    PromptDialogTask(GameSurface gameSurface) {
        owner = gameSurface;
    }

    @Override
    public final void run() {
        if (!owner.isMenuShowing()  &&  !GameSurface.activityOf(owner).isFinishing()) {
            GameSurface.activityOf(owner).showDialog(17);
        }
    }
}
