/*
 * Holds a single Simple XML serializer, built on first request, for the deserializers in this
 * package.
 */
package dorriria.build.site.xml;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;
import org.simpleframework.xml.strategy.TreeStrategy;
import org.simpleframework.xml.stream.Format;
import org.simpleframework.xml.stream.HyphenStyle;
import org.simpleframework.xml.stream.Style;

/**
 * Xml serialization helper.
 *
 */
public class Xml {

    private static Serializer serializer;

    /**
     * Returns the shared serializer, creating it on first use.
     *
     * @return Returns the serializer
     */
    public static Serializer getSerializer() {
        if (serializer == null) {
            // HyphenStyle maps camel-case Java names to hyphenated XML names, so a field fooBar
            // would match foo-bar, while single-word names such as title stay unchanged.
            Style style = new HyphenStyle();
            Format format = new Format(style);
            // These two names are the attributes the strategy uses to record an element's class
            // and an array's length.
            Strategy strategy = new TreeStrategy("__class__", "__length__");
            serializer = new Persister(strategy, format);
        }
        return serializer;
    }

}
