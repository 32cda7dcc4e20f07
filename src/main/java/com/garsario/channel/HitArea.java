package com.garsario.channel;

/**
 * A touch area of SmsCheckCanvas: its bounds as left, top, right, bottom.
 */
final class HitArea {
    private short[] bounds;

    HitArea(short[] bounds) {
        this.bounds = bounds;
    }

    final short[] getBounds() {
        return bounds;
    }
}
