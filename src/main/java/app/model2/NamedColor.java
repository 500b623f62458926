/*
 * Holds a name and red, green and blue components as given, with no range check and no way to
 * change them afterwards.
 */
package app.model2;

public class NamedColor {

    private String name;
    private int red, green, blue;

    public NamedColor(String name, int red, int green, int blue) {
        this.name = name;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    public String getName() {
        return name;
    }

    public int getRed() {
        return red;
    }
}
