package qsbk.app.core.util;

/** Build-wide switches of the shared modules. */
public class AppConfig {
    /**
     * Which app of the family runs the modules, as passed to {@link AppHelper#init}: 1 is the
     * special flavour, where paid items are bought through customer service.
     */
    public static int APP_FLAG;
}
