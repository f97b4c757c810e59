/*
 * Holds one playback speed, the text shown for it, and its position in the option list.
 */
package media.model;

public class SpeedOption {

    public float speed = 0;
    public String label = "";
    public int position = 0;

    public SpeedOption(float speed, String label, int position) {
        this.speed = speed;
        this.label = label;
        this.position = position;
    }

}
