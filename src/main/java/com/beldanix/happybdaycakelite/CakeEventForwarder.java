/*
 * Relays audio level events to the cake controller: gate open and close switch blowing on and off,
 * and each level reading sets the sound level.
 */
package com.beldanix.happybdaycakelite;

import com.beldanix.audio.LevelListener;

/**
 * Listens to audio events and relays them to the cake for animation.
 */
final class CakeEventForwarder implements LevelListener {
    final HappyBirthdayCakeLite owner;

    CakeEventForwarder(HappyBirthdayCakeLite self) {
        owner = self;
    }

    @Override
    public final void onGateOpen() {
        // Each callback does nothing while cakeController is still null, so events that arrive
        // before the cake surface exists are dropped.
        if (owner.cakeController != null) {
            owner.cakeController.setBlowing(true);
        }
    }

    @Override // LevelListener
    public final void onLevel(double level) {
        if (owner.cakeController != null) {
            owner.cakeController.setSoundLevel(level);
        }
    }

    @Override // LevelListener
    public final void onGateClose() {
        if (owner.cakeController != null) {
            owner.cakeController.setBlowing(false);
        }
    }
}
