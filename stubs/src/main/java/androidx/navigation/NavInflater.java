// Stand-in for androidx.navigation.NavInflater (navigation-runtime): reads a res/navigation graph.
package androidx.navigation;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Builds a NavGraph from a res/navigation XML file. Elements: &lt;navigation&gt; (android:id, app:startDestination),
 * &lt;fragment&gt; and &lt;dialog&gt; (android:id, android:name, android:label), &lt;include&gt; (app:graph),
 * &lt;action&gt; (android:id, app:destination, app:popUpTo, app:popUpToInclusive, app:launchSingleTop) and
 * &lt;argument&gt; (android:name, app:argType, android:defaultValue), &lt;deepLink&gt; (app:uri). Attributes are matched by their local name.
 */
public final class NavInflater {

    private final Context context;

    /**
     * Takes only a context, whereas the library's NavInflater is also given the NavigatorProvider
     * whose navigators create the destination of each element.
     */
    public NavInflater(Context context) {
        this.context = context;
    }

    public NavGraph inflate(int graphResId) {
        Resources res = context.getResources();
        XmlResourceParser parser = res.getXml(graphResId);
        try {
            int type;
            while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
                // skip to the root element
            }
            if (type != XmlPullParser.START_TAG) {
                throw new XmlPullParserException("No start tag found");
            }
            NavDestination root = inflateDestination(res, parser);
            if (!(root instanceof NavGraph)) {
                throw new IllegalArgumentException("Root element <" + parser.getName() + "> did not inflate into a NavGraph");
            }
            return (NavGraph) root;
        } catch (XmlPullParserException | IOException e) {
            throw new RuntimeException("Exception inflating " + res.getResourceName(graphResId) + " line "
                    + parser.getLineNumber(), e);
        } finally {
            parser.close();
        }
    }

    private NavDestination inflateDestination(Resources res, XmlResourceParser parser)
            throws XmlPullParserException, IOException {
        String tag = parser.getName();
        NavDestination dest;
        if ("navigation".equals(tag)) {
            NavGraph graph = new NavGraph();
            graph.setStartDestination(refAttr(res, parser, "startDestination", 0));
            dest = graph;
        } else if ("fragment".equals(tag) || "dialog".equals(tag)) {
            dest = new NavDestination(tag);
            dest.setClassName(stringAttr(parser, "name"));
        } else {
            // Only navigation, fragment and dialog elements are known here; the library asks the
            // NavigatorProvider for a navigator named after the element, so activity and any
            // registered custom navigator inflate too, and a missing one fails with
            // IllegalStateException.
            throw new XmlPullParserException("Unknown navigation element <" + tag + ">");
        }
        dest.setId(refAttr(res, parser, "id", 0));
        String label = stringAttr(parser, "label");
        if (label != null) {
            int labelRes = refAttr(res, parser, "label", 0);
            dest.setLabel(labelRes != 0 ? res.getText(labelRes) : label);
        }
        int outerDepth = parser.getDepth();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth)) {
            if (type != XmlPullParser.START_TAG || parser.getDepth() > outerDepth + 1) {
                continue;
            }
            String name = parser.getName();
            if ("action".equals(name)) {
                inflateAction(res, parser, dest);
            } else if ("deepLink".equals(name)) {
                // Only app:uri is read; the library's deep link element also takes app:action and
                // app:mimeType.
                String uri = stringAttr(parser, "uri");
                if (uri != null) {
                    dest.addDeepLink(uri.replace("${applicationId}", context.getPackageName()));
                }
            } else if ("argument".equals(name)) {
                inflateArgument(res, parser, dest);
            } else if ("include".equals(name) && dest instanceof NavGraph) {
                int graphId = refAttr(res, parser, "graph", 0);
                if (graphId == 0) {
                    throw new XmlPullParserException("<include> needs app:graph");
                }
                ((NavGraph) dest).addDestination(inflate(graphId));
            } else if (dest instanceof NavGraph) {
                ((NavGraph) dest).addDestination(inflateDestination(res, parser));
            }
        }
        return dest;
    }

    private void inflateAction(Resources res, XmlResourceParser parser, NavDestination dest) {
        int id = refAttr(res, parser, "id", 0);
        NavOptions.Builder options = new NavOptions.Builder()
                .setLaunchSingleTop(boolAttr(parser, "launchSingleTop"))
                .setPopUpTo(refAttr(res, parser, "popUpTo", -1), boolAttr(parser, "popUpToInclusive"));
        dest.putAction(id, new NavAction(refAttr(res, parser, "destination", 0), options.build(), null));
    }

    private void inflateArgument(Resources res, XmlResourceParser parser, NavDestination dest) {
        String name = stringAttr(parser, "name");
        String value = stringAttr(parser, "defaultValue");
        // An argument without a name or default value is skipped silently, unlike the library,
        // which throws XmlPullParserException for a missing name and still declares an argument
        // that has no default.
        if (name == null || value == null) {
            return;
        }
        String argType = stringAttr(parser, "argType");
        Object parsed;
        if ("integer".equals(argType) || "reference".equals(argType)) {
            int ref = refAttr(res, parser, "defaultValue", 0);
            parsed = ref != 0 ? ref : Integer.decode(value);
        } else if ("long".equals(argType)) {
            parsed = Long.parseLong(value.endsWith("L") ? value.substring(0, value.length() - 1) : value);
        } else if ("float".equals(argType)) {
            parsed = Float.parseFloat(value);
        } else if ("boolean".equals(argType)) {
            parsed = Boolean.parseBoolean(value);
        } else {
            parsed = value;
        }
        dest.addArgument(name, parsed);
    }

    private static int indexOf(XmlResourceParser parser, String localName) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (localName.equals(parser.getAttributeName(i))) {
                return i;
            }
        }
        return -1;
    }

    private static String stringAttr(XmlResourceParser parser, String localName) {
        int i = indexOf(parser, localName);
        return i < 0 ? null : parser.getAttributeValue(i);
    }

    private static boolean boolAttr(XmlResourceParser parser, String localName) {
        int i = indexOf(parser, localName);
        return i >= 0 && parser.getAttributeBooleanValue(i, false);
    }

    /** A reference attribute ("@id/x", "@+id/x", "@navigation/x") as its resource id. */
    private int refAttr(Resources res, XmlResourceParser parser, String localName, int defaultValue) {
        int i = indexOf(parser, localName);
        if (i < 0) {
            return defaultValue;
        }
        int value = parser.getAttributeResourceValue(i, 0);
        if (value != 0) {
            return value;
        }
        String text = parser.getAttributeValue(i);
        if (text != null && text.startsWith("@")) {
            String ref = text.substring(text.startsWith("@+") ? 2 : 1);
            int slash = ref.indexOf('/');
            if (slash > 0) {
                int id = res.getIdentifier(ref.substring(slash + 1), ref.substring(0, slash), context.getPackageName());
                if (id != 0) {
                    return id;
                }
            }
        }
        if (text != null && text.matches("-?\\d+")) {
            return Integer.parseInt(text);
        }
        return defaultValue;
    }
}
