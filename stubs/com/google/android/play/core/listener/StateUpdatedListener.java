// Stand-in for Play core's com.google.android.play.core.listener.StateUpdatedListener, which
// AssetPackStateUpdateListener extends.
package com.google.android.play.core.listener;

public interface StateUpdatedListener<StateT> {
    void onStateUpdate(StateT state);
}
