/*
 * Reads a navigation XML file into a list of links using the serializer shared through
 * Xml.getSerializer(). The serializer binds the root element to Navigation, whose inline list
 * collects Link elements that carry name and ref attributes. The reader is closed whether parsing
 * succeeds or throws.
 */
package dorriria.build.site.xml;

import java.io.File;
import java.io.FileReader;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;

/**
 * Navigation.
 *
 */
public class NavigationXml {

    @Root
    public static class Navigation {
        /**
         * Links sit directly under the root with no wrapper element, and because the list is
         * optional a file without links still parses.
         */
        @ElementList(empty = false, required = false, inline = true)
        public List<Link> items;
    }

    public static class Link {
        /**
         * This field has no annotation, so the serializer leaves it out and every parsed link
         * starts unselected.
         */
        public boolean selected = false;

        @Attribute
        public String name;

        @Attribute
        public String ref;

        public boolean isSelected() {
            return selected;
        }

        public String getName() {
            return name;
        }

        public String getRef() {
            return ref;
        }

    }

    public static Navigation deserialize(File f) throws Exception {
        Serializer serializer = Xml.getSerializer();
        FileReader reader = new FileReader(f);
        try {
            return serializer.read(Navigation.class, reader);
        } finally {
            reader.close();
        }
    }
}
