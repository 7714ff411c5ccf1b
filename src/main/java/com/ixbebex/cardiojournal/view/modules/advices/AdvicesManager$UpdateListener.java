package com.ixbebex.cardiojournal.view.modules.advices;

/**
 * Called once on registration, then after every load, add or remove that notifies.
 */
public interface AdvicesManager$UpdateListener {
    void onUpdate();
}
