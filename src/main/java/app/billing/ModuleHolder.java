/*
 * Holds one WebBridge, created at class load and shared process-wide.
 */
package app.billing;

public abstract class ModuleHolder {
    public static final WebBridge instance;

    static {
        instance = new WebBridge();
    }
}
