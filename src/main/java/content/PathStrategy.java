package content;

import java.io.File;
import java.util.HashMap;

/** A file provider's path table: its authority and its roots, name -> canonical directory. */
public final class PathStrategy {

    public final String authority;
    public final HashMap<String, File> roots = new HashMap<>();

    public PathStrategy(String authority) {
        this.authority = authority;
    }
}
