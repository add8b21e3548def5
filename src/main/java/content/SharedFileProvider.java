/*
 * Serves the files under the cache-path roots named in the provider's paths XML through content
 * URIs. openFile goes through getFile. On first use, getFile parses the XML into a PathStrategy
 * and keeps it in strategyCache by authority. It reads the first path segment as a root name and
 * the rest as a path inside that root, and refuses any result whose canonical path leaves that
 * root. All other provider operations return null or throw, so the provider does nothing but open
 * files.
 */
package content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The app's file provider (the manifest's com.educandy.studio.fileprovider): content://AUTHORITY/
 * root-name/file for the files under the roots of its android.support.FILE_PROVIDER_PATHS xml,
 * so that a camera app can write the photo the bridge asks for.
 */
public final class SharedFileProvider extends ContentProvider {

    /**
     * parsePathStrategy finds the provider through PackageManager by this value, so it has to
     * match the manifest's authority or parsing throws.
     */
    public static final String AUTHORITY = "com.educandy.studio.fileprovider";
    public static final String META_DATA = "android.support.FILE_PROVIDER_PATHS";

    /** Path tables by authority, each parsed once. */
    public static final HashMap<String, PathStrategy> strategyCache = new HashMap<>();

    /** Reads the provider's paths xml; only cache-path roots are used. */
    public static PathStrategy parsePathStrategy(Context context) throws IOException, XmlPullParserException {
        PackageManager pm = context.getPackageManager();
        // resolveContentProvider gives null when no provider has this authority, and
        // loadXmlMetaData gives null without the meta-data; both end in the exception below.
        ProviderInfo info = pm.resolveContentProvider(AUTHORITY, PackageManager.GET_META_DATA);
        XmlResourceParser in = info == null ? null : info.loadXmlMetaData(pm, META_DATA);
        if (in == null) {
            throw new IllegalArgumentException("Missing " + META_DATA + " meta-data");
        }
        PathStrategy strategy = new PathStrategy(AUTHORITY);
        // Every parser event up to the end is visited; tags other than cache-path are skipped and
        // give no root.
        for (int type = in.next(); type != XmlPullParser.END_DOCUMENT; type = in.next()) {
            if (type == XmlPullParser.START_TAG && "cache-path".equals(in.getName())) {
                String path = in.getAttributeValue(null, "path");
                // A missing path attribute makes cacheDir itself the root; making it canonical
                // lets getFile compare resolved paths.
                File root = new File(context.getCacheDir(), path == null ? "" : path);
                // When two entries share a name, the later one replaces the earlier.
                strategy.roots.put(in.getAttributeValue(null, "name"), root.getCanonicalFile());
            }
        }
        return strategy;
    }

    @Override
    public boolean onCreate() {
        // No work is done here; the XML is parsed on the first openFile.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(getFile(uri), ParcelFileDescriptor.parseMode(mode));
    }

    private File getFile(Uri uri) throws FileNotFoundException {
        PathStrategy strategy;
        // The lock makes concurrent first opens parse the XML once and share one table.
        synchronized (strategyCache) {
            strategy = strategyCache.get(AUTHORITY);
            if (strategy == null) {
                try {
                    strategy = parsePathStrategy(getContext());
                } catch (IOException | XmlPullParserException ex) {
                    // A failed parse is not cached, so the next open tries again.
                    throw new IllegalArgumentException("Failed to parse " + META_DATA + " meta-data", ex);
                }
                strategyCache.put(AUTHORITY, strategy);
            }
        }
        // The path is /<root name>/<file path inside that root>
        String path = uri.getEncodedPath();
        // The search starts at 1 to skip the leading slash: "/media/a.jpg" gives slash 6, root
        // name "media" and file "a.jpg".
        int slash = path == null ? -1 : path.indexOf('/', 1);
        // A path without a second slash, such as "/media", finds no root and ends in
        // FileNotFoundException.
        File root = slash < 0 ? null : strategy.roots.get(Uri.decode(path.substring(1, slash)));
        if (root != null) {
            try {
                File file = new File(root, Uri.decode(path.substring(slash + 1))).getCanonicalFile();
                // The appended separator keeps root /c/media from accepting /c/media2/x and
                // refuses the root itself; "/media/../x" resolves to cacheDir/x and is refused.
                if (file.getPath().startsWith(root.getPath() + File.separator)) {
                    return file;
                }
            } catch (IOException ignored) {
                // reported below
            }
        }
        throw new FileNotFoundException("No file for " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external deletes");
    }
}
