/*
 * Carries one waiting flag, reachable both through the public field and through its accessor pair.
 */
package com.welnotro.vendor.event;

public class PollWaitEvent {

    public boolean isWating;

    public boolean isWating() {
        return isWating;
    }

    public void setWating(boolean wating) {
        isWating = wating;
    }

    public PollWaitEvent(boolean isWating ){
        this.isWating = isWating;
    }

}
