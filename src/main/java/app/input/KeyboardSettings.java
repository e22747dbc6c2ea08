package app.input;

public class KeyboardSettings {
    public static int mode;
}
