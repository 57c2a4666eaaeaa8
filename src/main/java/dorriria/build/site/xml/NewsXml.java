/*
 * Loads news items from an XML file using the shared serializer; each item's date and title come
 * from attributes and its body from the element text. deserialize binds the root element to News,
 * collecting the inline Item elements, and always closes the reader. The accessors expose these
 * values, with getSummary shortening long titles.
 */
package dorriria.build.site.xml;

import java.io.File;
import java.io.FileReader;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.Text;

/**
 * News-model for the site-builder.
 *
 */
public class NewsXml {

    @Root
    public static class News {
        @ElementList(empty = false, required = false, inline = true)
        public List<Item> items;
    }

    public static class Item {

        /**
         * This field has no annotation, so the serializer never fills it and it stays false after
         * parsing.
         */
        public boolean odd = false;

        @Attribute
        public String date;

        @Attribute
        public String title;

        @Text
        public String text;

        public String getDate() {
            return date;
        }

        public String getTitle() {
            return title;
        }

        public String getSummary() {
            // Titles longer than 100 characters are cut to their first 100; a 130-character title
            // returns characters 0 to 99, and a 100-character title is returned whole.
            if (title.length() > 100) {
                return title.substring(0, 100);
            } else {
                return title;
            }
        }

        public String getText() {
            return text;
        }

        public boolean getOdd() {
            return odd;
        }

    }

    public static News deserialize(File f) throws Exception {
        Serializer serializer = Xml.getSerializer();
        FileReader reader = new FileReader(f);
        try {
            // Both attributes are required by default, so an item missing date or title makes this
            // read throw instead of returning a partial item.
            return serializer.read(News.class, reader);
        } finally {
            reader.close();
        }
    }
}
