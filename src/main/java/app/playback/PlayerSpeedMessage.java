/*
 * Player message carrying a playback speed and compared by value, so equal speeds give equal
 * messages.
 */
package app.playback;

public final class PlayerSpeedMessage extends PlayerMessage {
    public final float speed;

    public PlayerSpeedMessage(float speed) {
        this.speed = speed;
    }

    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof PlayerSpeedMessage)) {
            return false;
        } else {
            PlayerSpeedMessage that = (PlayerSpeedMessage)o;
            // Float.compare treats NaN as equal to NaN and tells 0.0 apart from -0.0, which
            // matches floatToIntBits in hashCode.
            return Float.compare(this.speed, that.speed) == 0;
        }
    }

    public final int hashCode() {
        return Float.floatToIntBits(this.speed);
    }

    public final String toString() {
        return "PlayerSpeedMessage(speed=" + this.speed + ")";
    }
}
